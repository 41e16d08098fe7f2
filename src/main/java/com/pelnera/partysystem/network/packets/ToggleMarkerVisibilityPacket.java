/*
 * Carries one flag from the client that shows or hides the sender's own party marker. On the
 * server, handle finds the sender's party and member entry, sets the member's marker flag, then
 * sends the updated party to every member. The codec is a single boolean.
 */
package com.pelnera.partysystem.network.packets;

import com.pelnera.partysystem.network.PartyNetwork;
import com.pelnera.partysystem.party.Party;
import com.pelnera.partysystem.party.PartyManager;
import com.pelnera.partysystem.party.PartyMember;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

/**
 * マーカー表示切り替えパケット
 * クライアント→サーバー
 */
public class ToggleMarkerVisibilityPacket implements CustomPacketPayload {
    
    public static final Type<ToggleMarkerVisibilityPacket> TYPE = 
        PartyNetwork.type("toggle_marker_visibility");
    
    public static final StreamCodec<RegistryFriendlyByteBuf, ToggleMarkerVisibilityPacket> STREAM_CODEC = StreamCodec.ofMember(
        ToggleMarkerVisibilityPacket::encode,
        ToggleMarkerVisibilityPacket::decode
    );
    
    /**
     * true means the marker should be shown.
     */
    private final boolean visible;
    
    public ToggleMarkerVisibilityPacket(boolean visible) {
        this.visible = visible;
    }
    
    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }
    
    public static void encode(ToggleMarkerVisibilityPacket msg, FriendlyByteBuf buf) {
        buf.writeBoolean(msg.visible);
    }
    
    public static ToggleMarkerVisibilityPacket decode(FriendlyByteBuf buf) {
        return new ToggleMarkerVisibilityPacket(buf.readBoolean());
    }
    
    /**
     * サーバー側でパケットを処理
     */
    public static void handle(ToggleMarkerVisibilityPacket msg, IPayloadContext ctx) {
        // The message is dropped silently if the context player is not a ServerPlayer, if the
        // sender is in no party, or if the party has no member entry for them. Nothing is synced
        // in those cases.
        if (ctx.player() instanceof ServerPlayer player) {
            Party party = 
                PartyManager.getInstance().getPlayerParty(player.getUUID());
            
            if (party != null) {
                PartyMember member = party.getMember(player.getUUID());
                if (member != null) {
                    // マーカー表示状態を更新
                    member.setMarkerVisible(msg.visible);
                    
                    // パーティー更新を同期
                    PartyManager.getInstance().syncPartyToAllMembers(party);
                }
            }
        }
    }
}
