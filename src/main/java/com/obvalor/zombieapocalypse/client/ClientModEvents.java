/*
 * Wires up the mod's client side on the client-only mod event bus. Client setup registers the
 * config screen factory and gives three plant blocks one shared render type. The other handlers
 * register model layer definitions, a renderer for each listed entity type, the HUD overlay and a
 * resource reload listener. Renderers that bake a model LAYER_LOCATION, such as BruteRenderer and
 * ArmoredInfectedRenderer, rely on the matching definition registered in registerLayers.
 */
package com.obvalor.zombieapocalypse.client;

import com.obvalor.zombieapocalypse.client.config.ZombieConfigHubScreen;
import com.obvalor.zombieapocalypse.client.model.ArmoredInfectedModel;
import com.obvalor.zombieapocalypse.client.model.BruteModel;
import com.obvalor.zombieapocalypse.client.model.EquipmentMeshLibrary;
import com.obvalor.zombieapocalypse.client.model.LurkerModel;
import com.obvalor.zombieapocalypse.client.model.RefinedAnimationPlayer;
import com.obvalor.zombieapocalypse.client.model.RunnerModel;
import com.obvalor.zombieapocalypse.client.model.ScreamerModel;
import com.obvalor.zombieapocalypse.client.model.TrackerModel;
import com.obvalor.zombieapocalypse.client.model.WalkerModel;
import com.obvalor.zombieapocalypse.core.ModBlocks;
import com.obvalor.zombieapocalypse.core.ModEntities;

import net.minecraft.client.renderer.ItemBlockRenderTypes;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.ThrownItemRenderer;
import net.minecraft.server.packs.resources.ResourceManagerReloadListener;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.ConfigScreenHandler;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.client.event.RegisterClientReloadListenersEvent;
import net.minecraftforge.client.event.RegisterGuiOverlaysEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;

/**
 * Dist.CLIENT keeps this class off dedicated servers. Login and logout handling lives in a
 * separate FORGE-bus class.
 */
@Mod.EventBusSubscriber(modid = "zombieapocalypse", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class ClientModEvents {
	private ClientModEvents() {
	}

	@SubscribeEvent
	public static void clientSetup(FMLClientSetupEvent event) {
		// enqueueWork defers the body to the main thread, because Forge may dispatch setup events
		// in parallel with other mods.
		event.enqueueWork(() -> {
			// The factory receives the game and the parent screen, so ZombieConfigHubScreen's
			// constructor must accept that pair.
			ModLoadingContext.get().registerExtensionPoint(
				ConfigScreenHandler.ConfigScreenFactory.class,
				() -> new ConfigScreenHandler.ConfigScreenFactory(ZombieConfigHubScreen::new)
			);
			// All three plant blocks get the same render type. A new plant block with the same
			// look needs its own line here.
			ItemBlockRenderTypes.setRenderLayer(ModBlocks.COTTON_CROP.get(), RenderType.m_110463_());
			ItemBlockRenderTypes.setRenderLayer(ModBlocks.WILD_COTTON.get(), RenderType.m_110463_());
			ItemBlockRenderTypes.setRenderLayer(ModBlocks.ALOE_VERA.get(), RenderType.m_110463_());
		});
	}

	@SubscribeEvent
	public static void registerLayers(EntityRenderersEvent.RegisterLayerDefinitions event) {
		event.registerLayerDefinition(ScreamerModel.LAYER_LOCATION, ScreamerModel::createBodyLayer);
		event.registerLayerDefinition(BruteModel.LAYER_LOCATION, BruteModel::createBodyLayer);
		event.registerLayerDefinition(RunnerModel.LAYER_LOCATION, RunnerModel::createBodyLayer);
		event.registerLayerDefinition(WalkerModel.LAYER_LOCATION, WalkerModel::createBodyLayer);
		event.registerLayerDefinition(LurkerModel.LAYER_LOCATION, LurkerModel::createBodyLayer);
		event.registerLayerDefinition(ArmoredInfectedModel.LAYER_LOCATION, ArmoredInfectedModel::createBodyLayer);
		event.registerLayerDefinition(TrackerModel.LAYER_LOCATION, TrackerModel::createBodyLayer);
	}

	@SubscribeEvent
	public static void registerReloadListeners(RegisterClientReloadListenersEvent event) {
		// The cast turns the lambda into a resource-manager reload listener. On each resource
		// reload it drops mesh and animation entries built from the previous resources.
		event.registerReloadListener((ResourceManagerReloadListener) resourceManager -> {
			EquipmentMeshLibrary.clear();
			RefinedAnimationPlayer.clearCache();
		});
	}

	@SubscribeEvent
	public static void registerOverlays(RegisterGuiOverlaysEvent event) {
		// The survival HUD is drawn above every other overlay under the id "survival_status".
		event.registerAboveAll("survival_status", ThreatHudOverlay.OVERLAY);
	}

	@SubscribeEvent
	public static void renderers(EntityRenderersEvent.RegisterRenderers event) {
		event.registerEntityRenderer(ModEntities.HUMAN_NPC.get(), HumanNpcRenderer::new);
		event.registerEntityRenderer(ModEntities.WALKER.get(), WalkerRenderer::new);
		event.registerEntityRenderer(ModEntities.RUNNER.get(), RunnerRenderer::new);
		event.registerEntityRenderer(ModEntities.SCREAMER.get(), ScreamerRenderer::new);
		event.registerEntityRenderer(ModEntities.BRUTE.get(), BruteRenderer::new);
		event.registerEntityRenderer(ModEntities.LURKER.get(), LurkerRenderer::new);
		event.registerEntityRenderer(ModEntities.ARMORED_INFECTED.get(), ArmoredInfectedRenderer::new);
		event.registerEntityRenderer(ModEntities.TRACKER.get(), TrackerRenderer::new);
		// Both thrown projectiles reuse ThrownItemRenderer rather than a custom model.
		event.registerEntityRenderer(ModEntities.NOISE_MAKER_PROJECTILE.get(), ThrownItemRenderer::new);
		event.registerEntityRenderer(ModEntities.SCENT_BAIT_PROJECTILE.get(), ThrownItemRenderer::new);
	}
}
