/*
 * Starts one server in @BeforeAll and shares it through static fields across every test, so world
 * state and game time carry over between tests. Before each test the player's game mode and
 * position are reset, and infected and thrown entities near spawn are cleared. Tests drive the
 * server with console use and attack lines, then check printed /apocalypse output,
 * LrTacticalIntegration bridge counters, wound data and walkers or screamers found with nearest.
 */
package com.obvalor.zombieapocalypse.integration.standin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.obvalor.zombieapocalypse.StandInWorld;
import com.obvalor.zombieapocalypse.combat.sensory.SensoryWarfareManager;
import com.obvalor.zombieapocalypse.entity.AbstractInfected;
import com.obvalor.zombieapocalypse.entity.ScreamerEntity;
import com.obvalor.zombieapocalypse.entity.WalkerEntity;
import com.obvalor.zombieapocalypse.integration.explosionoverhaul.ExplosionOverhaulIntegration;
import com.obvalor.zombieapocalypse.integration.lrtactical.LrTacticalIntegration;
import com.obvalor.zombieapocalypse.noise.NoiseEvent;
import com.obvalor.zombieapocalypse.wound.PlayerWoundData;
import com.obvalor.zombieapocalypse.wound.WoundManager;

import java.nio.file.Path;

import me.xjqsh.lrtactical.entity.ThrowableItemEntity;
import java.util.Comparator;

import net.minecraft.server.Main;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.AABB;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The LR Tactical, Explosion Overhaul and Patchouli stand-ins, used from the console of the in-process stand-in server. */
class StandInModsTest {
    @TempDir
    static Path dir;
    private static Main main;
    private static ServerLevel level;
    private static ServerPlayer player;

    @BeforeAll
    static void start() throws Exception {
        main = Main.start("--dir=" + dir);
        level = main.server().m_129783_();
        player = main.player();
    }

    @AfterAll
    static void stop() {
        main.stop();
    }

    @BeforeEach
    void survivalAtSpawnLookingSouth() {
        player.setGameMode(false, false);
        player.teleportTo(0.5D, 64.0D, 0.5D);
        player.m_146922_(0.0F);
        player.m_146926_(0.0F);
        // The box spans -64 to 64 on x and z and 0 to 128 on y, covering every spawn point used
        // here (z up to 48). Only infected and thrown items are acted on.
        for (Entity left : level.m_45976_(Entity.class, new AABB(-64, 0, -64, 64, 128, 64))) {
            if (left instanceof AbstractInfected || left instanceof ThrowableItemEntity) left.m_146870_();
        }
        tick(1);
    }

    @Test
    void compatListsTheThreeStandInsPresentAndActive() {
        String out = StandInWorld.printed(() -> main.console("/apocalypse compat"));
        // Version and status text are matched exactly, so any change in a bridge's status wording
        // fails this test.
        assertTrue(out.contains("LRTactical (lrtactical): LOADED | version=0.4.3 | status=api-active,consumable-hook-active,explosive-hooks-active,tactical-hooks-active"), out);
        assertTrue(out.contains("Explosion Overhaul (explosionoverhaul): LOADED | version=1.0.0 | status=IExplosionPower-active"), out);
        assertTrue(out.contains("Patchouli (patchouli): LOADED | version=1.0.0 | status=active=true,api=true,guideItem=true"), out);
    }

    @Test
    void carfakTreatsBleedingWhenItsUseFinishes() {
        // Bleeding starts at 2, and the medical line must show bleeding=2->0 after 80 ticks of
        // use.
        WoundManager.setBleedingForTest(player, 2);
        main.console("use lrtactical:carfak");
        assertTrue(player.isUsingItem());
        tick(80);
        assertEquals(0, PlayerWoundData.read(player).bleedingSeverity());
        assertTrue(StandInWorld.printed(() -> main.console("/apocalypse medical")).contains("last=Survivor/lrtactical:carfak action=first-aid bleeding=2->0"));
    }

    @Test
    void eachConsumableMapsToItsOwnTreatment() {
        // Each row gives the item after lrtactical:, the bleeding set before use, and the required
        // end of medicalSummary. For example, cms starts at 3 and must end bleeding=3->1.
        String[][] cases = {
                {"ai2", "3", "action=hemostatic bleeding=3->0"},
                {"cms", "3", "action=surgical-stabilization bleeding=3->1"},
                {"blood_pack", "2", "action=blood-volume-support:20s bleeding=2->2"},
                {"amoxycillin", "1", "action=antibiotic-no-active-za-infection bleeding=1->1"},
                {"vaseline", "1", "action=native-only bleeding=1->1"}};
        for (String[] c : cases) {
            WoundManager.setBleedingForTest(player, Integer.parseInt(c[1]));
            main.console("use lrtactical:" + c[0]);
            tick(80);
            assertTrue(LrTacticalIntegration.bridge().medicalSummary().endsWith(c[2]), LrTacticalIntegration.bridge().medicalSummary());
        }
        // Clears bleeding, since the player is shared with later tests.
        WoundManager.setBleedingForTest(player, 0);
    }

