/*
 * Lets a client change any mix of three party settings (PvP, private, shared experience) and leave
 * the rest as they are. A nullable Boolean becomes two wire booleans: a "has" flag and a value. On
 * the server, handle turns a false "has" flag back into null before it calls
 * PartyManager.updatePartySettings.
 */
package com.pelnera.partysystem.network.packets;

import com.pelnera.partysystem.network.PartyNetwork;
import com.pelnera.partysystem.party.PartyManager;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public class UpdatePartySettingsPacket implements CustomPacketPayload {
    
    public static final Type<UpdatePartySettingsPacket> TYPE =
        PartyNetwork.type("update_party_settings");
    
    public static final StreamCodec<RegistryFriendlyByteBuf, UpdatePartySettingsPacket> STREAM_CODEC = StreamCodec.ofMember(
        UpdatePartySettingsPacket::encode,
        UpdatePartySettingsPacket::decode
    );
    
    /**
     * Each has* flag tells whether the value after it means anything. When the flag is false, the
     * value is false and is ignored.
     */
    private final boolean hasPvp;
    private final boolean pvpEnabled;
    private final boolean hasPrivate;
    private final boolean isPrivate;
    private final boolean hasSharedExp;
    private final boolean sharedExpEnabled;
    
    /**
     * A null argument means "leave this setting unchanged". Example: (true, null, false) gives
     * hasPvp=true, pvpEnabled=true; hasPrivate=false, isPrivate=false; hasSharedExp=true,
     * sharedExpEnabled=false.
     */
    public UpdatePartySettingsPacket(Boolean pvpEnabled, Boolean isPrivate, Boolean sharedExpEnabled) {
        this.hasPvp = pvpEnabled != null;
        this.pvpEnabled = pvpEnabled != null ? pvpEnabled : false;
        this.hasPrivate = isPrivate != null;
        this.isPrivate = isPrivate != null ? isPrivate : false;
        this.hasSharedExp = sharedExpEnabled != null;
        this.sharedExpEnabled = sharedExpEnabled != null ? sharedExpEnabled : false;
    }
    
    /**
     * Used by decode to rebuild the fields exactly as they were sent.
     */
    private UpdatePartySettingsPacket(boolean hasPvp, boolean pvpEnabled, boolean hasPrivate, boolean isPrivate, boolean hasSharedExp, boolean sharedExpEnabled) {
        this.hasPvp = hasPvp;
        this.pvpEnabled = pvpEnabled;
        this.hasPrivate = hasPrivate;
        this.isPrivate = isPrivate;
        this.hasSharedExp = hasSharedExp;
        this.sharedExpEnabled = sharedExpEnabled;
    }
    
    @Override
    public Type<? extends CustomPacketPayload> type() { return TYPE; }
    
    /**
     * Six booleans in a fixed order, which decode must read in the same order.
     */
    public static void encode(UpdatePartySettingsPacket msg, FriendlyByteBuf buf) {
        buf.writeBoolean(msg.hasPvp);
        buf.writeBoolean(msg.pvpEnabled);
        buf.writeBoolean(msg.hasPrivate);
        buf.writeBoolean(msg.isPrivate);
        buf.writeBoolean(msg.hasSharedExp);
        buf.writeBoolean(msg.sharedExpEnabled);
    }
    
    public static UpdatePartySettingsPacket decode(FriendlyByteBuf buf) {
        boolean hasPvp = buf.readBoolean();
        boolean pvpEnabled = buf.readBoolean();
        boolean hasPrivate = buf.readBoolean();
        boolean isPrivate = buf.readBoolean();
        boolean hasSharedExp = buf.readBoolean();
        boolean sharedExpEnabled = buf.readBoolean();
        return new UpdatePartySettingsPacket(hasPvp, pvpEnabled, hasPrivate, isPrivate, hasSharedExp, sharedExpEnabled);
    }
    
    /**
     * Packets from contexts without a ServerPlayer are ignored. Each setting whose "has" flag is
     * false is passed as null.
     */
    public static void handle(UpdatePartySettingsPacket msg, IPayloadContext ctx) {
        if (ctx.player() instanceof ServerPlayer player) {
            PartyManager.getInstance().updatePartySettings(player,
                msg.hasPvp ? msg.pvpEnabled : null,
                msg.hasPrivate ? msg.isPrivate : null,
                msg.hasSharedExp ? msg.sharedExpEnabled : null);
        }
    }
}
