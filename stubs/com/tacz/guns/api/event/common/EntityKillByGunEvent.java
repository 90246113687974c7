// Stand-in for TaCZ's com.tacz.guns.api.event.common.EntityKillByGunEvent: a plain stand-in, not the real class.
package com.tacz.guns.api.event.common;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.eventbus.api.Event;

/** Posted on the Forge bus when a gun's round killed an entity. */
public class EntityKillByGunEvent extends Event {
    private final LivingEntity killedEntity;
    private final ResourceLocation gunId;
    private final boolean headShot;

    public EntityKillByGunEvent(LivingEntity killedEntity, ResourceLocation gunId, boolean headShot) {
        this.killedEntity = killedEntity;
        this.gunId = gunId;
        this.headShot = headShot;
    }

    public LivingEntity getKilledEntity() {
        return killedEntity;
    }

    public ResourceLocation getGunId() {
        return gunId;
    }

    public boolean isHeadShot() {
        return headShot;
    }
}
