/*
 * Runs in-world GameTests for the mod, each as a static method taking a GameTestHelper on the
 * shared "empty" template. The player tests write infection or wound data to one player, then read
 * it back from that player or from a second player after the static copy, and compare each field
 * with what was set. The horde tests push a record through save and load, and through the level's
 * RoamingHordeSavedData put, get and remove. Two worldgen tests look up the gunpowder ore features
 * in the level's registries and check the tags of a placed ore block.
 */
package com.obvalor.zombieapocalypse.gametest;

import com.obvalor.zombieapocalypse.core.ModBlocks;
import com.obvalor.zombieapocalypse.core.ModEntities;
import com.obvalor.zombieapocalypse.director.RoamingHordeRecord;
import com.obvalor.zombieapocalypse.director.RoamingHordeSavedData;
import com.obvalor.zombieapocalypse.director.RoamingHordeState;
import com.obvalor.zombieapocalypse.infection.ExposureType;
import com.obvalor.zombieapocalypse.infection.InfectionStage;
import com.obvalor.zombieapocalypse.infection.PlayerInfectionData;
import com.obvalor.zombieapocalypse.wound.PlayerWoundData;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.feature.ConfiguredFeature;
import net.minecraft.world.level.levelgen.placement.PlacedFeature;
import net.minecraftforge.common.Tags;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;

/**
 * Runtime GameTests covering worldgen registry loading, server entity spawning,
 * player persistence, respawn copying and NBT/SavedData round trips.
 */
@GameTestHolder("zombieapocalypse")
@PrefixGameTestTemplate(false)
public final class RuntimeGameTests {
    /**
     * Holds only static test methods, so it is never instantiated.
     */
    private RuntimeGameTests() {
    }

    /**
     * Every test names the "empty" template; because prefixing is turned off on the class, that
     * name is used as it stands and is not combined with the class name.
     */
    @GameTest(m_177046_ = "empty", m_177042_ = 40)
    public static void infectedRosterCanSpawnInARealServerLevel(final GameTestHelper helper) {
        helper.m_177301_();

        // The seven infected types each get their own column, x from 1 to 7 at y 2 and z 1, so no
        // two share a position.
        helper.m_177321_(ModEntities.WALKER.get(), 1, 2, 1);
        helper.m_177321_(ModEntities.RUNNER.get(), 2, 2, 1);
        helper.m_177321_(ModEntities.SCREAMER.get(), 3, 2, 1);
        helper.m_177321_(ModEntities.BRUTE.get(), 4, 2, 1);
        helper.m_177321_(ModEntities.LURKER.get(), 5, 2, 1);
        helper.m_177321_(ModEntities.ARMORED_INFECTED.get(), 6, 2, 1);
        helper.m_177321_(ModEntities.TRACKER.get(), 7, 2, 1);

        // The second pass repeats each type with exactly the position it was given above, so every
        // check is tied to the spot of its own entity.
        helper.m_239371_(ModEntities.WALKER.get(), new BlockPos(1, 2, 1), 1, 0.8D);
        helper.m_239371_(ModEntities.RUNNER.get(), new BlockPos(2, 2, 1), 1, 0.8D);
        helper.m_239371_(ModEntities.SCREAMER.get(), new BlockPos(3, 2, 1), 1, 0.8D);
        helper.m_239371_(ModEntities.BRUTE.get(), new BlockPos(4, 2, 1), 1, 0.8D);
        helper.m_239371_(ModEntities.LURKER.get(), new BlockPos(5, 2, 1), 1, 0.8D);
        helper.m_239371_(ModEntities.ARMORED_INFECTED.get(), new BlockPos(6, 2, 1), 1, 0.8D);
        helper.m_239371_(ModEntities.TRACKER.get(), new BlockPos(7, 2, 1), 1, 0.8D);

        helper.m_177412_();
    }

