// Stand-in for TaCZ's com.tacz.guns.api.event.common.GunReloadEvent: a plain stand-in, not the real class.
package com.tacz.guns.api.event.common;

import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.eventbus.api.Event;

/** Posted on the Forge bus when a shooter starts reloading. */
public class GunReloadEvent extends Event {
    private final LivingEntity entity;
    public GunReloadEvent(LivingEntity entity) {
        this.entity = entity;
    }

    public LivingEntity getEntity() {
        return entity;
    }
}
