/*
 * A harmful mob effect that overrides no behavior.
 */
package com.obvalor.zombieapocalypse.effect;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;

public final class InfectionEffect extends MobEffect {
    public InfectionEffect() {
        // Only the category and color constructor arguments distinguish this effect.
        super(MobEffectCategory.HARMFUL, 0x6E8B3D);
    }
}