    @GameTest(m_177046_ = "empty", m_177042_ = 20)
    public static void infectionDataRoundTripsOnARealServerPlayer(final GameTestHelper helper) {
        final ServerPlayer player = helper.m_287220_();
        // now anchors every deadline below, so the expected values are exact offsets; the symptom
        // check, for example, expects now + 400.
        final long now = helper.m_177100_().m_46467_();

        final PlayerInfectionData data = PlayerInfectionData.read(player);
        // A deep bite is started with a head start of 240, so the restored stageProgressTicks must
        // be exactly 240.0 and the stage STAGE_1.
        data.beginInfection(ExposureType.DEEP_BITE, now, 240L);
        data.setNextSymptomGameTime(now + 400L);
        data.setDeteriorationWarningLevel(2);
        data.save(player);

        // Reading a fresh object from the player, rather than reusing data, makes the values pass
        // through what save stored on the player.
        final PlayerInfectionData restored = PlayerInfectionData.read(player);
        helper.m_246336_(restored.stage() == InfectionStage.STAGE_1, "infection stage must persist through player NBT");
        helper.m_246336_(restored.originExposure() == ExposureType.DEEP_BITE, "infection origin exposure must persist through player NBT");
        helper.m_246336_(restored.stageProgressTicks() == 240.0D, "deep-bite head start must survive persistence");
        helper.m_246336_(restored.nextSymptomGameTime() == now + 400L, "next symptom deadline must survive persistence");
        helper.m_246336_(restored.deteriorationWarningLevel() == 2, "deterioration warning state must survive persistence");
        helper.m_177412_();
    }

    @GameTest(m_177046_ = "empty", m_177042_ = 20)
    public static void infectionDataCopiesAcrossRespawnReplacement(final GameTestHelper helper) {
        final ServerPlayer original = helper.m_287220_();
        // Two separate players take the roles of the player before death and after respawn; only
        // the original is given data before the copy.
        final ServerPlayer replacement = helper.m_287220_();
        final long now = helper.m_177100_().m_46467_();

        final PlayerInfectionData data = PlayerInfectionData.read(original);
        data.beginInfection(ExposureType.BITE, now, 0L);
        // After a plain bite with no head start, the stage is forced to STAGE_2; the copy must
        // carry both that later stage and the BITE origin set by beginInfection.
        data.setStage(InfectionStage.STAGE_2, now);
        data.setTerminalWarningLevel(1);
        data.save(original);

        PlayerInfectionData.copy(original, replacement);
        final PlayerInfectionData copied = PlayerInfectionData.read(replacement);
        helper.m_246336_(copied.stage() == InfectionStage.STAGE_2, "respawn replacement must keep infection stage");
        helper.m_246336_(copied.originExposure() == ExposureType.BITE, "respawn replacement must keep original exposure");
        helper.m_177412_();
    }

    @GameTest(m_177046_ = "empty", m_177042_ = 20)
    public static void woundDataRoundTripsAndCopiesAcrossRespawn(final GameTestHelper helper) {
        final ServerPlayer original = helper.m_287220_();
        final ServerPlayer replacement = helper.m_287220_();
        final long now = helper.m_177100_().m_46467_();

        final PlayerWoundData data = PlayerWoundData.read(original);
        // Every wound field gets a distinctive value, so any field lost in save or copy shows up
        // as a mismatch below.
        data.setBleedingSeverity(3);
        data.setLastExposure(ExposureType.DEEP_BITE, now);
        data.setLacerationSeverity(2);
        data.setDeepWoundSeverity(3);
        data.setFractureSeverity(2);
        data.setFractureSplinted(true);
        data.setAntibioticsUntilGameTime(now + 1_200L);
        data.save(original);

        // Saving, then copying, then reading from the replacement covers persistence and respawn
        // copying in one pass; the original is never read back.
        PlayerWoundData.copy(original, replacement);
        final PlayerWoundData copied = PlayerWoundData.read(replacement);
        helper.m_246336_(copied.bleedingSeverity() == 3, "bleeding severity must persist");
        helper.m_246336_(copied.lastExposureType() == ExposureType.DEEP_BITE, "last wound exposure must persist");
        helper.m_246336_(copied.lacerationSeverity() == 2 && copied.deepWoundSeverity() == 3, "trauma severities must persist");
        helper.m_246336_(copied.fractureSeverity() == 2 && copied.fractureSplinted(), "splinted fracture state must persist");
        helper.m_246336_(copied.antibioticsUntilGameTime() == now + 1_200L, "medicine deadline must persist");
        helper.m_177412_();
    }

