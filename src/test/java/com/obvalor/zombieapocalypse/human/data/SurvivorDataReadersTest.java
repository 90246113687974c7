/*
 * Checks four data readers (factions, loadouts, equipment and encounters) against the shipped
 * files under the classpath "data" root, then against one malformed file each. Each reader is a
 * singleton INSTANCE that is reloaded in place and queried through static methods, so every test
 * reloads whatever it reads before asserting. Shipped data must load with "rejected=0" in the
 * diagnostics. A malformed file must be missing from lookups, and its reason must appear in the
 * diagnostics text. The encounter test reloads factions and loadouts before encounters and then
 * runs the content validator over the result.
 */
package com.obvalor.zombieapocalypse.human.data;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.obvalor.zombieapocalypse.StandInWorld;
import com.obvalor.zombieapocalypse.human.encounter.HumanEncounterDefinitionManager;
import com.obvalor.zombieapocalypse.human.equipment.HumanEquipmentManager;
import com.obvalor.zombieapocalypse.human.faction.FactionRelation;
import com.obvalor.zombieapocalypse.human.faction.HumanFactionManager;
import com.obvalor.zombieapocalypse.human.loadout.HumanLoadoutDefinition;
import com.obvalor.zombieapocalypse.human.loadout.HumanLoadoutItemSpec;
import com.obvalor.zombieapocalypse.human.loadout.HumanLoadoutManager;
import com.obvalor.zombieapocalypse.human.squad.SquadRole;
import com.obvalor.zombieapocalypse.item.MeleeWeaponItem;

import java.util.List;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraftforge.registries.ForgeRegistries;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Each survivor data reader over the shipped files, and over one malformed file it rejects. */
class SurvivorDataReadersTest {
    /**
     * Shared by every shipped-data test.
     */
    private static final ResourceManager SHIPPED = ResourceManager.classpath("data");
    /**
     * The five faction ids that the shipped factions, loadouts and equipment must each cover.
     */
    private static final List<String> FACTIONS = List.of("independent", "community", "military", "raiders", "bandits");

    @BeforeAll
    static void registries() {
        // Runs once before all tests, before the registry lookups used by the loadout checks.
        StandInWorld.loadMod();
    }

    private static ResourceLocation id(String path) {
        return ResourceLocation.fromNamespaceAndPath("zombieapocalypse", path);
    }

    @Test
    void shippedFactionsLoadWithTheirRelations() {
        HumanFactionManager.INSTANCE.reload(SHIPPED);
        // The faction id is the failure message, so a missing faction is named.
        for (String faction : FACTIONS) assertNotNull(HumanFactionManager.get(id(faction)), faction);
        assertEquals(FactionRelation.HOSTILE, HumanFactionManager.relation(id("independent"), id("raiders")));
        // -40 is the raiders' shipped default standing.
        assertEquals(-40, HumanFactionManager.defaultPlayerReputation(id("raiders")));
        // The full diagnostics text is the failure message, so any rejection reason shows up in
        // the report.
        assertTrue(HumanFactionManager.diagnostics().contains("rejected=0"), HumanFactionManager.diagnostics());
    }

    @Test
    void factionOutOfRangeIsRejected() {
        // 500 is above the 4.0..96.0 range, so the whole file is dropped.
        HumanFactionManager.INSTANCE.reload(OneFileResources.of("human_factions", "far_sighted", "{\"engagement_range\": 500}"));
        assertNull(HumanFactionManager.get(id("far_sighted")));
        assertTrue(HumanFactionManager.diagnostics().contains("engagement_range outside 4.0..96.0"), HumanFactionManager.diagnostics());
    }

