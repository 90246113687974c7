/*
 * Drives the mod's items through one server that is started once for the whole class in a
 * temporary directory. Each test either issues console commands or calls an item method directly.
 * It then checks fortification, wound, attribute or walker state. Before each test,
 * survivalAtSpawn puts the player back at 0.5, 64, 0.5 and handles the walkers in a 128-block box
 * around spawn, because the tests share one world and nearestWalker searches near spawn. Time only
 * moves through tick, so every wait in these tests is an exact count of server ticks.
 */
package com.obvalor.zombieapocalypse.item;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.obvalor.zombieapocalypse.core.ModCreativeTabs;
import com.obvalor.zombieapocalypse.core.ModItems;
import com.obvalor.zombieapocalypse.entity.WalkerEntity;
import com.obvalor.zombieapocalypse.fortification.FortificationManager;
import com.obvalor.zombieapocalypse.wound.PlayerWoundData;
import com.obvalor.zombieapocalypse.wound.WoundManager;

import java.nio.file.Path;
import java.util.Comparator;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.Main;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.phys.AABB;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The mod's items used from the console of the in-process stand-in server, as a player would. */
class ItemUseTest {
    /**
     * A static temporary directory is created once for the class, which matches the single server
     * that start opens in it.
     */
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
    void survivalAtSpawn() {
        player.setGameMode(false, false);
        player.teleportTo(0.5D, 64.0D, 0.5D);
        for (WalkerEntity walker : level.m_45976_(WalkerEntity.class, new AABB(-64, 0, -64, 64, 128, 64))) walker.m_146870_();
    }

    @Test
    void barricadeKitReinforcesAFortifiableBlock() {
        // Using the planks against 3,63,3 is expected to leave a plank at 3,64,3, the block the
        // kit is then used on.
        main.console("use minecraft:oak_planks 3 63 3");
        BlockPos planks = new BlockPos(3, 64, 3);

        main.console("use zombieapocalypse:barricade_kit 3 64 3");

        FortificationManager.Snapshot snapshot = FortificationManager.snapshot(level, planks);
        assertTrue(snapshot.fortified());
        // One use of the kit is expected to give exactly the first tier, not just some
        // fortification.
        assertEquals(1, snapshot.tier());
    }

    @Test
    void kitsRefuseWhatTheyCannotWorkOnAndAreKept() {
        // The stack starts with 2 items, so the value read after the refused use shows whether
        // anything was taken.
        ItemStack barricade = new ItemStack(ModItems.BARRICADE_KIT.get(), 2);
        // The test does not prepare this block, so the kit meets whatever block the world already
        // has there.
        BlockPos grass = new BlockPos(-3, 63, -3);
        // Calls the item's use-on-block method directly with a click on the top face, so the
        // returned InteractionResult itself can be checked rather than a console result.
        assertEquals(InteractionResult.FAIL, barricade.m_41720_().m_6225_(
                new UseOnContext(level, player, InteractionHand.MAIN_HAND, barricade, grass, Direction.UP)));
        assertEquals(2, barricade.m_41613_());
        assertFalse(FortificationManager.snapshot(level, grass).fortified());

        ItemStack repair = new ItemStack(ModItems.REPAIR_KIT.get(), 2);
        assertEquals(InteractionResult.FAIL, repair.m_41720_().m_6225_(
                new UseOnContext(level, player, InteractionHand.MAIN_HAND, repair, grass, Direction.UP)));
        assertEquals(2, repair.m_41613_());
    }

    @Test
    void bandageStopsBleedingWhenItsUseFinishes() {
        WoundManager.setBleedingForTest(player, 2);
        main.console("use zombieapocalypse:bandage");
        // Straight after the use starts, severity must still be 2, because the treatment is
        // expected to apply only when the use finishes.
        assertTrue(player.isUsingItem());
        assertEquals(2, PlayerWoundData.read(player).bleedingSeverity());

        // Advances exactly the treatment's use time, so the use should end on the last of these
        // ticks.
        tick(MedicalItem.Treatment.BANDAGE.useTicks());

        assertFalse(player.isUsingItem());
        // The check is only "below 2", which lets a bandage lower the severity partly rather than
        // clear it.
        assertTrue(PlayerWoundData.read(player).bleedingSeverity() < 2);
    }

