/*
 * Drives NPC firearm use end to end on a fresh server per test: soldiers are spawned, walkers are
 * summoned with the player moved aside, and ticks run until a condition holds. Progress is read
 * from TaczIntegration's running counters of shots, hits and reloads, each read before a scene so
 * only that scene's events count, and from the bridge in GUNS, which builds guns and ammo and
 * inspects a held gun. The last test instead steps one NPC through its weapon commands one by one.
 */
package com.obvalor.zombieapocalypse.human.combat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.obvalor.zombieapocalypse.entity.WalkerEntity;
import com.obvalor.zombieapocalypse.human.HumanNpcEntity;
import com.obvalor.zombieapocalypse.human.NpcScene;
import com.obvalor.zombieapocalypse.human.loadout.HumanLoadoutManager;
import com.obvalor.zombieapocalypse.integration.tacz.TaczIntegration;
import com.obvalor.zombieapocalypse.integration.tacz.npc.TaczNpcWeaponBridge;
import com.obvalor.zombieapocalypse.item.MeleeWeaponItem;

import java.nio.file.Path;
import java.util.List;
import java.util.function.BooleanSupplier;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.Main;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Survivors fight infected with TaCZ guns (the stand-in mod `tacz`): they shoot, reload from their reserve and fall back to melee. */
class NpcFirearmsTest {
    /**
     * One bridge serves all tests and helpers, for making gun and ammo stacks and for reading a
     * held gun's magazine.
     */
    private static final TaczNpcWeaponBridge GUNS = TaczNpcWeaponBridge.bridge();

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
     * Checks before each tick, so a condition already true costs no tick, and once more after the
     * last; with 800, up to 800 ticks run and the condition is checked up to 801 times.
     */
    private boolean within(int ticks, BooleanSupplier condition) {
        for (int i = 0; i < ticks; i++) {
            if (condition.getAsBoolean()) return true;
            main.tick();
        }
        return condition.getAsBoolean();
    }

    private <T extends Entity> List<T> all(Class<T> type) {
        // Filters only by type; callers apply any other test, such as liveness, themselves.
        return main.server().m_129783_().entityList().stream().filter(type::isInstance).map(type::cast).toList();
    }

    /** The rounds in the rifle's magazine (taken in hand if it is stowed) and in reserve. */
    private static int rounds(HumanNpcEntity npc) {
        // The swap changes what the NPC holds, so the tests call this only before a scene starts
        // or after its outcome has been checked.
        if (!GUNS.isGun(npc.m_21205_())) npc.swapWeapon();
        return GUNS.inspect(npc).magazineAmmo() + HumanLoadoutManager.ammoReserveCount(npc);
    }

    private static ItemStack gun(String id, int rounds) {
        // The count passed becomes the magazine's content, as the mag=5 read back later shows.
        return GUNS.createGun(new ResourceLocation("tacz", id), rounds);
    }

    @Test
    void aSoldierShootsApproachingWalkersDead() {
        long shots = TaczIntegration.capturedGunshots();
        long hits = TaczIntegration.capturedGunHits();
        NpcScene.console(main, "/apocalypse npc spawnfaction \"zombieapocalypse:military\" 1");
        HumanNpcEntity soldier = all(HumanNpcEntity.class).get(0);
        assertEquals("tacz:m4a1", GUNS.gunId(soldier.m_21205_()));
        // The second test empties the magazine and then expects 90, so the loadout's 120 is 30 in
        // the magazine plus 90 in reserve.
        assertEquals(120, rounds(soldier));
        NpcScene.console(main, "goto 28 64 0");
        NpcScene.console(main, "/apocalypse spawn walker 2");
        // The walkers are summoned with the player at x 28, and the player then withdraws to x -8,
        // leaving the walkers to come on from the far side.
        NpcScene.console(main, "goto -8 64 0");

        // 800 ticks is the limit for both walkers to be dead; within returns as soon as none is
        // alive.
        assertTrue(within(800, () -> all(WalkerEntity.class).stream().noneMatch(Entity::m_6084_)), "both walkers die");
        // The soldier may finish a walker that reaches it with its machete, but the walkers took its fire.
        assertTrue(TaczIntegration.capturedGunHits() > hits, "shot");
        // Only shots from this scene, found by subtracting the counter's value read at the start.
        long fired = TaczIntegration.capturedGunshots() - shots;
        // Each shot spent one round of the magazine or, after a reload, of the reserve.
        assertEquals(120 - fired, rounds(soldier));
    }

    @Test
    void anEmptyMagazineIsReloadedFromTheReserve() {
        long reloads = TaczIntegration.capturedReloads();
        HumanNpcEntity soldier = NpcScene.spawn(main, "zombieapocalypse:military", 0.5D, 8.5D);
        // An empty rifle replaces the loadout's one, so the soldier must reload before it can
        // fire, with its 90 rounds of reserve.
        soldier.m_8061_(EquipmentSlot.MAINHAND, gun("m4a1", 0));
        // Called right after the held item is replaced, as in the next test too, so the weapon
        // handling takes up the new gun.
        soldier.markWeaponOperatorDirty();
        long shots = TaczIntegration.capturedGunshots();
        NpcScene.console(main, "goto 0 64 36");
        NpcScene.console(main, "/apocalypse spawn walker 1");
        NpcScene.console(main, "goto -12 64 0");

        // The condition also asks for a gun in hand, since inspect reads the held gun.
        assertTrue(within(400, () -> GUNS.isGun(soldier.m_21205_()) && GUNS.inspect(soldier).magazineAmmo() > 0), "the magazine fills");
        assertTrue(TaczIntegration.capturedReloads() > reloads, "through a reload");
        // The rounds moved from the reserve into the magazine, less any fired since.
        assertTrue(HumanLoadoutManager.ammoReserveCount(soldier) < 90);
        // If the reload moves r rounds and 4 are then fired, the magazine holds r − 4 and the
        // reserve 90 − r, 86 in all, which is 90 − 4.
        assertEquals(90 - (TaczIntegration.capturedGunshots() - shots), rounds(soldier));
    }

