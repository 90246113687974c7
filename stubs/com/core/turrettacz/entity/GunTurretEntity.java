// Stand-in for Turret TaCZ's gun turret entity: a plain stand-in, not the real class.
package com.core.turrettacz.entity;

import com.tacz.guns.api.item.builder.GunItemBuilder;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/** The turret the turret item places: an M249 on a mount (the stand-in's turrets do not run out of rounds). */
public class GunTurretEntity extends AbstractTurretEntity {
    private final ItemStack gun = GunItemBuilder.create().setId(ResourceLocation.fromNamespaceAndPath("tacz", "m249")).build();

    public GunTurretEntity(EntityType<? extends GunTurretEntity> type, Level level) {
        super(type, level);
    }

    @Override
    public ItemStack getGun() {
        return gun;
    }
}
