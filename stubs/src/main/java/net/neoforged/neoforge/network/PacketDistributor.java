// Stand-in for the mod loader (NeoForge), not available here: only what the mod and the stand-in host call.
package net.neoforged.neoforge.network;

import net.minecraft.client.Minecraft;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.registration.NetworkRegistry;
import net.neoforged.neoforge.server.ServerLifecycleHooks;

/**
 * Sends payloads across the one connection the stand-in has: the client bound to one player.
 * Payloads to any other player are only recorded on that player.
 */
public final class PacketDistributor {
    private PacketDistributor() {}

    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload) {
        CustomPacketPayload received = NetworkRegistry.transfer(payload, true);
        player.getReceivedPayloads().add(received);
        Minecraft client = Minecraft.getInstance();
        if (client.player != null && client.player.getUUID().equals(player.getUUID())) {
            NetworkRegistry.handle(received, true, () -> client.player);
        }
    }

    public static void sendToServer(CustomPacketPayload payload) {
        Minecraft client = Minecraft.getInstance();
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (client.player == null || server == null) {
            throw new IllegalStateException("The client is not connected to a server");
        }
        CustomPacketPayload received = NetworkRegistry.transfer(payload, false);
        ServerPlayer sender = server.getPlayerList().getPlayer(client.player.getUUID());
        NetworkRegistry.handle(received, false, () -> sender);
    }
}