    @Test
    void meleeWeaponNoiseScalesWithTheWeapon() {
        // The walker is spawned at 0 63 2, two blocks toward positive z from the player, before
        // either attack.
        main.console("use zombieapocalypse:walker_spawn_egg 0 63 2");
        main.console("attack lrtactical:knife");
        assertTrue(StandInWorld.printed(() -> main.console("/apocalypse melee")).contains("last=LIGHT/lrtactical:knife"));
        double knife = LrTacticalIntegration.bridge().lastMeleeRadius();
        // 20 ticks separate the swings; the fire axe's recorded radius must then exceed the
        // knife's.
        tick(20);
        main.console("attack lrtactical:fire_axe");
        assertTrue(StandInWorld.printed(() -> main.console("/apocalypse melee")).contains("last=MEDIUM/lrtactical:fire_axe"));
        assertTrue(LrTacticalIntegration.bridge().lastMeleeRadius() > knife);
    }

    @Test
    void thrownGrenadeExplodesAndItsNoiseDrawsAWalker() {
        main.console("use zombieapocalypse:walker_spawn_egg 0 63 48");
        // nearest searches a 6-by-6 area around x 0.5 and the given z, with y from 60 to 70. It
        // keeps the entity closest to 0.5 64 z, here z 48.5.
        WalkerEntity walker = nearest(WalkerEntity.class, 48.5D);
        long before = LrTacticalIntegration.bridge().explosiveEvents();
        main.console("use lrtactical:grenade");
        tick(40);
        // Exactly one explosive event must occur in the 40 ticks after the throw.
        assertEquals(before + 1, LrTacticalIntegration.bridge().explosiveEvents());
        assertTrue(StandInWorld.printed(() -> main.console("/apocalypse explosives")).contains("last=BLAST/lrtactical:grenade blastR=4.0 dmg=25.0 acousticR=83.0"));
        // Noise is heard every 40 ticks of game time, which the tests before this one have moved on by a varying count.
        for (int i = 0; i < 40 && walker.investigationSource() != NoiseEvent.Source.EXPLOSION; i++) tick(1);
        assertEquals(NoiseEvent.Source.EXPLOSION, walker.investigationSource());
        // A target z below 30 lies on the blast side of the walker, which was spawned at z 48.5.
        assertTrue(walker.investigationTarget().m_123343_() < 30, "the walker heads for the blast: " + walker.investigationTarget());
    }

    @Test
    void hostExplosionCarriesItsPowerToExplosionOverhaul() {
        level.explode(null, 0.5D, 64.0D, 40.5D, 3.0F, false);
        assertTrue(ExplosionOverhaulIntegration.bridge().status().contains("lastPower=3.0, lastRadius=72.0"),
                ExplosionOverhaulIntegration.bridge().status());
    }

    @Test
    void smokeGrenadeHidesThePlayerFromAWalker() {
        main.console("use zombieapocalypse:walker_spawn_egg 0 63 18");
        WalkerEntity walker = nearest(WalkerEntity.class, 18.5D);
        // m_142582_ must hold before the smoke and fail after it, so the change comes from the
        // smoke.
        assertTrue(walker.m_142582_(player));
        main.console("use lrtactical:smoke_grenade");
        // The game mode is switched right after the throw and stays that way until the next
        // @BeforeEach resets it.
        player.setGameMode(false, true);
        // The walker is held where it stood, so the smoke stays between it and the player.
        for (int i = 0; i < 45; i++) {
            walker.m_6034_(0.5D, 64.0D, 18.5D);
            tick(1);
        }
        assertFalse(walker.m_142582_(player));
        assertTrue(StandInWorld.printed(() -> main.console("/apocalypse sensory")).contains("smoke=1/1"));
    }

    @Test
    void stunGrenadeBlindsAndDeafensAndInterruptsAScreamer() {
        main.console("use zombieapocalypse:screamer_spawn_egg 0 63 6");
        ScreamerEntity screamer = nearest(ScreamerEntity.class, 6.5D);
        // The player backs off to keep within the screamer's range (3.25 to 5 blocks) until it winds up.
        for (int i = 0; i < 200 && screamer.screamPhase() != ScreamerEntity.SCREAM_WINDUP; i++) {
            // Whenever the distance drops under 4.0, the player is moved to 4.5 blocks toward
            // lower z from the screamer. The loop stops after 200 ticks if wind-up never comes.
            if (screamer.m_20270_(player) < 4.0F) player.teleportTo(0.5D, 64.0D, screamer.m_20189_() - 4.5D);
            tick(1);
        }
        assertEquals(ScreamerEntity.SCREAM_WINDUP, screamer.screamPhase());
        main.console("use lrtactical:stun_grenade");
        // Allows up to 40 ticks for blindness; deafness and the interrupt count are then checked
        // with no further ticks.
        for (int i = 0; i < 40 && !SensoryWarfareManager.isBlinded(screamer); i++) tick(1);
        // The message is a supplier, so the position text is built only on failure.
        assertTrue(SensoryWarfareManager.isBlinded(screamer), () -> "screamer at " + screamer.m_20182_() + ", player at " + player.m_20182_());
        assertTrue(SensoryWarfareManager.isDeafened(screamer));
        assertTrue(StandInWorld.printed(() -> main.console("/apocalypse sensory")).contains("screamInterrupts=1"));
    }

    private static <T extends Entity> T nearest(Class<T> type, double z) {
        // orElseThrow fails the test when no entity of the type is in the box.
        return level.m_45976_(type, new AABB(-3, 60, z - 3, 3, 70, z + 3)).stream()
                .min(Comparator.comparingDouble(e -> e.m_20275_(0.5D, 64.0D, z))).orElseThrow();
    }

    private static void tick(int ticks) {
        for (int i = 0; i < ticks; i++) main.tick();
    }
}
