/*
 * Registers the attribute sets of the mod's eight entity types when EntityAttributeCreationEvent
 * fires on the mod event bus. Each entry pairs a registered type from ModEntities with the
 * finished attributes built from that entity class's own attributes() builder.
 */
package com.obvalor.zombieapocalypse.core;

import com.obvalor.zombieapocalypse.entity.ArmoredInfectedEntity;
import com.obvalor.zombieapocalypse.entity.BruteEntity;
import com.obvalor.zombieapocalypse.entity.LurkerEntity;
import com.obvalor.zombieapocalypse.entity.RunnerEntity;
import com.obvalor.zombieapocalypse.entity.ScreamerEntity;
import com.obvalor.zombieapocalypse.entity.TrackerEntity;
import com.obvalor.zombieapocalypse.entity.WalkerEntity;
import com.obvalor.zombieapocalypse.human.HumanNpcEntity;

import net.minecraftforge.event.entity.EntityAttributeCreationEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

public final class ModEventHandlers {
    private ModEventHandlers() {}

    /**
     * Subscribed on the MOD bus because EntityAttributeCreationEvent is posted there; on the game
     * bus this handler would not run.
     */
    @Mod.EventBusSubscriber(modid = "zombieapocalypse", bus = Mod.EventBusSubscriber.Bus.MOD)
    public static final class Common {
        @SubscribeEvent
        public static void attributes(EntityAttributeCreationEvent event) {
            // Types are resolved through .get(), so this relies on the entity registry entries
            // already existing. Each new entity type needs its own put line.
            event.put(ModEntities.HUMAN_NPC.get(), HumanNpcEntity.attributes().m_22265_());
            event.put(ModEntities.WALKER.get(), WalkerEntity.attributes().m_22265_());
            event.put(ModEntities.RUNNER.get(), RunnerEntity.attributes().m_22265_());
            event.put(ModEntities.SCREAMER.get(), ScreamerEntity.attributes().m_22265_());
            event.put(ModEntities.BRUTE.get(), BruteEntity.attributes().m_22265_());
            event.put(ModEntities.LURKER.get(), LurkerEntity.attributes().m_22265_());
            event.put(ModEntities.ARMORED_INFECTED.get(), ArmoredInfectedEntity.attributes().m_22265_());
            event.put(ModEntities.TRACKER.get(), TrackerEntity.attributes().m_22265_());
        }
    }
}
