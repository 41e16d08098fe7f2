/*
 * Sets up the mod's custom payload channel on NeoForge. type builds payload ids under the mod's
 * namespace, and each packet class takes its TYPE from it. register binds every packet's type,
 * stream codec and handler to a direction when the payload registration event is delivered. The
 * two send helpers are thin wrappers over PacketDistributor: the server pushes state to one
 * player, and the client sends requests up. A new packet class needs both a TYPE from type() and a
 * line in register, with the matching direction.
 */
package com.pelnera.partysystem.network;

import com.pelnera.partysystem.SolsPartySystem;
import com.pelnera.partysystem.network.packets.PartyDisbandedPacket;
import com.pelnera.partysystem.network.packets.PartyListPacket;
import com.pelnera.partysystem.network.packets.PingLocationPacket;
import com.pelnera.partysystem.network.packets.PlayPartySoundPacket;
import com.pelnera.partysystem.network.packets.RequestOpenGUIPacket;
import com.pelnera.partysystem.network.packets.RequestPartyActionPacket;
import com.pelnera.partysystem.network.packets.RequestPartyListPacket;
import com.pelnera.partysystem.network.packets.SendPingPacket;
import com.pelnera.partysystem.network.packets.SyncMemberStatsPacket;
import com.pelnera.partysystem.network.packets.SyncPartyDataPacket;
import com.pelnera.partysystem.network.packets.SyncPendingInvitesPacket;
import com.pelnera.partysystem.network.packets.ToggleMarkerVisibilityPacket;
import com.pelnera.partysystem.network.packets.UpdatePartySettingsPacket;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

public class PartyNetwork {
    /**
     * Handed to event.registrar as the channel version. NeoForge compares it between client and
     * server, so it should change whenever any payload's wire format changes.
     */
    private static final String PROTOCOL_VERSION = "4";

    /**
     * Generic so each packet's TYPE is typed to that packet. For example, type("party_list")
     * yields an id whose namespace is SolsPartySystem.MOD_ID and whose path is party_list. Paths
     * must be unique among this mod's payloads.
     */
    public static <T extends CustomPacketPayload> CustomPacketPayload.Type<T> type(String path) {
        return new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath(SolsPartySystem.MOD_ID, path));
    }

    /**
     * Handlers registered here receive the decoded payload and an IPayloadContext. The codec
     * decides how each packet's fields are written to and read from the buffer.
     */
    public static void register(final RegisterPayloadHandlersEvent event) {
        PayloadRegistrar registrar = event.registrar(PROTOCOL_VERSION);
        // These seven payloads go server to client, and their handlers run on the client.
        registrar.playToClient(SyncPartyDataPacket.TYPE, SyncPartyDataPacket.STREAM_CODEC, SyncPartyDataPacket::handle);
        registrar.playToClient(PlayPartySoundPacket.TYPE, PlayPartySoundPacket.STREAM_CODEC, PlayPartySoundPacket::handle);
        registrar.playToClient(PingLocationPacket.TYPE, PingLocationPacket.STREAM_CODEC, PingLocationPacket::handle);
        registrar.playToClient(PartyDisbandedPacket.TYPE, PartyDisbandedPacket.STREAM_CODEC, PartyDisbandedPacket::handle);
        registrar.playToClient(SyncMemberStatsPacket.TYPE, SyncMemberStatsPacket.STREAM_CODEC, SyncMemberStatsPacket::handle);
        registrar.playToClient(SyncPendingInvitesPacket.TYPE, SyncPendingInvitesPacket.STREAM_CODEC, SyncPendingInvitesPacket::handle);
        registrar.playToClient(PartyListPacket.TYPE, PartyListPacket.STREAM_CODEC, PartyListPacket::handle);

        // These six go client to server. Their handlers can read the sending player from the
        // context.
        registrar.playToServer(RequestOpenGUIPacket.TYPE, RequestOpenGUIPacket.STREAM_CODEC, RequestOpenGUIPacket::handle);
        registrar.playToServer(RequestPartyActionPacket.TYPE, RequestPartyActionPacket.STREAM_CODEC, RequestPartyActionPacket::handle);
        registrar.playToServer(SendPingPacket.TYPE, SendPingPacket.STREAM_CODEC, SendPingPacket::handle);
        registrar.playToServer(RequestPartyListPacket.TYPE, RequestPartyListPacket.STREAM_CODEC, RequestPartyListPacket::handle);
        registrar.playToServer(UpdatePartySettingsPacket.TYPE, UpdatePartySettingsPacket.STREAM_CODEC, UpdatePartySettingsPacket::handle);
        registrar.playToServer(ToggleMarkerVisibilityPacket.TYPE, ToggleMarkerVisibilityPacket.STREAM_CODEC, ToggleMarkerVisibilityPacket::handle);

        // Logged once all thirteen payloads have been registered.
        SolsPartySystem.LOGGER.info("Registered NeoForge party network payloads");
    }

    /**
     * Sends the payload to this one player's connection only.
     */
    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload) {
        PacketDistributor.sendToPlayer(player, payload);
    }

    /**
     * For client-side code: sends the payload to the connected server.
     */
    public static void sendToServer(CustomPacketPayload payload) {
        PacketDistributor.sendToServer(payload);
    }
}
