package net.sweenus.simplyswords.entity;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

/** Test double of another mod's battle standard, whose owner is a public field. */
public class BattleStandardEntity extends LivingEntity {
    public LivingEntity ownerEntity;

    public BattleStandardEntity(Level level) {
        super(level);
    }
}