    @Test
    void aDryGunWithNoReserveFallsBackToMelee() {
        long reloads = TaczIntegration.capturedReloads();
        HumanNpcEntity soldier = NpcScene.spawn(main, "zombieapocalypse:military", 0.5D, 8.5D);
        soldier.m_8061_(EquipmentSlot.MAINHAND, gun("m4a1", 0));
        // With the reserve emptied too, the rifle has nothing to reload from, so the reload
        // counter must not move.
        soldier.clearQaReserve();
        soldier.markWeaponOperatorDirty();
        NpcScene.console(main, "goto 0 64 24");
        NpcScene.console(main, "/apocalypse spawn walker 1");
        NpcScene.console(main, "goto -12 64 0");

        // The fallback shows as a MeleeWeaponItem in hand, with the empty rifle moved to the
        // stowed slot.
        assertTrue(within(300, () -> soldier.m_21205_().m_41720_() instanceof MeleeWeaponItem), "the soldier draws its machete");
        assertTrue(GUNS.isGun(soldier.survivorInventory().stowedWeapon()), "the empty rifle is stowed");
        assertEquals(reloads, TaczIntegration.capturedReloads(), "no rounds, no reload");
    }

    @Test
    void theWeaponLeavesDriveTheGunThePlayerHolds() {
        HumanNpcEntity npc = NpcScene.spawn(main, "zombieapocalypse:military", 3.5D, 0.5D);
        // The marksman loadout is applied first; the command's reply starts with Applied when it
        // succeeds.
        assertTrue(NpcScene.console(main, "/apocalypse npc loadout apply \"zombieapocalypse:military_marksman\"").startsWith("Applied"));
        // The gun and ammo are put in the player's hands so the copy commands below can copy them
        // onto the NPC.
        main.player().m_8061_(EquipmentSlot.MAINHAND, gun("m700", 5));
        main.player().m_8061_(EquipmentSlot.OFFHAND, GUNS.createAmmo(new ResourceLocation("tacz", "308"), 10));
        // The copied gun must report the 5 rounds it was made with and 40 rounds per minute.
        assertTrue(NpcScene.console(main, "/apocalypse npc weapon copy").contains("tacz:m700 | mag=5 | rpm=40 | initialized=true"));
        assertTrue(NpcScene.console(main, "/apocalypse npc weapon ammo copy").contains("Copied 10x"));
        // Recorded now so the check at the end can show the reload took exactly one reserve item.
        int reserve = npc.qaReserveItemCount();
        // The first shot request is refused with is_drawing, since the gun has just been put in
        // hand; 12 ticks pass before the next try.
        assertTrue(NpcScene.console(main, "/apocalypse npc weapon shoot").contains("is_drawing"));
        NpcScene.tick(main, 12);
        // A bolt-action rifle chambers each round by hand.
        assertTrue(NpcScene.console(main, "/apocalypse npc weapon shoot").contains("need_bolt"));
        assertTrue(NpcScene.console(main, "/apocalypse npc weapon bolt").contains(": true"));
        NpcScene.tick(main, 16);
        // Working the bolt and waiting 16 ticks moves one round into the chamber, so the magazine
        // goes from 5 to 4 with the chamber full.
        assertTrue(NpcScene.console(main, "/apocalypse npc weapon inspect").contains("mag=4 rpm=40 chamber=true"));
        assertTrue(NpcScene.console(main, "/apocalypse npc weapon shoot").contains("success"));
        assertTrue(NpcScene.console(main, "/apocalypse npc weapon reload").contains(": true"));
        NpcScene.tick(main, 50);
        assertTrue(NpcScene.console(main, "/apocalypse npc weapon").contains("mag=4 rpm=40 chamber=true"), "a round topped the magazine up, and the next was chambered");
        // One reserve item spent matches the single round the reload added.
        assertTrue(NpcScene.console(main, "/apocalypse npc weapon ammo").contains("reserve: " + (reserve - 1) + " items"));

        // An automatic rifle: fire-select, then a QA cycle of three shots.
        main.player().m_8061_(EquipmentSlot.MAINHAND, gun("hk416d", 30));
        NpcScene.console(main, "/apocalypse npc weapon copy");
        // Fire-select on the copied automatic rifle leaves it in SEMI, as read from its
        // GunFireMode tag.
        assertTrue(NpcScene.console(main, "/apocalypse npc weapon fireselect").contains(": true"));
        assertEquals("SEMI", npc.m_21205_().m_41783_().m_128461_("GunFireMode"));
        assertTrue(NpcScene.console(main, "/apocalypse npc weapon cycle 3").contains("requestedShots=3"));
        NpcScene.tick(main, 60);
        // Three shots over 60 ticks take the 30-round magazine to 27, and the weapon controller
        // reports 3 of 3 shots done.
        assertTrue(NpcScene.console(main, "/apocalypse npc weapon").contains("mag=27"));
        assertTrue(npc.weaponQaController().debugSummary().startsWith("state=complete shots=3/3"), npc.weaponQaController().debugSummary());
    }
}
