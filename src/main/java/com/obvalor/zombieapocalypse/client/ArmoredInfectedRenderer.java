/*
 * Draws the armored infected with a held-item layer and picks one of three textures from the
 * entity's visual variant.
 */
package com.obvalor.zombieapocalypse.client;

import com.obvalor.zombieapocalypse.client.model.ArmoredInfectedModel;
import com.obvalor.zombieapocalypse.entity.ArmoredInfectedEntity;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.client.renderer.entity.layers.ItemInHandLayer;
import net.minecraft.resources.ResourceLocation;

public final class ArmoredInfectedRenderer extends MobRenderer<ArmoredInfectedEntity, ArmoredInfectedModel> {

	private static final ResourceLocation[] TEXTURES = {
		texture("armored_infected.png"),
		texture("armored_infected_variant_1.png"),
		texture("armored_infected_variant_2.png")
	};

	public ArmoredInfectedRenderer(EntityRendererProvider.Context context) {
		// 0.58F is the shadow radius handed to MobRenderer.
		super(
			context,
			new ArmoredInfectedModel(context.m_174023_(ArmoredInfectedModel.LAYER_LOCATION)),
			0.58F
		);
		m_115326_(new ItemInHandLayer<>(this, context.m_234598_()));
	}

	@Override
	public ResourceLocation m_5478_(ArmoredInfectedEntity entity) {
		// floorMod wraps any variant into range, negatives included: 4 maps to 1 and -1 maps to 2.
		return TEXTURES[Math.floorMod(entity.visualVariant(), TEXTURES.length)];
	}

	private static ResourceLocation texture(String name) {
		return ResourceLocation.fromNamespaceAndPath(
			"zombieapocalypse",
			"textures/entity/" + name
		);
	}
}
