/*
 * Exercises mod features against the live server level. It covers spawning and removing infected
 * entities, round-tripping a human NPC through NBT, the damage floor between allied NPCs, medic
 * treatment across factions, the gunpowder ore feature in two host rocks, loading a camp template
 * and placing a vanilla template. Positions are given relative to the test structure and converted
 * to world coordinates where blocks are written directly. Checks pair a condition with a failure
 * message. Several tests discard the entities they spawned before their final helper call.
 */
package com.obvalor.zombieapocalypse.gametest;

import com.obvalor.zombieapocalypse.core.ModBlocks;
import com.obvalor.zombieapocalypse.core.ModEntities;
import com.obvalor.zombieapocalypse.core.ModItems;
import com.obvalor.zombieapocalypse.entity.LurkerEntity;
import com.obvalor.zombieapocalypse.entity.WalkerEntity;
import com.obvalor.zombieapocalypse.human.HumanNpcEntity;
import com.obvalor.zombieapocalypse.human.squad.SquadRole;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.core.Vec3i;
import net.minecraft.core.registries.Registries;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.levelgen.feature.ConfiguredFeature;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructurePlaceSettings;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;

/**
 * Forge GameTests that use the real ServerLevel, real entity registry and
 * real StructureTemplateManager.
 */
@GameTestHolder("zombieapocalypse")
@PrefixGameTestTemplate(false)
public final class WorldGameTests {
    private WorldGameTests() {
    }

    @GameTest(m_177046_ = "empty", m_177042_ = 50)
    public static void walkerAndLurkerSpawnAndDespawn(final GameTestHelper helper) {
        // The two spawns use different x offsets so they do not overlap.
        final WalkerEntity walker = helper.m_177321_(ModEntities.WALKER.get(), 2, 2, 2);
        final LurkerEntity lurker = helper.m_177321_(ModEntities.LURKER.get(), 4, 2, 2);

        helper.m_246336_(walker.m_6084_() && lurker.m_6084_(),
                "Both infected must spawn as live server entities");
        // Looking an entity up by its UUID and getting the same instance back shows it is
        // registered with the level, not merely constructed.
        helper.m_246336_(helper.m_177100_().m_8791_(walker.m_20148_()) == walker,
                "Walker must be registered with the ServerLevel");
        helper.m_246336_(helper.m_177100_().m_8791_(lurker.m_20148_()) == lurker,
                "Lurker must be registered with the ServerLevel");

        // The null lookups below run right after discarding, in the same call, so removal must
        // take effect at once.
        walker.m_146870_();
        lurker.m_146870_();

        helper.m_246336_(helper.m_177100_().m_8791_(walker.m_20148_()) == null,
                "Discarded Walker must leave the server entity registry");
        helper.m_246336_(helper.m_177100_().m_8791_(lurker.m_20148_()) == null,
                "Discarded Lurker must leave the server entity registry");
        helper.m_177412_();
    }

    @GameTest(m_177046_ = "empty", m_177042_ = 40)
    public static void humanInventoryAndFactionPersistThroughEntityNbt(final GameTestHelper helper) {
        final HumanNpcEntity human = helper.m_177321_(ModEntities.HUMAN_NPC.get(), 2, 2, 2);
        human.setFactionId("zombieapocalypse:independent");
        human.setSquadRole(SquadRole.MEDIC);
        // The reserve is cleared first so that only the two inserted medkits are counted after the
        // reload.
        human.survivorInventory().clearReserve();
        human.survivorInventory().insertReserve(new ItemStack(ModItems.MEDKIT.get(), 2));

        // A second instance is created from the same entity type and loaded from this tag, so
        // every checked value must come through the NBT.
        final CompoundTag saved = human.m_20240_(new CompoundTag());
        final HumanNpcEntity restored = ModEntities.HUMAN_NPC.get().m_20615_(helper.m_177100_());
        // This is checked before the load call on the next line uses the instance.
        helper.m_246336_(restored != null, "Registered human entity type must create a server instance");
        restored.m_20258_(saved);

        helper.m_246336_(restored.squadRole() == SquadRole.MEDIC,
                "Medic role must survive NPC NBT save/load");
        helper.m_246336_(restored.factionId().equals("zombieapocalypse:independent"),
                "Independent faction must survive NPC NBT save/load");
        // Counts are summed across slots 1 to 15, so two medkits split, duplicated or dropped
        // across slots all change the total. Slot 0 is not scanned.
        int medkits = 0;
        for (int i = 1; i <= 15; i++) {
            final ItemStack stack = restored.survivorInventory().getStackInSlot(i);
            if (stack.m_150930_(ModItems.MEDKIT.get())) {
                medkits += stack.m_41613_();
            }
        }
        helper.m_246336_(medkits == 2,
                "Two medkits must survive without duplication or loss");
        // Only the original human is discarded. The restored copy is loaded from the tag but never
        // spawned by this test.
        human.m_146870_();
        helper.m_177412_();
    }


