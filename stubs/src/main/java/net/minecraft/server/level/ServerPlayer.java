// Stand-in for the game (Minecraft), not available here: only what the mod and the stand-in host call.
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.world.entity.player.Player;

/** Keeps the messages and payloads it was sent, for the host and tests to read. */
public class ServerPlayer extends Player {
    private final List<Component> receivedMessages = new ArrayList<>();
    private final List<CustomPacketPayload> receivedPayloads = new ArrayList<>();
    private int permissionLevel;

    public ServerPlayer(ServerLevel level, GameProfile gameProfile) {
        super(level, gameProfile);
    }

    public void sendSystemMessage(Component message) {
        receivedMessages.add(message);
    }

    public List<Component> getReceivedMessages() { return receivedMessages; }
    public List<CustomPacketPayload> getReceivedPayloads() { return receivedPayloads; }

    public void setPermissionLevel(int permissionLevel) { this.permissionLevel = permissionLevel; }

    public boolean hasPermissions(int level) {
        return permissionLevel >= level;
    }

    public CommandSourceStack createCommandSourceStack() {
        return new CommandSourceStack(getServer(), this, permissionLevel);
    }
}
