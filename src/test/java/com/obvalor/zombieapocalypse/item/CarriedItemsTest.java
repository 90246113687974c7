/*
 * Starts a fresh server for each test and drives item uses, attacks and sneaking through its
 * console. Results are read back from the player's hands, FieldIntelligenceJournalData and item
 * damage values. run captures what a console line prints, so the tests match translation keys and
 * results in that output. tick advances the server a given number of times.
 */
package com.obvalor.zombieapocalypse.item;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.obvalor.zombieapocalypse.StandInWorld;
import com.obvalor.zombieapocalypse.core.ModItems;
import com.obvalor.zombieapocalypse.entity.WalkerEntity;

import java.nio.file.Path;

import net.minecraft.server.Main;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Items the player carries from one use to the next: their tags, wear and cooldowns, and what sneaking changes. */
class CarriedItemsTest {
    @TempDir
    Path dir;
    private Main main;
    private ServerLevel level;
    private ServerPlayer player;

    @BeforeEach
    void start() throws Exception {
        main = Main.start("--dir=" + dir);
        level = main.server().m_129783_();
        player = main.player();
    }

    @AfterEach
    void stop() {
        main.stop();
    }

    @Test
    void theRadioReportsInDetailWhileSneakingAndTheCarriedJournalRecordsItsContacts() {
        main.console("/apocalypse horde create 30");
        // The journal is used before the radio so that it is among the player's items when the
        // contacts are recorded.
        main.console("use zombieapocalypse:intelligence_journal");

        assertTrue(run("use zombieapocalypse:emergency_radio").contains("radio.quick_contact"));
        // An immediate second use must print the cooldown pass; 160 ticks then pass before the
        // sneaking use.
        assertTrue(run("use zombieapocalypse:emergency_radio").contains("PASS (on cooldown)"));
        tick(160);
        main.console("sneak");
        assertTrue(run("use zombieapocalypse:emergency_radio").contains("radio.contact_profile"));

        FieldIntelligenceJournalData.JournalSummary journal = FieldIntelligenceJournalData.summary(player, FieldIntelligenceJournalData.findJournal(player));
        // Two radio reports reached the journal: one unique contact, with TrackSamples at 2.
        assertEquals(1, journal.uniqueContacts());
        assertEquals(2, journal.latestContact().m_128451_("TrackSamples"));
    }

    @Test
    void aSneakingJournalCyclesItsMarkerAndPlacesIt() {
        main.console("sneak");
        assertTrue(run("use zombieapocalypse:intelligence_journal").contains("journal.mode_changed"));
        tick(10);

        // The coordinates given to use, 4 63 4, must appear in the marker_added message for the
        // evac marker.
        assertTrue(run("use zombieapocalypse:intelligence_journal 4 63 4").contains("journal.marker_added[message.zombieapocalypse.journal.marker.evac, 4, 63, 4]"));
        assertEquals(1, FieldIntelligenceJournalData.summary(player, player.m_21205_()).markers());
    }

    @Test
    void theOffhandTakesATaggedStackThatALaterUseFindsAgain() {
        main.console("use zombieapocalypse:bandage");
        // The stack carries Owner and Pages, but the later use names only Owner. assertSame still
        // expects this very stack in the main hand, with the bandage moved to the offhand.
        main.console("offhand zombieapocalypse:intelligence_journal{Owner:\"Survivor\", Pages:[1, 2]}");
        ItemStack journal = player.m_21206_();
        assertEquals("Survivor", journal.m_41783_().m_128461_("Owner"));

        main.console("use zombieapocalypse:intelligence_journal{Owner:\"Survivor\"}");

        assertSame(journal, player.m_21205_());
        assertTrue(player.m_21206_().m_150930_(ModItems.BANDAGE.get()));
    }

    @Test
    void aMeleeWeaponWearsFromOneHitToTheNext() {
        main.console("use zombieapocalypse:walker_spawn_egg 2 63 0");
        main.console("attack zombieapocalypse:sledgehammer");
        tick(20);
        main.console("use zombieapocalypse:bandage");

        main.console("attack zombieapocalypse:sledgehammer");

        assertTrue(player.m_21205_().m_150930_(ModItems.SLEDGEHAMMER.get()));
        // After two hits separated by 20 ticks and a bandage use, the sledgehammer's m_41773_ must
        // read 2.
        assertEquals(2, player.m_21205_().m_41773_());
    }

    @Test
    void wornArmourWearsWhenHitButNotWhenBleedingAndTheKitRepairsIt() {
        ItemStack chest = new ItemStack(ModItems.SURVIVOR_CHESTPLATE.get());
        // Half of m_41776_, so a maximum of 100 gives worn 50, which leaves room for wear both to
        // rise and to fall.
        int worn = chest.m_41776_() / 2;
        chest.m_41721_(worn);
        player.m_8061_(EquipmentSlot.CHEST, chest);
        main.console("use zombieapocalypse:walker_spawn_egg 2 63 0");
        WalkerEntity walker = level.m_45976_(WalkerEntity.class, new AABB(-4, 60, -4, 6, 70, 4)).get(0);

        player.m_6469_(player.m_269291_().m_269264_(), 8.0F);
        assertEquals(worn, chest.m_41773_());
        // f_19802_ is zeroed between the two hits. The walker's hit, also 8.0, must add exactly 2
        // to the wear.
        player.f_19802_ = 0;
        player.m_6469_(player.m_269291_().m_269333_(walker), 8.0F);
        assertEquals(worn + 2, chest.m_41773_());

        main.console("use zombieapocalypse:armor_repair_kit");
        // The kit must bring wear below worn, not just undo the walker's 2.
        assertTrue(chest.m_41773_() < worn);
    }

    private String run(String line) {
        return StandInWorld.printed(() -> main.console(line));
    }

    private void tick(int ticks) {
        for (int i = 0; i < ticks; i++) main.tick();
    }
}
