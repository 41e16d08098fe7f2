// Stand-in host: does the loader's and the game's part so the mod can run here. Not the game.
package standin;

import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.pelnera.partysystem.SolsPartySystem;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.player.RemotePlayer;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.ExperienceOrb;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModList;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.InputEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.event.RenderGuiEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingKnockBackEvent;
import net.neoforged.neoforge.event.entity.living.MobEffectEvent;
import net.neoforged.neoforge.event.entity.player.AttackEntityEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.entity.player.PlayerXpEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

import org.joml.Matrix4f;

/**
 * Loads the mod once per JVM, runs one server and one client bound to one of its players, and
 * posts the game's events where the game would. Tests and the example drive the mod through it.
 */
public final class StandInHost {
    public static final int PRESS = 1;
    public static final int RELEASE = 0;
    private static final DeltaTracker FULL_TICK = runsNormally -> 1.0F;

    private static StandInHost instance;

    private final IEventBus modBus = BusBuilder.builder().build();
    private final ModContainer container = new ModContainer();
    private final RegisterKeyMappingsEvent keyMappings = new RegisterKeyMappingsEvent();
    private MinecraftServer server;
    private CommandDispatcher<CommandSourceStack> dispatcher;
    private GuiGraphics lastFrame = new GuiGraphics();
    private double mouseX = -1;
    private double mouseY = -1;

    private StandInHost() {
        ModList.get().addLoaded(SolsPartySystem.MOD_ID);
        new SolsPartySystem(modBus, container);
        modBus.post(new FMLCommonSetupEvent());
        modBus.post(new FMLClientSetupEvent());
        modBus.post(new RegisterPayloadHandlersEvent());
        modBus.post(keyMappings);
    }

