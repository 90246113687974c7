/*
 * Contract for driving an NPC's firearm: readiness and status queries, gun detection, and
 * per-shooter actions from initialize and inspect through draw, aim, reload, bolt and fireSelect
 * to shoot, which takes a pitch and a yaw and returns an NpcShotResult.
 */
package com.obvalor.zombieapocalypse.human.combat;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

/** Интерфейс управления огнестрельным оружием NPC. */
public interface HumanWeaponDriver {
    boolean ready();

    String status();

    boolean isGun(ItemStack stack);

    boolean initialize(LivingEntity shooter);

    NpcWeaponSnapshot inspect(LivingEntity shooter);

    boolean draw(LivingEntity shooter);

    boolean aim(LivingEntity shooter, boolean aiming);

    boolean reload(LivingEntity shooter);

    boolean cancelReload(LivingEntity shooter);

    boolean bolt(LivingEntity shooter);

    boolean fireSelect(LivingEntity shooter);

    NpcShotResult shoot(LivingEntity shooter, float pitch, float yaw);
}