    @Test
    void shippedLoadoutsArmEveryFactionAndRoleWithAGunOrMelee() {
        HumanLoadoutManager.INSTANCE.reload(SHIPPED);
        for (String faction : FACTIONS) {
            for (SquadRole role : SquadRole.values()) {
                // Every faction needs a loadout for every SquadRole; the faction is passed as its
                // full id string.
                assertTrue(HumanLoadoutManager.hasMatch("zombieapocalypse:" + faction, role), faction + " " + role);
            }
        }
        for (HumanLoadoutDefinition loadout : HumanLoadoutManager.definitions()) {
            // A gun comes with its rounds in reserve and melee as the secondary.
            boolean gun = loadout.primary().kind() == HumanLoadoutItemSpec.Kind.TACZ_GUN;
            // The melee item is the secondary in a gun loadout and the primary otherwise.
            HumanLoadoutItemSpec melee = gun ? loadout.secondary() : loadout.primary();
            assertInstanceOf(MeleeWeaponItem.class, ForgeRegistries.ITEMS.getValue(melee.id()), loadout.id().toString());
            // Comparing two booleans checks both ways: a gun loadout must hold TACZ ammo in
            // reserve, and a melee loadout must not.
            assertEquals(gun, loadout.reserve().stream().anyMatch(spec -> spec.kind() == HumanLoadoutItemSpec.Kind.TACZ_AMMO), loadout.id().toString());
        }
        assertTrue(HumanLoadoutManager.diagnostics().contains("rejected=0"), HumanLoadoutManager.diagnostics());
    }

    @Test
    void loadoutWithUnknownItemIsRejected() {
        // The primary names a registry id that does not exist, so the loadout is rejected.
        HumanLoadoutManager.INSTANCE.reload(OneFileResources.of("human_loadouts", "ghost",
                "{\"faction\": \"zombieapocalypse:raiders\", \"primary\": {\"type\": \"item\", \"id\": \"zombieapocalypse:no_such_item\"}}"));
        assertNull(HumanLoadoutManager.get(id("ghost")));
        assertTrue(HumanLoadoutManager.diagnostics().contains("unknown registry item 'zombieapocalypse:no_such_item'"), HumanLoadoutManager.diagnostics());
    }

    @Test
    void shippedEquipmentDressesEveryFaction() {
        HumanEquipmentManager.INSTANCE.reload(SHIPPED);
        for (String faction : FACTIONS) assertTrue(HumanEquipmentManager.ids().contains(id(faction)), faction);
        assertTrue(HumanEquipmentManager.diagnostics().contains("rejected=0"), HumanEquipmentManager.diagnostics());
    }

    @Test
    void equipmentInTheWrongSlotIsRejected() {
        // A chestplate id placed in the head slot.
        HumanEquipmentManager.INSTANCE.reload(OneFileResources.of("human_equipment", "backwards",
                "{\"equipment\": {\"head\": {\"id\": \"zombieapocalypse:survivor_chestplate\"}}}"));
        // An empty ids() shows that the only file was rejected.
        assertTrue(HumanEquipmentManager.ids().isEmpty());
        assertTrue(HumanEquipmentManager.diagnostics().contains("head item 'zombieapocalypse:survivor_chestplate' does not belong in head"),
                HumanEquipmentManager.diagnostics());
    }

    @Test
    void shippedEncountersLoadAndCrossCheckCleanly() {
        HumanFactionManager.INSTANCE.reload(SHIPPED);
        HumanLoadoutManager.INSTANCE.reload(SHIPPED);
        HumanEncounterDefinitionManager.INSTANCE.reload(SHIPPED);
        for (String encounter : List.of("lone_survivor", "survivor_pair", "community_patrol", "military_patrol", "raider_patrol", "raider_ambush", "bandit_gang")) {
            assertNotNull(HumanEncounterDefinitionManager.resolve(encounter), encounter);
        }
        // The trailing "generation=" ties rejected=0 to the text just before that field.
        assertTrue(HumanEncounterDefinitionManager.diagnostics().contains("rejected=0 generation="), HumanEncounterDefinitionManager.diagnostics());
        assertTrue(HumanEncounterDefinitionManager.diagnostics().contains("fallback=false"), HumanEncounterDefinitionManager.diagnostics());
        // The check across readers must report no issues.
        assertEquals(List.of(), HumanContentDiagnostics.validate().issues());
    }

    @Test
    void squadEncounterNotLedByALeaderIsRejected() {
        // Leader is listed but sits at roles[1]; the rule depends on its position, not on its
        // presence.
        HumanEncounterDefinitionManager.INSTANCE.reload(OneFileResources.of("human_encounters", "leaderless",
                "{\"faction\": \"zombieapocalypse:raiders\", \"members\": {\"min\": 2, \"max\": 3}, \"roles\": [\"rifleman\", \"leader\"]}"));
        assertNull(HumanEncounterDefinitionManager.resolve("leaderless"));
        assertTrue(HumanEncounterDefinitionManager.diagnostics().contains("roles[0] must be leader for squad encounter role templates"),
                HumanEncounterDefinitionManager.diagnostics());
    }
}
