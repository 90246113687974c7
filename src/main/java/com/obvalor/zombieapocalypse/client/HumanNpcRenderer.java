/*
 * Renders human NPCs with a player-style model plus held-item and armor layers, texturing each NPC
 * by its appearance variant. After the body is drawn, it adds a faction/role badge within 48
 * blocks and, while the NPC is speaking, up to three lines of speech within the configured
 * distance. Each overlay applies its own translate, rotate and scale inside a paired stack call,
 * so neither one shifts the other.
 */
package com.obvalor.zombieapocalypse.client;

import com.obvalor.zombieapocalypse.client.compat.TaczVoxelGoreClientBridge;
import com.obvalor.zombieapocalypse.client.model.HumanNpcModel;
import com.obvalor.zombieapocalypse.config.ApocalypseConfig;
import com.obvalor.zombieapocalypse.human.HumanNpcEntity;
import com.mojang.blaze3d.vertex.PoseStack;

import java.util.List;
import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.client.renderer.entity.layers.HumanoidArmorLayer;
import net.minecraft.client.renderer.entity.layers.ItemInHandLayer;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;

import org.joml.Matrix4f;

public final class HumanNpcRenderer extends MobRenderer<HumanNpcEntity, PlayerModel<HumanNpcEntity>> {
	private static final ResourceLocation[] TEXTURES = {
		texture("human_survivor_0.png"),
		texture("human_survivor_1.png"),
		texture("human_survivor_2.png"),
		texture("human_survivor_3.png"),
		texture("human_survivor_4.png"),
		texture("human_survivor_5.png"),
		texture("human_survivor_6.png"),
		texture("human_survivor_7.png"),
		texture("human_survivor_8.png"),
		texture("human_survivor_9.png"),
		texture("human_survivor_10.png"),
		texture("human_survivor_11.png"),
		texture("human_survivor_12.png"),
		texture("human_survivor_13.png"),
		texture("human_survivor_14.png"),
		texture("human_survivor_15.png"),
		texture("human_survivor_16.png"),
		texture("human_survivor_17.png"),
		texture("human_survivor_18.png"),
		texture("human_survivor_19.png"),
		texture("human_survivor_20.png"),
		texture("human_survivor_21.png"),
		texture("human_survivor_22.png"),
		texture("human_survivor_23.png")
	};

	public HumanNpcRenderer(EntityRendererProvider.Context context) {
		// Both model arguments bake the same layer, ModelLayers.f_171162_, and 0.5F is the shadow
		// radius.
		super(
			context,
			new HumanNpcModel(
				context.m_174023_(ModelLayers.f_171162_),
				context.m_174023_(ModelLayers.f_171162_))
			, 0.5F
		);
		m_115326_(new ItemInHandLayer<>(this, context.m_234598_()));
		m_115326_(new HumanoidArmorLayer<>(
			this,
			new HumanoidModel<>(context.m_174023_(ModelLayers.f_171164_)),
			new HumanoidModel<>(context.m_174023_(ModelLayers.f_171165_)),
			context.m_266367_()
		));
	}

	@Override
	public void m_7392_(HumanNpcEntity entity, float yaw, float partialTicks, PoseStack poseStack,
					   MultiBufferSource buffers, int packedLight) {
		// The body renders first, and the badge and speech are layered on afterwards.
		super.m_7392_(entity, yaw, partialTicks, poseStack, buffers, packedLight);
		renderFactionBadge(entity, poseStack, buffers, packedLight);
		if (entity.hasActiveSpeech()) {
			renderSpeechBubble(entity, entity.speechComponent(), poseStack, buffers, packedLight);
		}
	}

