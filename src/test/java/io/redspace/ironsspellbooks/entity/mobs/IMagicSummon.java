package io.redspace.ironsspellbooks.entity.mobs;

import net.minecraft.world.entity.Entity;

/** Test double of the spell mod's summon type, which the party mod finds by name. */
public interface IMagicSummon {
    Entity getSummoner();
}
