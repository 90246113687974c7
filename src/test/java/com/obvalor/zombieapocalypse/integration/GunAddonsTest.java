/*
 * Starts a scene for each test and checks, through console output and the status strings of the
 * integration bridges, that the gun add-ons are reported loaded and that their bridges react to
 * shots, reloads and turret fire. Tests read a baseline counter with count before acting. They
 * then tick with within until the counter rises or the tick limit runs out.
 */
package com.obvalor.zombieapocalypse.integration;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.obvalor.zombieapocalypse.entity.WalkerEntity;
import com.obvalor.zombieapocalypse.human.HumanNpcEntity;
import com.obvalor.zombieapocalypse.human.NpcScene;
import com.obvalor.zombieapocalypse.integration.gunfireoverhaul.GunfireOverhaulIntegration;
import com.obvalor.zombieapocalypse.integration.tacz.TaczIntegration;
import com.obvalor.zombieapocalypse.integration.tacz.TaczMuzzleFlashCompat;
import com.obvalor.zombieapocalypse.integration.tacz.npc.TaczNpcWeaponBridge;
import com.obvalor.zombieapocalypse.integration.taczadditions.TaczAdditionsIntegration;
import com.obvalor.zombieapocalypse.integration.taczmagazines.NpcMagazineReloadCompat;
import com.obvalor.zombieapocalypse.integration.taczmagazines.TaczMagazinesIntegration;
import com.obvalor.zombieapocalypse.integration.turrettacz.TurretTaczIntegration;

import java.nio.file.Path;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.Main;
import net.minecraft.world.entity.EquipmentSlot;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The TaCZ add-ons, Gunfire Overhaul and Player Animator (stand-in mods) are present, and their bridges act on shots. */
class GunAddonsTest {
    /**
     * Each id must appear as LOADED in /apocalypse compat and as optional and installed in
     * /apocalypse compat check.
     */
    private static final String[] ADDONS = {"taczadditions", "tacz_x_guns_lights_addon", "taczgore", "taczmagazines",
            "tacztweaks", "turrettacz", "gunfireoverhaul"};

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

    /**
     * The condition is checked before every tick, so one that already holds costs no ticks. After
     * the limit it is checked once more.
     */
    private boolean within(int ticks, BooleanSupplier condition) {
        for (int i = 0; i < ticks; i++) {
            if (condition.getAsBoolean()) return true;
            main.tick();
        }
        return condition.getAsBoolean();
    }

    /** A number that a status line reports as name=N. */
    private static long count(String status, String name) {
        // find takes the first match. For example, status "pulses=12, queries=4" with name
        // "queries" yields 4.
        Matcher matcher = Pattern.compile(name + "=(\\d+)").matcher(status);
        // Returns -1 when the name has no name=N entry in the status.
        return matcher.find() ? Long.parseLong(matcher.group(1)) : -1;
    }

    @Test
    void everyAddonIsPresentAndItsBridgeActive() {
        String compat = NpcScene.console(main, "/apocalypse compat");
        for (String id : ADDONS) assertTrue(compat.contains("(" + id + "): LOADED"), id);
        String check = NpcScene.console(main, "/apocalypse compat check");
        // playeranimator is checked as required, while every id in ADDONS is checked as optional.
        assertTrue(check.contains("playeranimator | required | installed=true"), check);
        for (String id : ADDONS) assertTrue(check.contains(id + " | optional | installed=true"), id);
        assertTrue(check.contains("warnings=0"), check);
        assertFalse(check.contains("MISSING_REQUIRED"), check);
        // TaCZ Tweaks discards a magazine on reload while TaCZ: Magazines is installed: reported from the start.
        assertTrue(compat.contains("magazine-overlap=true"), compat);
    }

    @Test
    void aSoldiersShotsFlashForTheInfected() {
        // Read before the soldier spawns, so only pulses that appear during this test lift the
        // count above it.
        long pulses = count(TaczMuzzleFlashCompat.status(), "pulses");
        NpcScene.spawn(main, "zombieapocalypse:military", 0.5D, 6.5D);
        NpcScene.console(main, "goto 0 64 24");
        NpcScene.console(main, "/apocalypse spawn walker 1");
        NpcScene.console(main, "goto -8 64 0");
        // Allows up to 300 ticks for a shot at the walker to raise the pulse count.
        assertTrue(within(300, () -> count(TaczMuzzleFlashCompat.status(), "pulses") > pulses), "a shot leaves a muzzle flash");
        // TaCZ: Additions' synced config was asked whether the gun flashes.
        assertTrue(count(TaczAdditionsIntegration.bridge().status(), "queries") > 0);
    }

