/*
 * Draws lurkers with their own model and no extra layers. It picks one of three textures from the
 * entity's visual variant and passes it through TaczVoxelGoreClientBridge.resolve.
 */
package com.obvalor.zombieapocalypse.client;

import com.obvalor.zombieapocalypse.client.compat.TaczVoxelGoreClientBridge;
import com.obvalor.zombieapocalypse.client.model.LurkerModel;
import com.obvalor.zombieapocalypse.entity.LurkerEntity;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.resources.ResourceLocation;

public final class LurkerRenderer extends MobRenderer<LurkerEntity, LurkerModel> {
    private static final ResourceLocation[] TEXTURES = {
            texture("lurker.png"), texture("lurker_variant_1.png"), texture("lurker_variant_2.png")
    };

    public LurkerRenderer(EntityRendererProvider.Context context) {
        super(context, new LurkerModel(context.m_174023_(LurkerModel.LAYER_LOCATION)), 0.45F);
    }

    @Override
    public ResourceLocation m_5478_(LurkerEntity entity) {
        // floorMod wraps the variant into 0..2 instead of clamping it: 4 maps to index 1 and -1
        // maps to index 2. Adding a fourth texture would change where every variant of 3 or more
        // lands.
        ResourceLocation base = TEXTURES[Math.floorMod(entity.visualVariant(), TEXTURES.length)];
        return TaczVoxelGoreClientBridge.resolve(entity, base, m_7200_());
    }

    private static ResourceLocation texture(String name) {
        return ResourceLocation.fromNamespaceAndPath("zombieapocalypse", "textures/entity/" + name);
    }
}
