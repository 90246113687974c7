// Stand-in for TaCZ Voxel Gore's com.posche.taczgore.client.GoreSkinPainter: a plain stand-in, not the real class.
package com.posche.taczgore.client;

import net.minecraft.client.model.EntityModel;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;

/** Paints an entity's wounds onto its skin; rendering is not rebuilt, so the skin stays the one given. */
public final class GoreSkinPainter {
    private GoreSkinPainter() {}

    public static ResourceLocation resolve(LivingEntity entity, ResourceLocation base, EntityModel<?> model) {
        return base;
    }
}
