// Stand-in for LR Tactical's ConsumableUseEvent: a plain stand-in, not the real mod.
package me.xjqsh.lrtactical.api.event;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.eventbus.api.Event;

/** Posted on the Forge bus when an entity finishes using an LR Tactical consumable. */
public class ConsumableUseEvent extends Event {
    private final LivingEntity user;
    private final ResourceLocation consumableId;

    public ConsumableUseEvent(LivingEntity user, ResourceLocation consumableId) {
        this.user = user;
        this.consumableId = consumableId;
    }

    public LivingEntity getUser() {
        return user;
    }

    public ResourceLocation getConsumableId() {
        return consumableId;
    }
}
