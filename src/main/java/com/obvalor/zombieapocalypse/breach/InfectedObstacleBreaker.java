/*
 * Decides whether an infected may break a block in its way and how much work that takes.
 * firstLocalObstruction casts a block-collider ray from the infected toward a point on its target,
 * profile maps the entity class to a Profile, and evaluate runs an ordered chain of denials before
 * returning the required work. Profile holds a per-archetype work rate, hardness limit and bitmask
 * of allowed categories, and Category ties each obstacle tag to a resistance multiplier.
 */
package com.obvalor.zombieapocalypse.breach;

import com.obvalor.zombieapocalypse.config.ApocalypseConfig;
import com.obvalor.zombieapocalypse.entity.AbstractInfected;
import com.obvalor.zombieapocalypse.entity.ArmoredInfectedEntity;
import com.obvalor.zombieapocalypse.entity.BruteEntity;
import com.obvalor.zombieapocalypse.entity.LurkerEntity;
import com.obvalor.zombieapocalypse.entity.RunnerEntity;
import com.obvalor.zombieapocalypse.entity.ScreamerEntity;
import com.obvalor.zombieapocalypse.entity.TrackerEntity;
import com.obvalor.zombieapocalypse.entity.WalkerEntity;
import com.obvalor.zombieapocalypse.siege.SiegeBlockTags;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.ForgeEventFactory;

import org.jetbrains.annotations.Nullable;

/**
 * Finds blocks between an infected and its target and decides whether that infected may break them.
 */
public final class InfectedObstacleBreaker {
    private InfectedObstacleBreaker() {}

    /**
     * The first matching instanceof wins, so a class extending another listed type gets the
     * earlier profile; unlisted types get NONE, which evaluate rejects.
     */
    public static Profile profile(AbstractInfected infected) {
        if (infected instanceof BruteEntity) return Profile.BRUTE;
        if (infected instanceof ArmoredInfectedEntity) return Profile.ARMORED;
        if (infected instanceof RunnerEntity) return Profile.RUNNER;
        if (infected instanceof TrackerEntity) return Profile.TRACKER;
        if (infected instanceof WalkerEntity) return Profile.WALKER;
        if (infected instanceof LurkerEntity) return Profile.LURKER;
        if (infected instanceof ScreamerEntity) return Profile.SCREAMER;
        return Profile.NONE;
    }

    @Nullable
    public static BlockPos firstLocalObstruction(
        ServerLevel level,
        AbstractInfected infected,
        LivingEntity target
    ) {
        if (level == null || infected == null || target == null || !target.m_6084_()) return null;
        Vec3 start = infected.m_146892_();
        // Lifts the aim point by 0.55 of the target's m_20206_ value above its position.
        Vec3 targetCenter = target.m_20182_().m_82520_(0.0D, target.m_20206_() * 0.55D, 0.0D);
        Vec3 toward = targetCenter.m_82546_(start);
        double distance = toward.m_82553_();
        // A near-zero distance would blow up the scale factor below, so such cases report no
        // obstruction.
        if (distance < 0.05D) return null;
        double reach = ApocalypseConfig.VALUES.infectedObstacleBreakReach.get();
        // The ray stops at reach+0.65 blocks or at the target, whichever is nearer; e.g. reach 2
        // with the target 10 away gives a factor of 0.265, so the ray covers 2.65 blocks.
        Vec3 end = start.m_82549_(toward.m_82490_(Math.min(1.0D, (reach + 0.65D) / distance)));
        BlockHitResult hit = level.m_45547_(new ClipContext(
            start,
            end,
            ClipContext.Block.COLLIDER,
            ClipContext.Fluid.NONE,
            infected
        ));
        if (hit.m_6662_() != HitResult.Type.BLOCK) return null;
        BlockPos pos = hit.m_82425_().m_7949_();
        // The hit block's center must still lie within reach; the squared distance is compared
        // with reach squared.
        if (infected.m_20275_(
            pos.m_123341_() + 0.5D,
            pos.m_123342_() + 0.5D,
            pos.m_123343_() + 0.5D
        ) > reach * reach) return null;
        return pos;
    }

