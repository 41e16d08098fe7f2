/*
 * Pushes one party member's live stats from the server to a client. The packet holds health,
 * hunger, experience, a status code, world position and a dimension id for the member identified
 * by memberId. Encode writes them in declaration order, decode reads them back in that same order,
 * and handle passes them straight to ClientPartyData to update the client's stored copy.
 */
package com.pelnera.partysystem.network.packets;

import com.pelnera.partysystem.client.ClientPartyData;
import com.pelnera.partysystem.network.PartyNetwork;

import java.util.UUID;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.neoforged.neoforge.network.handling.IPayloadContext;

public class SyncMemberStatsPacket implements CustomPacketPayload {
    
    public static final Type<SyncMemberStatsPacket> TYPE = PartyNetwork.type("sync_member_stats");
    
    public static final StreamCodec<RegistryFriendlyByteBuf, SyncMemberStatsPacket> STREAM_CODEC = 
        StreamCodec.ofMember(SyncMemberStatsPacket::encode, SyncMemberStatsPacket::decode);
    
    private final UUID memberId;
    private final float health;
    private final float maxHealth;
    private final int foodLevel;
    private final int experienceLevel;
    private final float experienceProgress;
    private final int status; // MemberStatus enum as int
    private final double posX;
    private final double posY;
    private final double posZ;
    /**
     * The dimension id travels as a string limited to 256 characters, and encode and decode use
     * the same limit.
     */
    private final String dimensionId;
    
    public SyncMemberStatsPacket(UUID memberId, float health, float maxHealth, 
                                 int foodLevel, int experienceLevel, float experienceProgress, 
                                 int status, double posX, double posY, double posZ, String dimensionId) {
        this.memberId = memberId;
        this.health = health;
        this.maxHealth = maxHealth;
        this.foodLevel = foodLevel;
        this.experienceLevel = experienceLevel;
        this.experienceProgress = experienceProgress;
        this.status = status;
        this.posX = posX;
        this.posY = posY;
        this.posZ = posZ;
        this.dimensionId = dimensionId;
    }
    
    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
    
    /**
     * Every field except the dimension string has a fixed width (writeInt writes four bytes, not a
     * variable-length int), so the payload is 16 for the UUID, 12 for three floats, 12 for three
     * ints and 24 for three doubles, 64 bytes in total, plus the length-prefixed dimension string.
     */
    public static void encode(SyncMemberStatsPacket msg, FriendlyByteBuf buf) {
        buf.writeUUID(msg.memberId);
        buf.writeFloat(msg.health);
        buf.writeFloat(msg.maxHealth);
        buf.writeInt(msg.foodLevel);
        buf.writeInt(msg.experienceLevel);
        buf.writeFloat(msg.experienceProgress);
        buf.writeInt(msg.status);
        buf.writeDouble(msg.posX);
        buf.writeDouble(msg.posY);
        buf.writeDouble(msg.posZ);
        buf.writeUtf(msg.dimensionId, 256);
    }
    
    public static SyncMemberStatsPacket decode(FriendlyByteBuf buf) {
        // Java evaluates constructor arguments left to right, so these reads must stay in the
        // constructor's parameter order, which is also encode's write order; swapping two reads of
        // the same type, such as health and maxHealth, would silently exchange their values.
        return new SyncMemberStatsPacket(
            buf.readUUID(),
            buf.readFloat(),
            buf.readFloat(),
            buf.readInt(),
            buf.readInt(),
            buf.readFloat(),
            buf.readInt(),
            buf.readDouble(),
            buf.readDouble(),
            buf.readDouble(),
            buf.readUtf(256)
        );
    }
    
    /**
     * Unlike the request handlers, there is no player check here; every received packet is handed
     * to ClientPartyData.
     */
    public static void handle(SyncMemberStatsPacket msg, IPayloadContext ctx) {
        // Client-side handling
        ClientPartyData.updateMemberStats(msg.memberId, msg.health, msg.maxHealth, 
                                          msg.foodLevel, msg.experienceLevel, msg.experienceProgress,
                                          msg.status, msg.posX, msg.posY, msg.posZ, msg.dimensionId);
    }
}
