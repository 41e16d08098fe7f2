// Stand-in for the game (Minecraft), not available here: only what the mod and the stand-in host call.
package net.minecraft.client;

import com.mojang.blaze3d.platform.Window;

import javax.annotation.Nullable;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.GameRenderer;

/** The one client: its player and level while connected, the open screen, the window and font. */
public class Minecraft {
    private static final Minecraft INSTANCE = new Minecraft();

    @Nullable public LocalPlayer player;
    @Nullable public ClientLevel level;
    @Nullable public Screen screen;
    public final Font font = new Font();
    public final Options options = new Options();
    public final GameRenderer gameRenderer = new GameRenderer();
    private final Window window = new Window(854, 480, 2.0);
    private ClientPacketListener connection;

    private Minecraft() {}

    public static Minecraft getInstance() { return INSTANCE; }

    public Window getWindow() { return window; }

    @Nullable public ClientPacketListener getConnection() { return connection; }

    public void setConnection(@Nullable ClientPacketListener connection) { this.connection = connection; }

    /** Closes the open screen and opens the given one, laid out for the window's GUI size. */
    public void setScreen(@Nullable Screen newScreen) {
        if (screen != null) {
            screen.removed();
        }
        screen = newScreen;
        if (newScreen != null) {
            newScreen.init(this, window.getGuiScaledWidth(), window.getGuiScaledHeight());
        }
    }
}
