/*
 * Draws trackers with their own model and one fixed base texture, with no variant choice and no
 * extra layers.
 */
package com.obvalor.zombieapocalypse.client;

import com.obvalor.zombieapocalypse.client.compat.TaczVoxelGoreClientBridge;
import com.obvalor.zombieapocalypse.client.model.TrackerModel;
import com.obvalor.zombieapocalypse.entity.TrackerEntity;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.resources.ResourceLocation;

public final class TrackerRenderer extends MobRenderer<TrackerEntity, TrackerModel> {
    private static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath(
            "zombieapocalypse", "textures/entity/tracker.png");

    public TrackerRenderer(EntityRendererProvider.Context context) {
        super(context, new TrackerModel(context.m_174023_(TrackerModel.LAYER_LOCATION)), 0.48F);
    }

    @Override
    public ResourceLocation m_5478_(TrackerEntity entity) {
        // Every tracker starts from the same base texture whatever its variant. The returned
        // location is whatever resolve gives back.
        return TaczVoxelGoreClientBridge.resolve(entity, TEXTURE, m_7200_());
    }
}
