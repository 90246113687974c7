/*
 * A harmful status effect that adds no behavior of its own.
 */
package com.obvalor.zombieapocalypse.effect;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;

public final class BleedingEffect extends MobEffect {
    public BleedingEffect() {
        // The second argument is the effect's display color.
        super(MobEffectCategory.HARMFUL, 0xA01818);
    }
}
