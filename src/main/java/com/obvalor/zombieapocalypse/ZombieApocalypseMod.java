/*
 * Sets up the mod when it loads. The constructor bootstraps the game rules and registers each
 * deferred registry on the mod event bus. It then adds a common-setup listener to the mod bus and
 * a login listener to the global Forge bus, and registers a server config and a client config.
 * Network registration and integration setup are not done here; they run later, inside the work
 * queued from commonSetup.
 */
package com.obvalor.zombieapocalypse;

import com.obvalor.zombieapocalypse.config.ApocalypseConfig;
import com.obvalor.zombieapocalypse.config.HudClientConfig;
import com.obvalor.zombieapocalypse.core.ApocalypseGameRules;
import com.obvalor.zombieapocalypse.core.ModBlockEntities;
import com.obvalor.zombieapocalypse.core.ModBlocks;
import com.obvalor.zombieapocalypse.core.ModCreativeTabs;
import com.obvalor.zombieapocalypse.core.ModEffects;
import com.obvalor.zombieapocalypse.core.ModEntities;
import com.obvalor.zombieapocalypse.core.ModItems;
import com.obvalor.zombieapocalypse.core.ModLootModifiers;
import com.obvalor.zombieapocalypse.core.ModSounds;
import com.obvalor.zombieapocalypse.integration.IntegrationManager;
import com.obvalor.zombieapocalypse.integration.patchouli.SurvivalGuideLoginEvents;
import com.obvalor.zombieapocalypse.network.ModNetwork;
import com.mojang.logging.LogUtils;

import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

import org.slf4j.Logger;

@Mod(ZombieApocalypseMod.MOD_ID)
public final class ZombieApocalypseMod {
    public static final String MOD_ID = "zombieapocalypse";
    public static final String VERSION = "0.10.1";
    public static final Logger LOGGER = LogUtils.getLogger();

    public ZombieApocalypseMod() {
        // Every registry below attaches to this mod-specific bus, not to the global
        // MinecraftForge.EVENT_BUS.
        final IEventBus modBus = FMLJavaModLoadingContext.get().getModEventBus();
        ApocalypseGameRules.bootstrap();
        ModBlocks.BLOCKS.register(modBus);
        ModBlockEntities.BLOCK_ENTITIES.register(modBus);
        ModEntities.ENTITY_TYPES.register(modBus);
        ModEffects.MOB_EFFECTS.register(modBus);
        ModItems.ITEMS.register(modBus);
        ModSounds.SOUND_EVENTS.register(modBus);
        ModCreativeTabs.TABS.register(modBus);
        ModLootModifiers.SERIALIZERS.register(modBus);
        // The method reference binds this instance, so commonSetup runs once the loader fires
        // FMLCommonSetupEvent.
        modBus.addListener(this::commonSetup);
        // Login is a game event, so this listener goes on the global Forge bus rather than on
        // modBus.
        MinecraftForge.EVENT_BUS.addListener(SurvivalGuideLoginEvents::onLogin);

        // Server-type config: ApocalypseConfig.VALUES is read by the server-side progression code,
        // such as ApocalypseManager.
        ModLoadingContext.get().registerConfig(ModConfig.Type.SERVER, ApocalypseConfig.SPEC, "zombieapocalypse-server.toml");
        ModLoadingContext.get().registerConfig(ModConfig.Type.CLIENT, HudClientConfig.SPEC, "zombieapocalypse-client.toml");

        LOGGER.info("Zombie Apocalypse v{} initialized; server systems wait for a loaded world", VERSION);
    }

    private void commonSetup(FMLCommonSetupEvent event) {
        // enqueueWork defers the task so it runs on the main thread after the parallel setup
        // phase, which keeps these two calls in order and off the worker threads.
        event.enqueueWork(() -> {
            ModNetwork.register();
            IntegrationManager.initialize();
        });
    }
}
