/*
 * Registers three custom mob effects through a Forge deferred register, exposing each as a static
 * handle.
 */
package com.obvalor.zombieapocalypse.core;

import com.obvalor.zombieapocalypse.effect.BleedingEffect;
import com.obvalor.zombieapocalypse.effect.FeverEffect;
import com.obvalor.zombieapocalypse.effect.InfectionEffect;

import net.minecraft.world.effect.MobEffect;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public final class ModEffects {
    /**
     * Names below join this namespace, giving ids like zombieapocalypse:infection.
     */
    public static final DeferredRegister<MobEffect> MOB_EFFECTS = DeferredRegister.create(ForgeRegistries.MOB_EFFECTS, "zombieapocalypse");
    /**
     * Constructor references defer creating effects until registration; get() fails before then.
     */
    public static final RegistryObject<MobEffect> INFECTION = MOB_EFFECTS.register("infection", InfectionEffect::new);
    public static final RegistryObject<MobEffect> BLEEDING = MOB_EFFECTS.register("bleeding", BleedingEffect::new);
    public static final RegistryObject<MobEffect> FEVER = MOB_EFFECTS.register("fever", FeverEffect::new);

    /**
     * Blocks instantiation of this static holder.
     */
    private ModEffects() {
    }
}