	/**
	 * Draws the NPC's active speech above its head as up to three nameplate-style lines, within the
	 * configured render distance.
	 */
	private void renderSpeechBubble(HumanNpcEntity entity, Component speech, PoseStack poseStack,
						MultiBufferSource buffers, int packedLight) {
		double configuredDistance = ApocalypseConfig.VALUES.humanSpeechRenderDistance.get();
		// A configured distance of 0 or less turns speech off. Otherwise the value from m_114471_
		// is compared against the square of the setting, so 16 blocks gives 256.
		if (configuredDistance <= 0.0D
			|| this.f_114476_.m_114471_(entity) > configuredDistance * configuredDistance) {
			return;
		}
		poseStack.m_85836_();
		// Speech sits 0.58 above the value from m_278726_, higher than the badge's 0.28. Its 0.025
		// scale also draws text about 19% larger than the badge's 0.021.
		poseStack.m_252880_(0.0F, entity.m_278726_() + 0.58F, 0.0F);
		poseStack.m_252781_(this.f_114476_.m_253208_());
		poseStack.m_85841_(-0.025F, -0.025F, 0.025F);
		Matrix4f pose = poseStack.m_85850_().m_252922_();
		Font font = this.m_114481_();
		// Text wraps at 180 font units.
		List<FormattedCharSequence> lines = font.m_92923_(speech, 180);
		float background = Minecraft.m_91087_().f_91066_.m_92141_(0.35F);
		// The float obtained with 0.35 becomes the alpha byte: 0.35 gives (int)89.25 = 89, so the
		// color is 0x59000000.
		int backgroundColor = (int) (background * 255.0F) << 24;
		// Wrapped lines beyond the third are dropped.
		int visibleLines = Math.min(3, lines.size());
		for (int i = 0; i < visibleLines; i++) {
			FormattedCharSequence line = lines.get(i);
			// Subtracting half the line width centers each line on the head.
			float x = -font.m_92724_(line) / 2.0F;
			// The last visible line always lands at offset 0 and earlier lines at steps of -10.
			// With three lines the offsets are -20, -10 and 0, so the bottom line stays at the
			// same height whatever the line count.
			float y = (float) (i - visibleLines + 1) * 10.0F;
			font.m_272191_(line, x, y, 0xFFFFFFFF, false, pose, buffers,
				Font.DisplayMode.NORMAL, backgroundColor, packedLight);
		}
		poseStack.m_85849_();
	}

	private void renderFactionBadge(HumanNpcEntity entity, PoseStack poseStack, MultiBufferSource buffers, int packedLight) {
		// 48 squared is 2304. Beyond that distance no badge is drawn.
		if (this.f_114476_.m_114471_(entity) > 48.0D * 48.0D) return;
		ResourceLocation factionId = ResourceLocation.m_135820_(entity.factionId());
		// A null parse result falls back to the "independent" color and shows the raw faction id
		// as text.
		String faction = factionId == null ? "independent" : factionId.m_135815_();
		// Only ids in the zombieapocalypse namespace build the "faction.zombieapocalypse.<path>"
		// key. Other ids show their full text.
		Component factionName = factionId != null && "zombieapocalypse".equals(factionId.m_135827_())
			? Component.m_237115_("faction.zombieapocalypse." + faction)
			: Component.m_237113_(factionId == null ? entity.factionId() : factionId.toString());
		// Locale.ROOT keeps the lowercasing of the role's enum name independent of the player's
		// locale.
		Component role = Component.m_237115_("role.zombieapocalypse." + entity.squadRole().name().toLowerCase(Locale.ROOT));
		// The label reads "[faction] • role".
		Component label = Component.m_237119_().m_130946_("[").m_7220_(factionName).m_130946_("] \u2022 ").m_7220_(role);
		poseStack.m_85836_();
		poseStack.m_252880_(0.0F, entity.m_278726_() + 0.28F, 0.0F);
		poseStack.m_252781_(this.f_114476_.m_253208_());
		poseStack.m_85841_(-0.021F, -0.021F, 0.021F);
		Matrix4f pose = poseStack.m_85850_().m_252922_();
		Font font = this.m_114481_();
		// The color matches only on the path, so "othermod:military" also gets the military blue.
		// Unknown paths get light gray.
		int color = switch (faction) {
			case "community" -> 0xFF7FE38C;
			case "military" -> 0xFF7FC8FF;
			case "raiders" -> 0xFFFF6B6B;
			case "bandits" -> 0xFFFFA05C;
			case "independent" -> 0xFFFFD977;
			default -> 0xFFE2E2E2;
		};
		float x = -font.m_92852_(label) / 2.0F;
		float background = Minecraft.m_91087_().f_91066_.m_92141_(0.25F);
		font.m_272077_(label, x, 0.0F, color, false, pose, buffers,
			Font.DisplayMode.NORMAL, (int) (background * 255.0F) << 24, packedLight);
		poseStack.m_85849_();
	}

	@Override
	public ResourceLocation m_5478_(HumanNpcEntity entity) {
		// Out-of-range variants are pinned to the ends, so 30 gives 23 and -2 gives 0. The armored
		// renderer wraps instead.
		int variant = Math.max(0, Math.min(TEXTURES.length - 1, entity.appearanceVariant()));
		return TaczVoxelGoreClientBridge.resolve(entity, TEXTURES[variant], this.m_7200_());
	}

	private static ResourceLocation texture(String file) {
		return ResourceLocation.fromNamespaceAndPath("zombieapocalypse", "textures/entity/" + file);
	}
}
