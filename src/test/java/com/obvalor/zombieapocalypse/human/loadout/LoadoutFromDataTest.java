/*
 * Spawns a military NPC through the server console and checks that its held gun, stowed melee
 * weapon, ammo reserve, inventory and helmet match the shipped military files. It then runs the
 * loadout apply command and checks that the raiders' weapons replace them. Each test gets its own
 * server in a temporary directory, started before the test and stopped after it.
 */
package com.obvalor.zombieapocalypse.human.loadout;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.obvalor.zombieapocalypse.human.HumanNpcEntity;
import com.obvalor.zombieapocalypse.human.NpcScene;
import com.obvalor.zombieapocalypse.integration.tacz.npc.TaczNpcWeaponBridge;

import java.nio.file.Path;

import net.minecraft.server.Main;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.ForgeRegistries;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** A spawned NPC carries its faction's loadout and equipment from the shipped data; `loadout apply` swaps it for another. */
class LoadoutFromDataTest {
    @TempDir
    Path dir;
    private Main main;

    @BeforeEach
    void start() {
        main = NpcScene.start(dir);
    }

    @AfterEach
    void stop() {
        main.stop();
    }

    private static String id(ItemStack stack) {
        // Empty stacks compare as "empty"; any other stack compares by its item's registry name.
        return stack.m_41619_() ? "empty" : String.valueOf(ForgeRegistries.ITEMS.getKey(stack.m_41720_()));
    }

    @Test
    void theFactionsDataDecidesWhatAnNpcCarries() {
        NpcScene.console(main, "/apocalypse npc spawnfaction \"zombieapocalypse:military\"");
        HumanNpcEntity npc = null;
        // Keeps the last HumanNpcEntity found; the spawn command above is the only one in the
        // scene.
        for (Entity entity : main.server().m_129783_().m_8583_()) {
            if (entity instanceof HumanNpcEntity found) npc = found;
        }
        assertEquals("zombieapocalypse:military", npc.factionId());
        assertEquals("zombieapocalypse:military", npc.loadoutId());
        // human_loadouts/military.json (a rifle for the spawned scavenger) and human_equipment/military.json
        assertEquals("tacz:m4a1", TaczNpcWeaponBridge.bridge().gunId(npc.m_21205_()));
        assertEquals("zombieapocalypse:field_machete", id(npc.survivorInventory().stowedWeapon()));
        // 90 rounds in reserve from the military loadout.
        assertEquals(90, HumanLoadoutManager.ammoReserveCount(npc));
        assertTrue(npc.inventorySummary().contains("bandage"), npc.inventorySummary());
        assertEquals("zombieapocalypse:military_helmet", id(npc.m_6844_(EquipmentSlot.HEAD)));

        // The command names no entity, yet the checks below look at the same npc, the only one
        // spawned.
        String applied = NpcScene.console(main, "/apocalypse npc loadout apply \"zombieapocalypse:raiders\"");
        assertTrue(applied.startsWith("Applied zombieapocalypse:raiders"), applied);
        // After apply the main hand holds a melee item, so id() is used instead of the gun bridge.
        assertEquals("zombieapocalypse:steel_pipe", id(npc.m_21205_()));
        assertEquals("zombieapocalypse:kukri", id(npc.survivorInventory().stowedWeapon()));
    }
}
