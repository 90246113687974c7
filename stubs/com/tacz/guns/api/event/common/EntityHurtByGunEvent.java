// Stand-in for TaCZ's com.tacz.guns.api.event.common.EntityHurtByGunEvent: a plain stand-in, not the real class.
package com.tacz.guns.api.event.common;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.eventbus.api.Event;

/** A gun's round hurt an entity; Post is posted on the Forge bus after the damage was dealt. */
public class EntityHurtByGunEvent extends Event {
    private final Entity bullet;
    private final Entity hurtEntity;
    private final LivingEntity attacker;
    private final ResourceLocation gunId;
    private final float amount;
    private final float baseAmount;
    private final boolean headShot;

    protected EntityHurtByGunEvent(Entity bullet, Entity hurtEntity, LivingEntity attacker, ResourceLocation gunId,
                                   float amount, float baseAmount, boolean headShot) {
        this.bullet = bullet;
        this.hurtEntity = hurtEntity;
        this.attacker = attacker;
        this.gunId = gunId;
        this.amount = amount;
        this.baseAmount = baseAmount;
        this.headShot = headShot;
    }

    /** The round as an entity; the stand-in's rounds are hitscan, so there is none. */
    public Entity getBullet() {
        return bullet;
    }

    public Entity getHurtEntity() {
        return hurtEntity;
    }

    public LivingEntity getAttacker() {
        return attacker;
    }

    public ResourceLocation getGunId() {
        return gunId;
    }

    public float getAmount() {
        return amount;
    }

    public float getBaseAmount() {
        return baseAmount;
    }

    public boolean isHeadShot() {
        return headShot;
    }

    public static class Post extends EntityHurtByGunEvent {
        public Post(Entity bullet, Entity hurtEntity, LivingEntity attacker, ResourceLocation gunId,
                    float amount, float baseAmount, boolean headShot) {
            super(bullet, hurtEntity, attacker, gunId, amount, baseAmount, headShot);
        }
    }
}