    @GameTest(m_177046_ = "empty", m_177042_ = 40)
    public static void friendlyNpcDamageIsNonLethalInWorld(final GameTestHelper helper) {
        final HumanNpcEntity attacker = helper.m_177321_(ModEntities.HUMAN_NPC.get(), 2, 2, 2);
        final HumanNpcEntity ally = helper.m_177321_(ModEntities.HUMAN_NPC.get(), 4, 2, 2);
        attacker.setFactionId("zombieapocalypse:independent");
        // The ally copies the attacker's faction so the two match exactly.
        ally.setFactionId(attacker.factionId());
        // A health of 4.25 is just above the 4.0 floor. The 30 damage from the attacker is far
        // more than that, so the ally survives only if the damage handlers hold it at the floor.
        ally.m_21153_(4.25F);
        ally.f_19802_ = 0;
        ally.m_6469_(ally.m_269291_().m_269333_(attacker), 30.0F);

        helper.m_246336_(ally.m_6084_(),
                "Friendly damage must never kill a near-death allied NPC");
        helper.m_246336_(ally.m_21223_() >= 4.0F,
                "LivingHurt and LivingDamage handlers must preserve the two-heart floor");
        attacker.m_146870_();
        ally.m_146870_();
        helper.m_177412_();
    }

    @GameTest(m_177046_ = "empty", m_177042_ = 180)
    public static void independentMedicTreatsNeutralWoundedMilitaryNpc(final GameTestHelper helper) {
        final HumanNpcEntity medic = helper.m_177321_(ModEntities.HUMAN_NPC.get(), 2, 2, 2);
        final HumanNpcEntity patient = helper.m_177321_(ModEntities.HUMAN_NPC.get(), 3, 2, 2);
        medic.setFactionId("zombieapocalypse:independent");
        medic.setSquadRole(SquadRole.MEDIC);
        patient.setFactionId("zombieapocalypse:military");
        patient.setSquadRole(SquadRole.RIFLEMAN);
        patient.m_21153_(8.0F);
        medic.survivorInventory().clearReserve();
        medic.survivorInventory().insertReserve(new ItemStack(ModItems.MEDKIT.get(), 1));

        // The lambda ticks the medic's controller and then checks the outcome. The patient must
        // rise above the starting 8.0 health, and the medic's single medkit count must fall to
        // zero.
        helper.m_177361_(() -> {
            medic.medicalController().tick(medic);
            helper.m_246336_(patient.m_21223_() > 8.0F,
                    "Neutral military patient should receive treatment from an independent medic");
            int remaining = 0;
            // The same slot range, 1 to 15, as the persistence test is scanned for leftover
            // medkits.
            for (int i = 1; i <= 15; i++) {
                ItemStack stack = medic.survivorInventory().getStackInSlot(i);
                if (stack.m_150930_(ModItems.MEDKIT.get())) remaining += stack.m_41613_();
            }
            helper.m_246336_(remaining == 0,
                    "Successful treatment must spend the real medkit");
        });
    }

    @GameTest(m_177046_ = "empty", m_177042_ = 55)
    public static void configuredGunpowderFeaturePlacesOreIntoStone(final GameTestHelper helper) {
        final ServerLevel level = helper.m_177100_();
        final Registry<ConfiguredFeature<?, ?>> features = level
                .m_9598_().m_175515_(Registries.f_256911_);
        final ResourceLocation id = ResourceLocation.fromNamespaceAndPath(
                "zombieapocalypse", "gunpowder_ore");
        // The feature is looked up by id in the level's configured-feature registry and checked
        // for null before it is used.
        final ConfiguredFeature<?, ?> feature = features.m_7745_(id);
        helper.m_246336_(feature != null, "The gunpowder ore feature must be registered");

        // The relative centre is converted to world coordinates. The -2 to 2 loops fill a 5x5x5
        // cube, 125 blocks in total, so every placement origin below is surrounded by the host
        // rock.
        final BlockPos center = helper.m_177449_(new BlockPos(2, 2, 2));
        for (int x = -2; x <= 2; x++) {
            for (int y = -2; y <= 2; y++) {
                for (int z = -2; z <= 2; z++) {
                    level.m_7731_(center.m_7918_(x, y, z), Blocks.f_50069_.m_49966_(), 2);
                }
            }
        }

        // A fixed seed makes the placements repeat the same way on every run.
        final RandomSource random = RandomSource.m_216335_(6049L);
        // Place from several origins around the center so the check does not
        // depend on one exact ore-cluster pattern.
        for (int i = 0; i < 12; i++) {
            // Origins use x=(i%3)-1 and y=((i/3)%3)-1 at z=0, for example i=4 gives (0,0) and i=9
            // gives (-1,-1). Twelve passes visit all nine offsets once, and i=9 to 11 revisit the
            // first three.
            feature.m_224953_(level, level.m_7726_().m_8481_(), random,
                    center.m_7918_((i % 3) - 1, ((i / 3) % 3) - 1, 0));
        }

        // Only blocks inside the filled cube are counted, so ore placed outside it is ignored.
        int ores = 0;
        for (int x = -2; x <= 2; x++) {
            for (int y = -2; y <= 2; y++) {
                for (int z = -2; z <= 2; z++) {
                    if (level.m_8055_(center.m_7918_(x, y, z)).m_60713_(ModBlocks.GUNPOWDER_ORE.get())) {
                        ores++;
                    }
                }
            }
        }

        // At least one replaced block is enough. The exact cluster count is left free.
        helper.m_246336_(ores > 0,
                "The configured feature must replace stone with real gunpowder ore blocks");
        helper.m_177412_();
    }


