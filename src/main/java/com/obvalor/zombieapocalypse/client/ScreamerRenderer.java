/*
 * Draws screamers with their own model and no extra layers. It picks one of six textures by visual
 * variant, and TaczVoxelGoreClientBridge.resolve gives the final location.
 */
package com.obvalor.zombieapocalypse.client;

import com.obvalor.zombieapocalypse.client.compat.TaczVoxelGoreClientBridge;
import com.obvalor.zombieapocalypse.client.model.ScreamerModel;
import com.obvalor.zombieapocalypse.entity.ScreamerEntity;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.resources.ResourceLocation;

public final class ScreamerRenderer extends MobRenderer<ScreamerEntity, ScreamerModel<ScreamerEntity>> {
    /**
     * Six entries, so every clamped index from 0 to 5 exists. Removing one would make variant 5
     * fail with an index error.
     */
    private static final ResourceLocation[] TEXTURES = {
            texture("screamer.png"),
            texture("screamer_variant_1.png"),
            texture("screamer_variant_2.png"),
            texture("screamer_variant_3.png"),
            texture("screamer_variant_4.png"),
            texture("screamer_variant_5.png")
    };

    public ScreamerRenderer(EntityRendererProvider.Context context) {
        super(context, new ScreamerModel<>(context.m_174023_(ScreamerModel.LAYER_LOCATION)), 0.42F);
    }

    @Override
    public ResourceLocation m_5478_(ScreamerEntity entity) {
        // A variant of 8 clamps to index 5, and any negative variant clamps to index 0.
        ResourceLocation base = TEXTURES[Math.max(0, Math.min(5, entity.visualVariant()))];
        return TaczVoxelGoreClientBridge.resolve(entity, base, m_7200_());
    }

    private static ResourceLocation texture(String name) {
        return ResourceLocation.fromNamespaceAndPath("zombieapocalypse", "textures/entity/" + name);
    }
}
