/*
 * A harmful status effect defined only by its category and color.
 */
package com.obvalor.zombieapocalypse.effect;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;

public final class FeverEffect extends MobEffect {
    public FeverEffect() {
        // HARMFUL is the category; the hex literal sets the color.
        super(MobEffectCategory.HARMFUL, 0xB8894D);
    }
}