    @Test
    void aSoldierNextToThePlayerReloadsThroughAMagazine() {
        long loads = count(TaczMagazinesIntegration.bridge().status(), "load");
        long reloads = TaczIntegration.capturedReloads();
        HumanNpcEntity soldier = NpcScene.spawn(main, "zombieapocalypse:military", 2.0D, 0.5D);
        // The rifle comes from createGun for tacz:m4a1 with 0 as the second argument.
        // markWeaponOperatorDirty is called right after the main hand changes.
        soldier.m_8061_(EquipmentSlot.MAINHAND, TaczNpcWeaponBridge.bridge().createGun(new ResourceLocation("tacz", "m4a1"), 0));
        soldier.markWeaponOperatorDirty();
        NpcScene.console(main, "goto 0 64 20");
        NpcScene.console(main, "/apocalypse spawn walker 1");
        NpcScene.console(main, "goto 0.5 64 0.5");
        // The player keeps just behind the soldier (out of its line of fire), where the magazine's sounds are heard as the player's.
        assertTrue(within(300, () -> {
            // Recomputed every tick from the soldier's current x and z, so the player stays 1.5
            // blocks toward lower z from it as it moves.
            main.player().m_6034_(soldier.m_20185_(), 64.0D, soldier.m_20189_() - 1.5D);
            return TaczIntegration.capturedReloads() > reloads;
        }), "a reload starts");
        // No walker comes within reach to make the soldier cancel the reload for its melee weapon.
        NpcScene.console(main, "/apocalypse clearinfected");
        // The loose rounds were packed into a magazine, and its swap was heard as the player's noise.
        assertTrue(soldier.survivorInventory().fullSummary().contains("taczmagazines.magazine"), soldier.survivorInventory().fullSummary());
        // The load counter must exceed the baseline taken before the soldier spawned.
        assertTrue(count(TaczMagazinesIntegration.bridge().status(), "load") > loads, TaczMagazinesIntegration.bridge().status());
        // Allows up to 80 ticks for inspect to show rounds in the rifle, after which the loaded
        // magazine must report 0 rounds.
        assertTrue(within(80, () -> TaczNpcWeaponBridge.bridge().inspect(soldier).magazineAmmo() > 0), "the rifle takes the magazine's rounds");
        assertEquals(0, NpcMagazineReloadCompat.loadedMagazineRounds(soldier));
    }

    @Test
    void aPlacedTurretShootsInfectedAsExternalGunfire() {
        // Baselines are the external gunshot count and the whole Gunfire Overhaul status string,
        // whose forwarded value is parsed at the end.
        long external = TaczIntegration.capturedExternalGunshots();
        String forwarded = GunfireOverhaulIntegration.bridge().status();
        // Places the turret at 3 63 3; the printed result must contain CONSUME.
        assertTrue(NpcScene.console(main, "use turrettacz:turret 3 63 3").contains("CONSUME"));
        NpcScene.console(main, "goto 16 64 3");
        NpcScene.console(main, "/apocalypse spawn walker 2");
        NpcScene.console(main, "goto -8 64 0");
        // Within 200 ticks, some walker must either fail m_6084_ or have m_21223_ below m_21233_.
        assertTrue(within(200, () -> main.server().m_129783_().entityList().stream()
                .anyMatch(entity -> entity instanceof WalkerEntity walker && (!walker.m_6084_() || walker.m_21223_() < walker.m_21233_()))),
                "the turret hurts a walker");
        // Gives the turret bridge up to 20 more ticks to report a shots count above 0.
        assertTrue(within(20, () -> count(TurretTaczIntegration.bridge().status(), "shots") > 0));
        assertTrue(TaczIntegration.capturedExternalGunshots() > external);
        assertTrue(count(GunfireOverhaulIntegration.bridge().status(), "forwarded") > count(forwarded, "forwarded"));
    }
}