    /** Loads the mod on first use, stops any running server and starts a fresh one. */
    public static synchronized StandInHost start() {
        if (instance == null) {
            instance = new StandInHost();
        }
        instance.stop();
        instance.server = new MinecraftServer();
        ServerLifecycleHooks.handleServerAboutToStart(instance.server);
        instance.dispatcher = new CommandDispatcher<>();
        NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(instance.dispatcher));
        return instance;
    }

    public ModContainer container() { return container; }
    public RegisterKeyMappingsEvent keyMappings() { return keyMappings; }
    public MinecraftServer server() { return server; }
    public Minecraft client() { return Minecraft.getInstance(); }

    /** Logs the client out and stops the server; the server's stop event clears the mod's state. */
    public void stop() {
        if (server == null) return;
        if (client().player != null) {
            logoutClient();
        }
        for (ServerPlayer player : new ArrayList<>(server.getPlayerList().getPlayers())) {
            quit(player.getGameProfile().getName());
        }
        ServerLifecycleHooks.handleServerStopped(server);
        server = null;
    }

    // ==================== Server ====================

    public ServerPlayer player(String name) {
        ServerPlayer player = server.getPlayerList().getPlayerByName(name);
        if (player == null) throw new IllegalArgumentException("No player named " + name + " is online");
        return player;
    }

    /** The id a player of this name has, online or not: the game's offline-mode id. */
    public static UUID playerId(String name) {
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    /** A player logs in, standing on the overworld's floor at the origin. */
    public ServerPlayer join(String name) {
        ServerPlayer player = new ServerPlayer(server.overworld(), new GameProfile(playerId(name), name));
        player.setPos(0.0, Level.FLOOR_Y, 0.0);
        player.setOldPosAndRot();
        server.getPlayerList().getPlayers().add(player);
        if (client().getConnection() != null) {
            client().getConnection().addPlayerInfo(player.getGameProfile());
        }
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
        return player;
    }

    public void quit(String name) {
        ServerPlayer player = player(name);
        if (client().player != null && client().player.getUUID().equals(player.getUUID())) {
            logoutClient();
        }
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(player));
        server.getPlayerList().getPlayers().remove(player);
        if (client().getConnection() != null) {
            client().getConnection().removePlayerInfo(player.getUUID());
        }
    }

    public void op(String name) {
        player(name).setPermissionLevel(4);
    }

    /** Runs a line the player typed (without the slash); a line the command tree refuses is told to the player. */
    public void command(String name, String line) {
        ServerPlayer player = player(name);
        execute(player.createCommandSourceStack(), line);
    }

    /** Runs a line on the server console. */
    public void console(String line) {
        execute(new CommandSourceStack(server, null, 4), line);
    }

    private void execute(CommandSourceStack source, String line) {
        try {
            dispatcher.execute(line.startsWith("/") ? line.substring(1) : line, source);
        } catch (CommandSyntaxException e) {
            source.sendFailure(Component.literal(e.getMessage()));
        }
    }

    /** Server ticks; the client's copies of the players follow after each. */
    public void tick(int ticks) {
        for (int i = 0; i < ticks; i++) {
            for (ServerPlayer player : server.getPlayerList().getPlayers()) {
                player.setOldPosAndRot();
            }
            NeoForge.EVENT_BUS.post(new ServerTickEvent.Post());
            syncClientLevel();
        }
    }

    /** Moves a player, to another dimension when one is named. */
    public void move(String name, double x, double y, double z, @Nullable ResourceKey<Level> dimension) {
        ServerPlayer player = player(name);
        player.setPos(x, y, z);
        if (dimension != null && !dimension.equals(player.level().dimension())) {
            player.setLevel(server.getLevel(dimension));
            player.setOldPosAndRot();
            if (client().player != null && client().player.getUUID().equals(player.getUUID())) {
                enterClientLevel(player);
            }
            NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerChangedDimensionEvent(player));
        }
        syncClientLevel();
    }

    public void look(String name, float yaw, float pitch) {
        ServerPlayer player = player(name);
        player.setYRot(yaw);
        player.setXRot(pitch);
        syncClientLevel();
    }

    /** Damage as the game deals it; returns whether any was taken. A fatal blow posts the death event. */
    public boolean damage(LivingEntity target, DamageSource source, float amount) {
        if (NeoForge.EVENT_BUS.post(new LivingIncomingDamageEvent(target, source)).isCanceled()) {
            return false;
        }
        float taken = NeoForge.EVENT_BUS.post(new LivingDamageEvent.Pre(target, source, amount)).getNewDamage();
        if (taken <= 0.0F) {
            return false;
        }
        target.setHealth(target.getHealth() - taken);
        if (target.getHealth() <= 0.0F && NeoForge.EVENT_BUS.post(new LivingDeathEvent(target)).isCanceled()) {
            target.setHealth(1.0F);
        }
        return true;
    }

    /** A player's melee attack: the attack event, the damage, then the knockback. */
    public boolean attack(ServerPlayer attacker, Entity target, float amount) {
        if (NeoForge.EVENT_BUS.post(new AttackEntityEvent(attacker, target)).isCanceled()) {
            return false;
        }
        if (!(target instanceof LivingEntity living) || !damage(living, new DamageSource(attacker, attacker), amount)) {
            return false;
        }
        knockback(living, 0.4F);
        return true;
    }

    /** Returns the knockback strength left after the event, 0 when it was cancelled. */
    public float knockback(LivingEntity target, float strength) {
        LivingKnockBackEvent event = NeoForge.EVENT_BUS.post(new LivingKnockBackEvent(target, strength));
        return event.isCanceled() ? 0.0F : event.getStrength();
    }

    /** Whether an effect may be applied: the applicable event does not refuse it. */
    public boolean addEffect(LivingEntity target, MobEffectInstance effect, @Nullable Entity source) {
        MobEffectEvent.Applicable event = NeoForge.EVENT_BUS.post(new MobEffectEvent.Applicable(target, effect, source));
        return event.getResult() != MobEffectEvent.Applicable.Result.DO_NOT_APPLY;
    }

    /** An entity enters a level. */
    public <T extends Entity> T spawn(T entity) {
        NeoForge.EVENT_BUS.post(new EntityJoinLevelEvent(entity, entity.level()));
        return entity;
    }

    /** An orb of the given value lands on the player and is picked up. */
    public void pickupXp(String name, int amount) {
        ServerPlayer player = player(name);
        ExperienceOrb orb = spawn(new ExperienceOrb(player.level(), player.getX(), player.getY(), player.getZ(), amount));
        if (!NeoForge.EVENT_BUS.post(new PlayerXpEvent.PickupXp(player, orb)).isCanceled()) {
            player.giveExperiencePoints(orb.value);
        }
        orb.discard();
    }

    public void die(String name) {
        ServerPlayer player = player(name);
        damage(player, new DamageSource(null, null), player.getHealth() + player.getAbsorptionAmount());
    }

    public void respawn(String name) {
        ServerPlayer player = player(name);
        player.setHealth(player.getMaxHealth());
        NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerRespawnEvent(player));
    }

    // ==================== Client ====================

    /** Connects the client as this player: from now on payloads to the player reach the client. */
    public LocalPlayer bindClient(String name) {
        if (client().player != null) {
            logoutClient();
        }
        ServerPlayer player = player(name);
        ClientPacketListener connection = new ClientPacketListener();
        for (ServerPlayer online : server.getPlayerList().getPlayers()) {
            connection.addPlayerInfo(online.getGameProfile());
        }
        client().setConnection(connection);
        enterClientLevel(player);
        return client().player;
    }

    private void enterClientLevel(ServerPlayer player) {
        ClientLevel level = new ClientLevel(player.level().dimension());
        // On a dimension change the same player object moves to the new level, keeping what it was shown.
        LocalPlayer local = client().player;
        if (local == null) {
            local = new LocalPlayer(level, player.getGameProfile());
        } else {
            local.setLevel(level);
        }
        level.players().add(local);
        client().level = level;
        client().player = local;
        syncClientLevel();
    }

    /** The client's copies of the players in its dimension take their server positions. */
    private void syncClientLevel() {
        ClientLevel level = client().level;
        if (level == null || server == null) return;
        ServerLevel serverLevel = server.getLevel(level.dimension());
        level.players().removeIf(copy -> copy != client().player && serverLevel.getPlayerByUUID(copy.getUUID()) == null);
        for (ServerPlayer player : serverLevel.players()) {
            AbstractClientPlayer copy = (AbstractClientPlayer) level.getPlayerByUUID(player.getUUID());
            if (copy == null) {
                copy = new RemotePlayer(level, player.getGameProfile());
                level.players().add(copy);
            }
            copy.setPos(player.xo, player.yo, player.zo);
            copy.setOldPosAndRot();
            copy.setPos(player.getX(), player.getY(), player.getZ());
            copy.setYRot(player.getYRot());
            copy.setXRot(player.getXRot());
            copy.setHealth(player.getHealth());
        }
    }

    public void logoutClient() {
        NeoForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingOut());
        client().setScreen(null);
        client().player = null;
        client().level = null;
        client().setConnection(null);
    }

    /** A key press as the keyboard gives it: to the open screen (with its character), then the input event. */
    public void pressKey(int key) {
        if (client().screen != null) {
            client().screen.keyPressed(key, 0, 0);
            if (client().screen != null && key >= 'A' && key <= 'Z') {
                client().screen.charTyped(Character.toLowerCase((char) key), 0);
            }
        }
        NeoForge.EVENT_BUS.post(new InputEvent.Key(key, PRESS));
        NeoForge.EVENT_BUS.post(new InputEvent.Key(key, RELEASE));
    }

    public void type(String text) {
        for (char c : text.toCharArray()) {
            if (client().screen != null) {
                client().screen.charTyped(c, 0);
            }
        }
    }

    /** A left click: the input event first; unless it is consumed, the open screen gets it. */
    public void click(double x, double y) {
        mouseX = x;
        mouseY = y;
        if (!NeoForge.EVENT_BUS.post(new InputEvent.MouseButton.Pre(0, PRESS)).isCanceled() && client().screen != null) {
            client().screen.mouseClicked(x, y, 0);
        }
        if (!NeoForge.EVENT_BUS.post(new InputEvent.MouseButton.Pre(0, RELEASE)).isCanceled() && client().screen != null) {
            client().screen.mouseReleased(x, y, 0);
        }
    }

    /**
     * Press at one point, drag to another, release there. Like the game, the drag is reported move
     * by move, one window pixel at a time, in GUI units (half a unit each at GUI scale 2).
     */
    public void drag(double fromX, double fromY, double toX, double toY) {
        if (client().screen == null) return;
        client().screen.mouseClicked(fromX, fromY, 0);
        double scale = client().getWindow().getGuiScale();
        long pixelsX = Math.round((toX - fromX) * scale);
        long pixelsY = Math.round((toY - fromY) * scale);
        long moves = Math.max(1, Math.max(Math.abs(pixelsX), Math.abs(pixelsY)));
        double x = fromX;
        double y = fromY;
        for (long move = 1; move <= moves; move++) {
            double nextX = fromX + Math.round(pixelsX * move / (double) moves) / scale;
            double nextY = fromY + Math.round(pixelsY * move / (double) moves) / scale;
            client().screen.mouseDragged(nextX, nextY, 0, nextX - x, nextY - y);
            x = nextX;
            y = nextY;
        }
        client().screen.mouseReleased(toX, toY, 0);
        mouseX = toX;
        mouseY = toY;
    }

    /**
     * One frame: the world pass with the camera at the client player's eyes, then the HUD (unless
     * hidden), then the open screen. Returns the frame's text.
     */
    public GuiGraphics render() {
        LocalPlayer player = client().player;
        GuiGraphics frame = new GuiGraphics();
        if (player != null) {
            syncClientLevel();
            Vec3 eyes = player.getEyePosition(1.0F);
            client().gameRenderer.getMainCamera().setPosition(eyes);
            Matrix4f modelView = new Matrix4f()
                    .rotateX((float) Math.toRadians(player.getXRot()))
                    .rotateY((float) (Math.toRadians(player.getYRot()) - Math.PI));
            float aspect = (float) client().getWindow().getGuiScaledWidth() / client().getWindow().getGuiScaledHeight();
            Matrix4f projection = new Matrix4f().perspective((float) Math.toRadians(70.0), aspect, 0.05F, 1000.0F);
            NeoForge.EVENT_BUS.post(new RenderLevelStageEvent(RenderLevelStageEvent.Stage.AFTER_TRANSLUCENT_BLOCKS,
                    modelView, projection, FULL_TICK));
            if (!client().options.hideGui) {
                NeoForge.EVENT_BUS.post(new RenderGuiEvent.Post(frame));
            }
        }
        if (client().screen != null) {
            client().screen.render(frame, (int) mouseX, (int) mouseY, 1.0F);
        }
        lastFrame = frame;
        return frame;
    }

    public GuiGraphics lastFrame() { return lastFrame; }

    /** The last frame's text drawn at that text, or null. */
    @Nullable public GuiGraphics.DrawnText findText(String text) {
        for (GuiGraphics.DrawnText drawn : lastFrame.getDrawnTexts()) {
            if (drawn.text().equals(text)) return drawn;
        }
        return null;
    }

    /** Renders a frame, then clicks the middle of the first text drawn as given. */
    public void clickText(String text) {
        clickText(text, 0);
    }

    /** Renders a frame, then clicks the middle of the text drawn as given, counting from 0 in drawing order. */
    public void clickText(String text, int index) {
        render();
        List<GuiGraphics.DrawnText> found = lastFrame.getDrawnTexts().stream().filter(t -> t.text().equals(text)).toList();
        if (found.size() <= index) throw new IllegalArgumentException("No text \"" + text + "\" on screen");
        GuiGraphics.DrawnText drawn = found.get(index);
        click(drawn.x() + client().font.width(text) / 2.0, drawn.y() + 4);
    }

    /** The last frame's lines of text, top to bottom and left to right. */
    public List<String> screenLines() {
        List<GuiGraphics.DrawnText> texts = new ArrayList<>(lastFrame.getDrawnTexts());
        texts.sort(Comparator.comparingInt(GuiGraphics.DrawnText::y).thenComparingInt(GuiGraphics.DrawnText::x));
        List<String> lines = new ArrayList<>();
        for (GuiGraphics.DrawnText text : texts) {
            if (!text.text().isBlank()) lines.add(text.text());
        }
        return lines;
    }
}
