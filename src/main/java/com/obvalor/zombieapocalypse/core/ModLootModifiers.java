/*
 * Creates the mod's deferred register for global loot modifier codecs under the zombieapocalypse
 * namespace. Its entries take effect only once the register is attached to the mod event bus.
 */
package com.obvalor.zombieapocalypse.core;

import com.mojang.serialization.Codec;

import net.minecraftforge.common.loot.IGlobalLootModifier;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;

public final class ModLootModifiers {
    public static final DeferredRegister<Codec<? extends IGlobalLootModifier>> SERIALIZERS =
            DeferredRegister.create(ForgeRegistries.Keys.GLOBAL_LOOT_MODIFIER_SERIALIZERS, "zombieapocalypse");

    private ModLootModifiers() {}
}
