package com.obvalor.zombieapocalypse.client;

import com.obvalor.zombieapocalypse.client.compat.TaczVoxelGoreClientBridge;
import com.obvalor.zombieapocalypse.client.model.BruteModel;
import com.obvalor.zombieapocalypse.entity.BruteEntity;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.resources.ResourceLocation;

/**
 * Renderer for the brute, choosing one of six texture variants and drawing the model slightly
 * larger than the default size.
 */
public final class BruteRenderer extends MobRenderer<BruteEntity, BruteModel<BruteEntity>> {
	private static final ResourceLocation[] TEXTURES = {
		texture("brute.png"),
		texture("brute_variant_1.png"),
		texture("brute_variant_2.png"),
		texture("brute_variant_3.png"),
		texture("brute_variant_4.png"),
		texture("brute_variant_5.png")
	};

	public BruteRenderer(EntityRendererProvider.Context context) {
		super(context, new BruteModel<>(context.m_174023_(BruteModel.LAYER_LOCATION)), 0.78F);
	}

	@Override
	public ResourceLocation m_5478_(BruteEntity entity) {
		// Out-of-range variants are clamped to the first or last texture rather than wrapped; the
		// 5 must track the TEXTURES length.
		ResourceLocation base = TEXTURES[Math.max(0, Math.min(5, entity.visualVariant()))];
		// The bridge may swap the base texture for another one; the base is what it falls back to.
		return TaczVoxelGoreClientBridge.resolve(entity, base, m_7200_());
	}

	/**
	 * Visual-only scale: the brute is drawn 12% wider and 10% taller; the hitbox is unchanged.
	 */
	@Override
	protected void m_7546_(BruteEntity entity, PoseStack poseStack, float partialTicks) {
		// Scaling before super applies to everything super draws for this frame.
		poseStack.m_85841_(1.12F, 1.10F, 1.12F);
		super.m_7546_(entity, poseStack, partialTicks);
	}

	private static ResourceLocation texture(String name) {
		return ResourceLocation.fromNamespaceAndPath(
			"zombieapocalypse",
			"textures/entity/" + name
		);
	}
}
