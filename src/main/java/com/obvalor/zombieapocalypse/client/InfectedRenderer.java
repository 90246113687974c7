/*
 * Draws infected mobs with a zombie-shaped model plus held-item and armor layers, and picks each
 * mob's texture every time the texture method is called. That method chooses a base image from the
 * entity's type, former-survivor flag and visual variant. It then passes the base image, the
 * entity and m_7200_() to TaczVoxelGoreClientBridge.resolve and returns what that gives back. The
 * type parameter lets one renderer serve any AbstractInfected subtype.
 */
package com.obvalor.zombieapocalypse.client;

import com.obvalor.zombieapocalypse.client.compat.TaczVoxelGoreClientBridge;
import com.obvalor.zombieapocalypse.entity.AbstractInfected;
import com.obvalor.zombieapocalypse.entity.WalkerEntity;

import net.minecraft.client.model.ZombieModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.client.renderer.entity.layers.HumanoidArmorLayer;
import net.minecraft.client.renderer.entity.layers.ItemInHandLayer;
import net.minecraft.resources.ResourceLocation;

public final class InfectedRenderer<T extends AbstractInfected> extends MobRenderer<T, ZombieModel<T>> {
    /**
     * Six walker images at indexes 0 to 5, the same range the texture method clamps to.
     */
    private static final ResourceLocation[] WALKER_TEXTURES = textures("walker");
    private static final ResourceLocation FORMER_SURVIVOR_TEXTURE = ResourceLocation.fromNamespaceAndPath("zombieapocalypse",
            "textures/entity/former_survivor.png");
    private static final ResourceLocation VANILLA_TEXTURE = ResourceLocation.fromNamespaceAndPath("minecraft",
            "textures/entity/zombie/zombie.png");

    public InfectedRenderer(EntityRendererProvider.Context context) {
        // The third argument is the shadow radius; the body model is built from a baked layer
        // taken from the context.
        super(context, new ZombieModel<>(context.m_174023_(ModelLayers.f_171223_)), 0.5F);
        this.m_115326_(new ItemInHandLayer<>(this, context.m_234598_()));
        // Armor is drawn with two extra ZombieModel instances built from separate layers, not with
        // the body model.
        this.m_115326_(new HumanoidArmorLayer<>(this, new ZombieModel<>(context.m_174023_(ModelLayers.f_171226_)),
                new ZombieModel<>(context.m_174023_(ModelLayers.f_171227_)), context.m_266367_()));
    }

    @Override
    public ResourceLocation m_5478_(T entity) {
        // The clamp keeps the array index in bounds: a variant of 7 uses index 5 and -2 uses index
        // 0.
        int variant = Math.max(0, Math.min(5, entity.visualVariant()));
        ResourceLocation base;
        // A former survivor overrides the variant, so all of them share one texture. Infected that
        // are not walkers ignore the variant and use the stock zombie image.
        if (entity instanceof WalkerEntity && entity.isFormerSurvivor()) {
            base = FORMER_SURVIVOR_TEXTURE;
        } else if (entity instanceof WalkerEntity) {
            base = WALKER_TEXTURES[variant];
        } else {
            base = VANILLA_TEXTURE;
        }
        return TaczVoxelGoreClientBridge.resolve(entity, base, m_7200_());
    }

    /**
     * Builds the plain base image followed by _variant_1 through _variant_5, so the returned array
     * always has six entries.
     */
    private static ResourceLocation[] textures(String base) {
        return new ResourceLocation[] {
                ResourceLocation.fromNamespaceAndPath("zombieapocalypse", "textures/entity/" + base + ".png"),
                ResourceLocation.fromNamespaceAndPath("zombieapocalypse", "textures/entity/" + base + "_variant_1.png"),
                ResourceLocation.fromNamespaceAndPath("zombieapocalypse", "textures/entity/" + base + "_variant_2.png"),
                ResourceLocation.fromNamespaceAndPath("zombieapocalypse", "textures/entity/" + base + "_variant_3.png"),
                ResourceLocation.fromNamespaceAndPath("zombieapocalypse", "textures/entity/" + base + "_variant_4.png"),
                ResourceLocation.fromNamespaceAndPath("zombieapocalypse", "textures/entity/" + base + "_variant_5.png")
        };
    }
}