    @Test
    void armorRepairKitRestoresTheWornPiece() {
        ItemStack chest = new ItemStack(ModItems.SURVIVOR_CHESTPLATE.get());
        // The expected result is half of this value minus the floor of the STANDARD repair
        // fraction times it. For example, 240 with a fraction of 0.25 gives 120 - 60 = 60.
        int max = chest.m_41776_();
        chest.m_41721_(max / 2);
        player.m_8061_(EquipmentSlot.CHEST, chest);

        main.console("use zombieapocalypse:armor_repair_kit");

        assertEquals(max / 2 - (int) Math.floor(max * ArmorRepairKitItem.Tier.STANDARD.repairFraction()),
                player.m_6844_(EquipmentSlot.CHEST).m_41773_());
        // Puts ItemStack.f_41583_ back in the chest slot so the piece does not stay on the player
        // that the later tests share.
        player.m_8061_(EquipmentSlot.CHEST, ItemStack.f_41583_);
    }

    @Test
    void meleeHitCarriesItsBalanceAndWearsTheWeapon() {
        // The egg is used against the block at 2,63,0, so the walker is looked up around the block
        // centre 2.5, 0.5.
        main.console("use zombieapocalypse:walker_spawn_egg 2 63 0");
        WalkerEntity walker = nearestWalker(2.5D, 0.5D);
        float before = walker.m_21223_();

        main.console("attack zombieapocalypse:sledgehammer");

        // The expected value is 1.0 plus the HEAVY_BLUNT modifier. It is compared within 1e-6
        // because it is a double sum.
        assertEquals(1.0D + MeleeWeaponBalance.HEAVY_BLUNT.attackDamageModifier(), player.m_21133_(
                net.minecraft.world.entity.ai.attributes.Attributes.f_22281_), 1.0E-6D);
        assertTrue(walker.m_21223_() < before);
        // A single attack is expected to leave the held weapon's value at exactly 1.
        assertEquals(1, player.m_21205_().m_41773_());
    }

    @Test
    void thrownScentBaitLandsAndDrawsAWalker() {
        assertDrawsWalker("zombieapocalypse:scent_bait");
    }

    @Test
    void thrownNoiseMakerLandsAndDrawsAWalker() {
        assertDrawsWalker("zombieapocalypse:noise_maker");
    }

    @Test
    void survivalTabListsTheSuppliesAndUtilities() {
        // Builds the tab's contents and maps each stack to its item. containsAll then checks
        // membership only, so order and extra entries do not matter.
        List<Item> listed = ModCreativeTabs.ZOMBIE_APOCALYPSE.get().buildContents().stream().map(ItemStack::m_41720_).toList();
        assertTrue(listed.containsAll(List.of(ModItems.BANDAGE.get(), ModItems.MEDKIT.get(), ModItems.NOISE_MAKER.get(),
                ModItems.EMERGENCY_RADIO.get(), ModItems.FIELD_SURVEY_KIT.get(), ModItems.INTELLIGENCE_JOURNAL.get(),
                ModItems.BARRICADE_KIT.get(), ModItems.REPAIR_KIT.get(), ModItems.SCENT_BAIT.get(),
                ModItems.ODOR_SUPPRESSANT.get(), ModItems.TEST_STRUCTURE_SELECTOR.get())));
    }

    /** The item is thrown along +z from spawn; a walker waits further along, out of the spectating player's reach. */
    private static void assertDrawsWalker(String item) {
        // The walker is spawned at about z 26, beyond where the thrown item should land.
        main.console("use zombieapocalypse:walker_spawn_egg 0 63 26");
        WalkerEntity walker = nearestWalker(0.5D, 26.5D);
        main.console("use " + item);
        // The player switches to spectating only after the throw, so the walker reacts to the
        // landed item and not to the player.
        player.setGameMode(false, true);

        // 60 ticks give the item time to land and the walker time to start moving.
        tick(60);

        assertTrue(walker.isInvestigating(), "the walker investigates what landed");
        BlockPos target = walker.investigationTarget();
        // Both bounds are strict: the landing block's z must be 3 to 19 for the item to count as
        // down range.
        assertTrue(target.m_123343_() > 2 && target.m_123343_() < 20, "it landed down range: " + target);
        // The walker must have moved below z 26, so it has come toward the item and not just
        // noticed it.
        assertTrue(walker.m_20189_() < 26.0D, "the walker moves toward it: z=" + walker.m_20189_());
    }

    private static WalkerEntity nearestWalker(double x, double z) {
        // Searches a 6 by 10 by 6 box around the point and orders the walkers by m_20275_ to the
        // point at y 64. orElseThrow fails the test when no walker is found.
        return level.m_45976_(WalkerEntity.class, new AABB(x - 3, 60, z - 3, x + 3, 70, z + 3)).stream()
                .min(Comparator.comparingDouble(w -> w.m_20275_(x, 64.0D, z))).orElseThrow();
    }

    private static void tick(int ticks) {
        // Runs exactly the given number of server ticks; zero or a negative count runs none.
        for (int i = 0; i < ticks; i++) main.tick();
    }
}
