/*
 * Declares ten entity types on a deferred register under the zombieapocalypse namespace. Each is
 * built lazily by an EntityType.Builder chain from a constructor reference and a mob category. One
 * human NPC uses CREATURE, seven zombie variants use MONSTER, and two projectile types use MISC.
 * Every chain passes a pair of floats and an integer, and ends with the same id string used for
 * registration. The human and projectile chains each add one further integer call.
 */
package com.obvalor.zombieapocalypse.core;

import com.obvalor.zombieapocalypse.entity.ArmoredInfectedEntity;
import com.obvalor.zombieapocalypse.entity.BruteEntity;
import com.obvalor.zombieapocalypse.entity.LurkerEntity;
import com.obvalor.zombieapocalypse.entity.NoiseMakerEntity;
import com.obvalor.zombieapocalypse.entity.RunnerEntity;
import com.obvalor.zombieapocalypse.entity.ScentBaitEntity;
import com.obvalor.zombieapocalypse.entity.ScreamerEntity;
import com.obvalor.zombieapocalypse.entity.TrackerEntity;
import com.obvalor.zombieapocalypse.entity.WalkerEntity;
import com.obvalor.zombieapocalypse.human.HumanNpcEntity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public final class ModEntities {
    public static final DeferredRegister<EntityType<?>> ENTITY_TYPES =
            DeferredRegister.create(ForgeRegistries.ENTITY_TYPES, "zombieapocalypse");

    /**
     * The only CREATURE entry, which keeps it in a different category from the seven MONSTER types
     * below; its extra integer call passes 2.
     */
    public static final RegistryObject<EntityType<HumanNpcEntity>> HUMAN_NPC =
            ENTITY_TYPES.register("human_npc", () -> EntityType.Builder
                    .m_20704_(HumanNpcEntity::new, MobCategory.CREATURE)
                    .m_20699_(0.6F, 1.8F)
                    .m_20702_(10)
                    .m_20717_(2)
                    .m_20712_("human_npc"));

    /**
     * The seven MONSTER types differ only in their float pair and integer; BRUTE has the largest
     * first float (0.98), and SCREAMER and BRUTE share the largest second float (2.35).
     */
    public static final RegistryObject<EntityType<WalkerEntity>> WALKER =
            ENTITY_TYPES.register("walker", () -> EntityType.Builder
                    .m_20704_(WalkerEntity::new, MobCategory.MONSTER)
                    .m_20699_(0.68F, 1.95F)
                    .m_20702_(8)
                    .m_20712_("walker"));

    public static final RegistryObject<EntityType<RunnerEntity>> RUNNER =
            ENTITY_TYPES.register("runner", () -> EntityType.Builder
                    .m_20704_(RunnerEntity::new, MobCategory.MONSTER)
                    .m_20699_(0.72F, 1.95F)
                    .m_20702_(10)
                    .m_20712_("runner"));

    public static final RegistryObject<EntityType<ScreamerEntity>> SCREAMER =
            ENTITY_TYPES.register("screamer", () -> EntityType.Builder
                    .m_20704_(ScreamerEntity::new, MobCategory.MONSTER)
                    .m_20699_(0.7F, 2.35F)
                    .m_20702_(10)
                    .m_20712_("screamer"));

    public static final RegistryObject<EntityType<BruteEntity>> BRUTE =
            ENTITY_TYPES.register("brute", () -> EntityType.Builder
                    .m_20704_(BruteEntity::new, MobCategory.MONSTER)
                    .m_20699_(0.98F, 2.35F)
                    .m_20702_(10)
                    .m_20712_("brute"));

    public static final RegistryObject<EntityType<LurkerEntity>> LURKER =
            ENTITY_TYPES.register("lurker", () -> EntityType.Builder
                    .m_20704_(LurkerEntity::new, MobCategory.MONSTER)
                    .m_20699_(0.72F, 1.95F)
                    .m_20702_(9)
                    .m_20712_("lurker"));

    public static final RegistryObject<EntityType<ArmoredInfectedEntity>> ARMORED_INFECTED =
            ENTITY_TYPES.register("armored_infected", () -> EntityType.Builder
                    .m_20704_(ArmoredInfectedEntity::new, MobCategory.MONSTER)
                    .m_20699_(0.84F, 1.98F)
                    .m_20702_(9)
                    .m_20712_("armored_infected"));

    public static final RegistryObject<EntityType<TrackerEntity>> TRACKER =
            ENTITY_TYPES.register("tracker", () -> EntityType.Builder
                    .m_20704_(TrackerEntity::new, MobCategory.MONSTER)
                    .m_20699_(0.7F, 1.95F)
                    .m_20702_(9)
                    .m_20712_("tracker"));

    /**
     * The projectiles take the smallest float pairs (0.25 here, 0.22 for scent bait) and both pass
     * 8 and then 10 to the two integer calls.
     */
    public static final RegistryObject<EntityType<NoiseMakerEntity>> NOISE_MAKER_PROJECTILE =
            ENTITY_TYPES.register("noise_maker_projectile", () -> EntityType.Builder
                    .m_20704_(NoiseMakerEntity::new, MobCategory.MISC)
                    .m_20699_(0.25F, 0.25F)
                    .m_20702_(8)
                    .m_20717_(10)
                    .m_20712_("noise_maker_projectile"));

    /**
     * The id string in the last builder call matches the registration name in every entry, so
     * renaming one entry means changing both strings.
     */
    public static final RegistryObject<EntityType<ScentBaitEntity>> SCENT_BAIT_PROJECTILE =
            ENTITY_TYPES.register("scent_bait_projectile", () -> EntityType.Builder
                    .m_20704_(ScentBaitEntity::new, MobCategory.MISC)
                    .m_20699_(0.22F, 0.22F)
                    .m_20702_(8)
                    .m_20717_(10)
                    .m_20712_("scent_bait_projectile"));

    private ModEntities() {
    }
}