    @GameTest(m_177046_ = "empty", m_177042_ = 20)
    public static void roamingHordeRecordSurvivesNbtRoundTrip(final GameTestHelper helper) {
        // Fixed UUIDs keep the expected identity the same on every run.
        final UUID id = UUID.fromString("6f6cc5da-92cc-4b4f-83d5-79d0d2285201");
        final RoamingHordeRecord source = new RoamingHordeRecord(
                id,
                12.5D,
                -31.0D,
                90.0D,
                14.0D,
                73,
                RoamingHordeState.MIGRATING,
                100L,
                140L
        );
        // The noise target changes MIGRATING to INVESTIGATING and sets priority 4, so the checks
        // prove that the updated fields, not the constructor's, are the ones encoded.
        source.setNoiseTarget(130.0D, 48.0D, RoamingHordeState.INVESTIGATING, 180L, 4);
        // Population starts at 73; the check below expects 65, which is 73 less the 8 removed.
        source.reducePopulation(8);

        final CompoundTag encoded = source.save();
        final RoamingHordeRecord restored = RoamingHordeRecord.load(encoded);
        // The non-null check comes before any field is read from restored.
        helper.m_246336_(restored != null, "valid horde NBT must deserialize");
        helper.m_246336_(restored.id().equals(id), "horde identity must survive save/load");
        helper.m_246336_(restored.population() == 65, "horde population must survive save/load");
        helper.m_246336_(restored.state() == RoamingHordeState.INVESTIGATING, "horde state must survive save/load");
        helper.m_246336_(restored.lastNoisePriority() == 4, "horde stimulus priority must survive save/load");
        helper.m_177412_();
    }

    @GameTest(m_177046_ = "empty", m_177042_ = 20)
    public static void roamingHordeSavedDataStoresAndRemovesRuntimeRecords(final GameTestHelper helper) {
        // The data is fetched for the test's own level, and the test removes its record again by
        // the end, so that level's data does not keep this horde.
        final RoamingHordeSavedData data = RoamingHordeSavedData.get(helper.m_177100_());
        final UUID id = UUID.fromString("0f801313-316f-4bbc-8b18-faf030f25202");
        final RoamingHordeRecord record = new RoamingHordeRecord(
                id,
                4.0D,
                5.0D,
                20.0D,
                24.0D,
                32,
                RoamingHordeState.WANDERING,
                20L,
                20L
        );

        data.put(record);
        helper.m_246336_(data.get(id) != null, "runtime SavedData must return an inserted horde");
        helper.m_246336_(data.get(id).population() == 32, "runtime SavedData must preserve horde population");

        // Removal is confirmed only by the same id lookup returning null.
        data.remove(id);
        helper.m_246336_(data.get(id) == null, "runtime SavedData removal must not leave an orphan record");
        helper.m_177412_();
    }

    @GameTest(m_177046_ = "empty", m_177042_ = 20)
    public static void gunpowderOreWorldgenEntriesLoadIntoRuntimeRegistries(final GameTestHelper helper) {
        // Both features are expected under the single id zombieapocalypse:gunpowder_ore, one in
        // each of the two registries reached through the level; a null lookup means that entry is
        // absent at runtime.
        final ResourceLocation id = ResourceLocation.fromNamespaceAndPath("zombieapocalypse", "gunpowder_ore");
        final Registry<ConfiguredFeature<?, ?>> configured =
                helper.m_177100_().m_9598_().m_175515_(Registries.f_256911_);
        final Registry<PlacedFeature> placed =
                helper.m_177100_().m_9598_().m_175515_(Registries.f_256988_);

        helper.m_246336_(configured.m_7745_(id) != null, "gunpowder configured feature must load into the runtime registry");
        helper.m_246336_(placed.m_7745_(id) != null, "gunpowder placed feature must load into the runtime registry");
        helper.m_177412_();
    }

    @GameTest(m_177046_ = "empty", m_177042_ = 20)
    public static void gunpowderOreUsesRuntimeMiningTags(final GameTestHelper helper) {
        // The ore is placed at (2, 2, 2) inside the template, and its state is then read back from
        // that same position.
        final BlockPos pos = new BlockPos(2, 2, 2);
        helper.m_177245_(pos, ModBlocks.GUNPOWDER_ORE.get());
        helper.m_177208_(ModBlocks.GUNPOWDER_ORE.get(), pos);

        final BlockState state = helper.m_177232_(pos);
        // Tag membership is tested on the live block state, so the result reflects the tags of the
        // running server; the three checks cover the pickaxe tag, the minimum tool tier tag and
        // Forge's ore tag, as their messages name them.
        helper.m_246336_(state.m_204336_(BlockTags.f_144282_), "gunpowder ore must be mineable with pickaxes at runtime");
        helper.m_246336_(state.m_204336_(BlockTags.f_144286_), "gunpowder ore must require at least a stone-tier tool at runtime");
        helper.m_246336_(
                state.m_204336_(Tags.Blocks.ORES),
                "gunpowder ore must participate in Forge's aggregate ore tag at runtime"
        );
        helper.m_177412_();
    }
}
