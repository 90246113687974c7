// Stand-in for the host's net.minecraft.tags.DamageTypeTags: a plain stand-in, not the real class.
package net.minecraft.tags;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.damagesource.DamageType;

public class DamageTypeTags {
    public static final TagKey<DamageType> f_268415_ = vanilla("is_explosion");
    public static final TagKey<DamageType> f_268524_ = vanilla("is_projectile");
    // Plain: damage that armour neither reduces nor takes wear from (the stand-in's generic, magic and fall damage).
    public static final TagKey<DamageType> BYPASSES_ARMOR = vanilla("bypasses_armor");

    private static TagKey<DamageType> vanilla(String path) {
        return TagKey.m_203882_(Registries.DAMAGE_TYPE, ResourceLocation.fromNamespaceAndPath("minecraft", path));
    }
}
