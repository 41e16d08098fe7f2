package jp.aquafactory.apprenticecodex.spell.healingbloom;

import java.util.UUID;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

/** Test double of another mod's entity that keeps its owner and the owner's id. */
public class HealingBloomEntity extends Entity {
    private final Entity owner;
    private final UUID ownerUuid;

    public HealingBloomEntity(Level level, Entity owner, UUID ownerUuid) {
        super(level);
        this.owner = owner;
        this.ownerUuid = ownerUuid;
    }

    public Entity getOwner() { return owner; }
    public UUID getOwnerUuid() { return ownerUuid; }
}
