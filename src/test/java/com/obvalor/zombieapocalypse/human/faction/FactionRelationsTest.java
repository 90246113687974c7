/*
 * Exercises faction relations, the player reputation bands and saved reputation without ticking a
 * world. load() parses JSON strings and passes them straight to HumanFactionManager.apply without
 * going through a resource manager. The manager is emptied after each test so factions do not leak
 * between tests. The reputation tests build a MinecraftServer over a temporary directory and move
 * the level's game time to follow a murder penalty and the wariness that comes after it.
 */
package com.obvalor.zombieapocalypse.human.faction;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.nio.file.Path;
import java.util.Map;
import java.util.UUID;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FactionRelationsTest {
    private static final ResourceLocation RAIDERS = ResourceLocation.fromNamespaceAndPath("zombieapocalypse", "raiders");
    private static final ResourceLocation TRADERS = ResourceLocation.fromNamespaceAndPath("zombieapocalypse", "traders");
    private static final ResourceLocation BROKEN = ResourceLocation.fromNamespaceAndPath("zombieapocalypse", "broken");
    private static final UUID PLAYER = UUID.fromString("00000000-0000-0000-0000-00000000beef");

    @TempDir
    Path dir;

    /**
     * Each call applies one full set of files; unload relies on this by passing an empty map.
     */
    private static void load(Map<ResourceLocation, String> files) {
        Map<ResourceLocation, JsonElement> prepared = new java.util.HashMap<>();
        files.forEach((id, json) -> prepared.put(id, JsonParser.parseString(json)));
        HumanFactionManager.INSTANCE.apply(prepared, null, null);
    }

    @AfterEach
    void unload() {
        load(Map.of());
    }

    @Test
    void dataPackRelationsDecideHowFactionsMeet() {
        // The traders key is mixed case and the value is padded with spaces, yet HOSTILE is
        // expected, so both are matched without regard to case or surrounding spaces; the raiders'
        // hostile entry for themselves is overridden by ALLIED below.
        load(Map.of(
                RAIDERS, "{\"relations\": {\"Zombieapocalypse:Traders\": \" hostile \", \"zombieapocalypse:raiders\": \"hostile\"}}",
                TRADERS, "{\"default_player_reputation\": 30}"));

        assertEquals(FactionRelation.HOSTILE, HumanFactionManager.relation(RAIDERS, TRADERS));
        assertEquals(FactionRelation.ALLIED, HumanFactionManager.relation(RAIDERS, RAIDERS));
        // Traders list no relations, so the reverse direction stays NEUTRAL: a relation applies
        // only in the direction of the file that declares it.
        assertEquals(FactionRelation.NEUTRAL, HumanFactionManager.relation(TRADERS, RAIDERS));
    }

    @Test
    void aBadFactionFileIsRejectedAlone() {
        // BROKEN's file is rejected while RAIDERS still loads, so one bad file does not take the
        // others with it.
        load(Map.of(
                RAIDERS, "{\"engagement_range\": 40}",
                BROKEN, "{\"kill_penalty\": 5, \"relations\": {\"zombieapocalypse:raiders\": \"hostile\"}}"));

        assertNotNull(HumanFactionManager.get(RAIDERS));
        assertNull(HumanFactionManager.get(BROKEN));
        // A faction that failed to load falls back to NEUTRAL, and its hostile entry has no
        // effect.
        assertEquals(FactionRelation.NEUTRAL, HumanFactionManager.relation(BROKEN, RAIDERS));
    }

    @Test
    void reputationBandsMapToSymmetricRelations() {
        // The bands mirror each other: 25 and -25 are the first values outside neutral on each
        // side, and 60 and -60 reach the outer bands.
        assertEquals(FactionRelation.ALLIED, HumanFactionService.playerRelation(60));
        assertEquals(FactionRelation.FRIENDLY, HumanFactionService.playerRelation(25));
        assertEquals(FactionRelation.NEUTRAL, HumanFactionService.playerRelation(24));
        assertEquals(FactionRelation.NEUTRAL, HumanFactionService.playerRelation(-24));
        assertEquals(FactionRelation.SUSPICIOUS, HumanFactionService.playerRelation(-25));
        assertEquals(FactionRelation.HOSTILE, HumanFactionService.playerRelation(-60));
    }

    @Test
    void reputationStartsAtTheFactionDefaultAndStaysWithinBounds() {
        load(Map.of(TRADERS, "{\"default_player_reputation\": 30}"));
        HumanReputationSavedData reputation = HumanReputationSavedData.get(new MinecraftServer(dir, 0L));

        // With no adjustment yet, the faction default of 30 is returned.
        assertEquals(30, reputation.get(PLAYER, TRADERS));
        // adjust returns the new clamped value: 30 + 500 is held at 100, then 100 - 500 is held at
        // -100.
        assertEquals(100, reputation.adjust(PLAYER, TRADERS, 500));
        assertEquals(-100, reputation.adjust(PLAYER, TRADERS, -500));
    }

    @Test
    void aMurderIsForgivenAfterFourHundredHoursButLeavesWariness() {
        load(Map.of(TRADERS, "{\"default_player_reputation\": 30}"));
        MinecraftServer server = new MinecraftServer(dir, 0L);
        ServerLevel level = server.m_129783_();
        level.setGameTime(10_000L);
        HumanReputationSavedData reputation = HumanReputationSavedData.get(server);

        // The murder returns 29, one below the default of 30.
        assertEquals(29, reputation.recordMurder(PLAYER, TRADERS, 0));
        // 29 - 80 = -51, the value expected before forgiveness.
        reputation.adjust(PLAYER, TRADERS, -80);

        // One tick short of 480,000 ticks after the murder, the penalty stands at -51 and the
        // player is not yet wary.
        level.setGameTime(10_000L + 479_999L);
        // The saved data is fetched again after each time change instead of reusing the earlier
        // instance.
        reputation = HumanReputationSavedData.get(server);
        assertEquals(-51, reputation.get(PLAYER, TRADERS));
        assertFalse(reputation.isWary(PLAYER, TRADERS));

        // At exactly 480,000 ticks both the murder and the later -80 are undone, back to the
        // default of 30, and wariness starts.
        level.setGameTime(10_000L + 480_000L);
        reputation = HumanReputationSavedData.get(server);
        assertEquals(30, reputation.get(PLAYER, TRADERS));
        assertTrue(reputation.isWary(PLAYER, TRADERS));

        // At 720,000 ticks, 240,000 after forgiveness, wariness has ended.
        level.setGameTime(10_000L + 720_000L);
        reputation = HumanReputationSavedData.get(server);
        assertFalse(reputation.isWary(PLAYER, TRADERS));
    }
}
