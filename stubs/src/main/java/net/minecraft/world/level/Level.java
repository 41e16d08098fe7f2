// Stand-in for the game (Minecraft), not available here: only what the mod and the stand-in host call.
package net.minecraft.world.level;

import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

/**
 * A flat world: solid blocks up to {@link #FLOOR_Y}, air above. Rays hit the floor's top face.
 */
public abstract class Level {
    public static final ResourceLocation DIMENSION_REGISTRY = ResourceLocation.fromNamespaceAndPath("minecraft", "dimension");
    public static final ResourceKey<Level> OVERWORLD = ResourceKey.create(DIMENSION_REGISTRY, ResourceLocation.parse("minecraft:overworld"));
    public static final ResourceKey<Level> NETHER = ResourceKey.create(DIMENSION_REGISTRY, ResourceLocation.parse("minecraft:the_nether"));
    public static final ResourceKey<Level> END = ResourceKey.create(DIMENSION_REGISTRY, ResourceLocation.parse("minecraft:the_end"));
    /** The y of the floor's top face. */
    public static final double FLOOR_Y = 64.0;

    public final boolean isClientSide;
    private final ResourceKey<Level> dimension;

    protected Level(ResourceKey<Level> dimension, boolean isClientSide) {
        this.dimension = dimension;
        this.isClientSide = isClientSide;
    }

    public boolean isClientSide() { return isClientSide; }
    public ResourceKey<Level> dimension() { return dimension; }

    public abstract List<? extends Player> players();

    public Player getPlayerByUUID(UUID id) {
        for (Player player : players()) {
            if (player.getUUID().equals(id)) return player;
        }
        return null;
    }

    /** A block hit on the floor's top face where the segment crosses it, else a miss at its end. */
    public BlockHitResult clip(ClipContext context) {
        Vec3 from = context.getFrom();
        Vec3 to = context.getTo();
        if (from.y > FLOOR_Y && to.y <= FLOOR_Y) {
            double t = (from.y - FLOOR_Y) / (from.y - to.y);
            Vec3 hit = new Vec3(from.x + (to.x - from.x) * t, FLOOR_Y, from.z + (to.z - from.z) * t);
            return new BlockHitResult(hit, new BlockPos((int) Math.floor(hit.x), (int) FLOOR_Y - 1, (int) Math.floor(hit.z)), false);
        }
        return new BlockHitResult(to, new BlockPos((int) Math.floor(to.x), (int) Math.floor(to.y), (int) Math.floor(to.z)), true);
    }
}