    /**
     * Each denial returns a reason string, and checks run in a fixed order; the forge destroy
     * event fires only when fireDestroyEvent is true and every earlier check has passed, so
     * callers can skip it by passing false.
     */
    public static Check evaluate(
        ServerLevel level,
        AbstractInfected infected,
        BlockPos pos,
        Profile profile,
        boolean fireDestroyEvent
    ) {
        if (level == null || infected == null || pos == null || profile == Profile.NONE) {
            return Check.denied("invalid_context");
        }
        if (!ApocalypseConfig.VALUES.infectedObstacleBreakingEnabled.get()) {
            return Check.denied("disabled");
        }
        // Positions failing either level check are denied before the block state is read.
        if (!level.m_46749_(pos) || !level.m_6857_().m_61937_(pos)) {
            return Check.denied("unavailable");
        }
        if (ApocalypseConfig.VALUES.infectedObstacleBreakingRequiresMobGriefing.get()
            && !ForgeEventFactory.getMobGriefingEvent(level, infected)) {
            return Check.denied("mob_griefing_disabled");
        }
        BlockState state = level.m_8055_(pos);
        if (state.m_60795_() || state.m_204336_(SiegeBlockTags.PROTECTED)) {
            return Check.denied("protected");
        }
        // Blocks with a block entity are refused, whether the state or the level reports one.
        if (state.m_155947_() || level.m_7702_(pos) != null) {
            return Check.denied("block_entity");
        }
        // The category is the first matching tag in Category declaration order, so a block
        // carrying several tags takes the earliest.
        Category category = Category.of(state);
        if (category == null || !profile.allows(category)) {
            return Check.denied("archetype_disallowed");
        }
        float hardness = state.m_60800_(level, pos);
        // Negative hardness, as unbreakable blocks report, and non-finite values are denied along
        // with anything above the profile's limit.
        if (!Float.isFinite(hardness) || hardness < 0.0F || hardness > profile.maxHardness) {
            return Check.denied("hardness");
        }
        if (!state.canEntityDestroy(level, pos, infected)) return Check.denied("block_destroy_veto");
        if (fireDestroyEvent && !ForgeEventFactory.onEntityDestroyBlock(infected, pos, state)) {
            return Check.denied("forge_destroy_veto");
        }
        // Example: hardness 2 in WOODEN_BARRIER gives (20+60)*0.9 = 72 work, which is 57.6 times
        // RUNNER's workPerTick of 1.25.
        double requiredWork = (20.0D + Math.max(0.0F, hardness) * 30.0D)
            * category.resistanceMultiplier;
        return new Check(true, Math.max(1.0D, requiredWork), category, "allowed");
    }

    /**
     * Each profile pairs a work rate, a maximum hardness and a bitmask of permitted categories;
     * every tier's categories include all categories of the tiers listed above it.
     */
    public enum Profile {
        NONE(0.0D, 0.0D, 0),
        SCREAMER(0.45D, 1.0D, mask(Category.FRAGILE)),
        LURKER(0.65D, 1.0D, mask(Category.FRAGILE)),
        WALKER(0.85D, 3.0D, mask(Category.FRAGILE, Category.WOODEN_ENTRY)),
        TRACKER(1.00D, 3.0D, mask(
            Category.FRAGILE, Category.WOODEN_ENTRY, Category.WOODEN_BARRIER
        )),
        RUNNER(1.25D, 3.0D, mask(
            Category.FRAGILE, Category.WOODEN_ENTRY, Category.WOODEN_BARRIER
        )),
        ARMORED(1.80D, 4.0D, mask(
            Category.FRAGILE,
            Category.WOODEN_ENTRY,
            Category.WOODEN_BARRIER,
            Category.WOODEN_STRUCTURE,
            Category.SOFT_STRUCTURE
        )),
        BRUTE(4.00D, 5.0D, mask(
            Category.FRAGILE,
            Category.WOODEN_ENTRY,
            Category.WOODEN_BARRIER,
            Category.WOODEN_STRUCTURE,
            Category.SOFT_STRUCTURE,
            Category.LIGHT_MASONRY,
            Category.REINFORCED_MASONRY
        ));

        public final double workPerTick;
        public final double maxHardness;
        private final int categoryMask;

        Profile(double workPerTick, double maxHardness, int categoryMask) {
            this.workPerTick = workPerTick;
            this.maxHardness = maxHardness;
            this.categoryMask = categoryMask;
        }

        public boolean allows(Category category) {
            // Bit i stands for the Category with ordinal i; mask and allows both use ordinal, so
            // the two stay consistent, but more than 32 categories would not fit an int.
            return category != null && (categoryMask & (1 << category.ordinal())) != 0;
        }

        private static int mask(Category... categories) {
            int mask = 0;
            for (Category category : categories) mask |= 1 << category.ordinal();
            return mask;
        }
    }

    /**
     * Denied checks carry zero work and no category; allowed ones carry their category and at
     * least 1 work.
     */
    public record Check(
        boolean allowed,
        double requiredWork,
        @Nullable Category category,
        String reason
    ) {
        private static Check denied(String reason) {
            return new Check(false, 0.0D, null, reason);
        }

        @Nullable
        public Category category() { return category; }
    }

    /**
     * Declaration order sets both the tag priority in of and the bit positions in Profile masks.
     */
    public enum Category {
        FRAGILE(InfectedObstacleBlockTags.FRAGILE, 0.40D),
        WOODEN_ENTRY(InfectedObstacleBlockTags.WOODEN_ENTRY, 0.75D),
        WOODEN_BARRIER(InfectedObstacleBlockTags.WOODEN_BARRIER, 0.90D),
        WOODEN_STRUCTURE(InfectedObstacleBlockTags.WOODEN_STRUCTURE, 1.00D),
        SOFT_STRUCTURE(InfectedObstacleBlockTags.SOFT_STRUCTURE, 0.80D),
        /**
         * Masonry multipliers far exceed the wooden ones; e.g. hardness 1.5 light masonry needs
         * (20+45)*5 = 325 work.
         */
        LIGHT_MASONRY(InfectedObstacleBlockTags.LIGHT_MASONRY, 5.00D),
        REINFORCED_MASONRY(InfectedObstacleBlockTags.REINFORCED_MASONRY, 9.00D);

        final TagKey<Block> tag;
        final double resistanceMultiplier;

        Category(TagKey<Block> tag, double resistanceMultiplier) {
            this.tag = tag;
            this.resistanceMultiplier = resistanceMultiplier;
        }

        @Nullable
        static Category of(BlockState state) {
            for (Category category : values()) {
                if (state.m_204336_(category.tag)) return category;
            }
            return null;
        }
    }
}