    @GameTest(m_177046_ = "empty", m_177042_ = 55)
    public static void configuredGunpowderFeaturePlacesOreIntoDeepslate(final GameTestHelper helper) {
        final ServerLevel level = helper.m_177100_();
        final Registry<ConfiguredFeature<?, ?>> features = level.m_9598_()
                .m_175515_(Registries.f_256911_);
        final ResourceLocation id = ResourceLocation.fromNamespaceAndPath(
                "zombieapocalypse", "gunpowder_ore");
        final ConfiguredFeature<?, ?> feature = features.m_7745_(id);
        helper.m_246336_(feature != null,
                "Gunpowder feature must exist to generate both rock variants");

        // The cube here is filled with a different host block. Counting below looks only for the
        // deep ore variant.
        final BlockPos center = helper.m_177449_(new BlockPos(2, 2, 2));
        for (int x = -2; x <= 2; x++) {
            for (int y = -2; y <= 2; y++) {
                for (int z = -2; z <= 2; z++) {
                    level.m_7731_(center.m_7918_(x, y, z),
                            Blocks.f_152550_.m_49966_(), 2);
                }
            }
        }

        // This test uses its own seed and 16 passes. Passes i=12 to 15 revisit the offsets of i=3
        // to 6, for example i=15 gives (-1,1) like i=6.
        final RandomSource random = RandomSource.m_216335_(6053L);
        for (int i = 0; i < 16; i++) {
            feature.m_224953_(level, level.m_7726_().m_8481_(), random,
                    center.m_7918_((i % 3) - 1, ((i / 3) % 3) - 1, 0));
        }

        int ores = 0;
        for (int x = -2; x <= 2; x++) {
            for (int y = -2; y <= 2; y++) {
                for (int z = -2; z <= 2; z++) {
                    // Only the deep variant counts. Regular gunpowder ore placed into this cube
                    // would leave the count at zero.
                    if (level.m_8055_(center.m_7918_(x, y, z))
                            .m_60713_(ModBlocks.DEEPSLATE_GUNPOWDER_ORE.get())) {
                        ores++;
                    }
                }
            }
        }
        helper.m_246336_(ores > 0,
                "Gunpowder feature must replace deepslate with the deep ore variant");
        helper.m_177412_();
    }

    @GameTest(m_177046_ = "empty", m_177042_ = 35)
    public static void survivorCampNbtLoadsThroughTheWorldTemplateManager(final GameTestHelper helper) {
        // The template namespace differs from the mod id used elsewhere in this class, and loading
        // must succeed under that namespace.
        final ResourceLocation templateId = ResourceLocation.fromNamespaceAndPath(
                "za_remaster", "za_camp_01_roadside");
        final Optional<StructureTemplate> optional = helper.m_177100_()
                .m_215082_().m_230407_(templateId);
        helper.m_246336_(optional.isPresent(),
                "Camp NBT must load using its real resource namespace");
        final StructureTemplate camp = optional.orElseThrow();
        // The template's size is compared x, y, z against 24, 16 and 20.
        helper.m_246336_(camp.m_163801_().m_123341_() == 24
                        && camp.m_163801_().m_123342_() == 16
                        && camp.m_163801_().m_123343_() == 20,
                "The camp must retain its audited 24x16x20 dimensions");
        helper.m_177412_();
    }

    @GameTest(m_177046_ = "empty", m_177042_ = 35)
    public static void minecraftStructurePlacementWritesRealWorldBlocks(final GameTestHelper helper) {
        // A single block is written at the relative source position. The template call below
        // captures the 1x1x1 region at that spot.
        final BlockPos source = helper.m_177449_(new BlockPos(1, 2, 1));
        helper.m_177100_().m_7731_(source, Blocks.f_50075_.m_49966_(), 3);

        final StructureTemplate template = new StructureTemplate();
        template.m_163802_(helper.m_177100_(), source, new Vec3i(1, 1, 1),
                false, Blocks.f_50454_);

        final BlockPos destination = helper.m_177449_(new BlockPos(5, 2, 5));
        // The destination is passed as both position arguments, with fixed seed 6049. The call
        // must return true, and the block found at the destination must match the one written at
        // the source.
        final boolean placed = template.m_230328_(helper.m_177100_(), destination, destination,
                new StructurePlaceSettings(), RandomSource.m_216335_(6049L), 2);
        helper.m_246336_(placed, "The real Minecraft template placement API must succeed");
        helper.m_246336_(helper.m_177100_().m_8055_(destination).m_60713_(Blocks.f_50075_),
                "A placed structure block must exist at the expected world coordinate");
        helper.m_177412_();
    }
}
