/*
 * Draws runners with their own model plus held-item and armor layers. It picks one of six textures
 * from the entity's visual variant and passes it through TaczVoxelGoreClientBridge.resolve.
 */
package com.obvalor.zombieapocalypse.client;

import com.obvalor.zombieapocalypse.client.compat.TaczVoxelGoreClientBridge;
import com.obvalor.zombieapocalypse.client.model.RunnerModel;
import com.obvalor.zombieapocalypse.entity.RunnerEntity;

import net.minecraft.client.model.ZombieModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.client.renderer.entity.layers.HumanoidArmorLayer;
import net.minecraft.client.renderer.entity.layers.ItemInHandLayer;
import net.minecraft.resources.ResourceLocation;

public final class RunnerRenderer extends MobRenderer<RunnerEntity, RunnerModel<RunnerEntity>> {
    /**
     * Index 0 is the base image and indexes 1 to 5 are the numbered variants. The array must keep
     * at least six entries because of the clamp below.
     */
    private static final ResourceLocation[] TEXTURES = {
            ResourceLocation.fromNamespaceAndPath("zombieapocalypse", "textures/entity/runner.png"),
            ResourceLocation.fromNamespaceAndPath("zombieapocalypse", "textures/entity/runner_variant_1.png"),
            ResourceLocation.fromNamespaceAndPath("zombieapocalypse", "textures/entity/runner_variant_2.png"),
            ResourceLocation.fromNamespaceAndPath("zombieapocalypse", "textures/entity/runner_variant_3.png"),
            ResourceLocation.fromNamespaceAndPath("zombieapocalypse", "textures/entity/runner_variant_4.png"),
            ResourceLocation.fromNamespaceAndPath("zombieapocalypse", "textures/entity/runner_variant_5.png")
    };

    public RunnerRenderer(EntityRendererProvider.Context context) {
        super(context, new RunnerModel<>(context.m_174023_(RunnerModel.LAYER_LOCATION)), 0.46F);
        this.m_115326_(new ItemInHandLayer<>(this, context.m_234598_()));
        // Armor is built on ZombieModel instances rather than RunnerModel, so armor geometry does
        // not come from the runner model.
        this.m_115326_(new HumanoidArmorLayer<>(this, new ZombieModel<>(context.m_174023_(ModelLayers.f_171226_)),
                new ZombieModel<>(context.m_174023_(ModelLayers.f_171227_)), context.m_266367_()));
    }

    @Override
    public ResourceLocation m_5478_(RunnerEntity entity) {
        // Out-of-range variants clamp instead of wrapping, unlike the floorMod used by
        // LurkerRenderer: 9 uses index 5 and -1 uses index 0.
        ResourceLocation base = TEXTURES[Math.max(0, Math.min(5, entity.visualVariant()))];
        return TaczVoxelGoreClientBridge.resolve(entity, base, m_7200_());
    }
}
