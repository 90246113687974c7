/*
 * Renders walker entities with WalkerModel geometry, adding a held-item layer and a humanoid armor
 * layer built from two ZombieModel instances. For each frame it picks a texture from the entity's
 * former-survivor flag or visual variant, then passes it through the gore bridge, which may
 * substitute another texture.
 */
package com.obvalor.zombieapocalypse.client;

import com.obvalor.zombieapocalypse.client.compat.TaczVoxelGoreClientBridge;
import com.obvalor.zombieapocalypse.client.model.WalkerModel;
import com.obvalor.zombieapocalypse.entity.WalkerEntity;

import net.minecraft.client.model.ZombieModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.client.renderer.entity.layers.HumanoidArmorLayer;
import net.minecraft.client.renderer.entity.layers.ItemInHandLayer;
import net.minecraft.resources.ResourceLocation;

/** Renderer using {@link WalkerModel} geometry with held-item and humanoid armor layers. */
public final class WalkerRenderer extends MobRenderer<WalkerEntity, WalkerModel<WalkerEntity>> {
    /**
     * Indexed by the entity's visual variant; the clamp in m_5478_ assumes exactly six entries,
     * indices 0 to 5.
     */
    private static final ResourceLocation[] TEXTURES = {
            ResourceLocation.fromNamespaceAndPath("zombieapocalypse", "textures/entity/walker.png"),
            ResourceLocation.fromNamespaceAndPath("zombieapocalypse", "textures/entity/walker_variant_1.png"),
            ResourceLocation.fromNamespaceAndPath("zombieapocalypse", "textures/entity/walker_variant_2.png"),
            ResourceLocation.fromNamespaceAndPath("zombieapocalypse", "textures/entity/walker_variant_3.png"),
            ResourceLocation.fromNamespaceAndPath("zombieapocalypse", "textures/entity/walker_variant_4.png"),
            ResourceLocation.fromNamespaceAndPath("zombieapocalypse", "textures/entity/walker_variant_5.png")
    };
    /**
     * Takes precedence over every variant texture whenever the entity reports being a former
     * survivor.
     */
    private static final ResourceLocation FORMER_SURVIVOR_TEXTURE = ResourceLocation.fromNamespaceAndPath("zombieapocalypse",
            "textures/entity/former_survivor.png");

    public WalkerRenderer(EntityRendererProvider.Context context) {
        // The 0.5F is the shadow radius accepted by MobRenderer's constructor.
        super(context, new WalkerModel<>(context.m_174023_(WalkerModel.LAYER_LOCATION)), 0.5F);
        // Layer order: held item first, then armor using zombie inner/outer armor models.
        m_115326_(new ItemInHandLayer<>(this, context.m_234598_()));
        m_115326_(new HumanoidArmorLayer<>(this, new ZombieModel(context.m_174023_(ModelLayers.f_171226_)),
                new ZombieModel(context.m_174023_(ModelLayers.f_171227_)), context.m_266367_()));
    }

    @Override
    public ResourceLocation m_5478_(WalkerEntity entity) {
        // Out-of-range variants are clamped rather than rejected: variant 9 gives min(5, 9) = 5,
        // so walker_variant_5.png, and -2 gives max(0, -2) = 0, so walker.png, with no array index
        // error.
        ResourceLocation base = entity.isFormerSurvivor() ? FORMER_SURVIVOR_TEXTURE
                : TEXTURES[Math.max(0, Math.min(5, entity.visualVariant()))];
        // The bridge returns base unchanged when the gore integration is off or fails, so a
        // texture is returned in every case.
        return TaczVoxelGoreClientBridge.resolve(entity, base, m_7200_());
    }
}
