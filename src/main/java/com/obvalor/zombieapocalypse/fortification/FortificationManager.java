/*
 * Keeps per-block fortification records in FortificationSavedData, keyed by the packed canonical
 * position, and offers reinforce, repair, damage, snapshot and remove operations on them. Every
 * public operation first maps the clicked position to a canonical one, so both halves of a door
 * share one record. All operations except remove then pass the record through validateEntry, which
 * drops records whose block is gone or changed and clamps integrity and timestamps. Tier maxima
 * and repair and damage scaling are read from ApocalypseConfig, and each change marks the saved
 * data dirty.
 */
package com.obvalor.zombieapocalypse.fortification;

import com.obvalor.zombieapocalypse.config.ApocalypseConfig;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;

public final class FortificationManager {
    public static final int MAX_TIER = 3;
    /**
     * Tolerance for integrity comparisons: a value within this of zero counts as broken, and one
     * within this of the maximum counts as full.
     */
    private static final double EPSILON = 1.0E-6;

    private FortificationManager() {
    }

    /**
     * Raises a block one tier and sets its integrity to the new tier's full maximum. A first
     * reinforcement stamps the current game time as fortifiedAt, while an upgrade keeps the
     * earlier fortifiedAt and lastDamagedAt.
     */
    public static ActionResult reinforce(ServerLevel level, BlockPos clickedPos) {
        if (level == null || clickedPos == null || !ApocalypseConfig.VALUES.fortificationEnabled.get()) {
            return ActionResult.DISABLED;
        }
        BlockPos pos = canonicalPos(level, clickedPos);
        if (!level.m_46749_(pos)) return ActionResult.INVALID_TARGET;
        BlockState state = level.m_8055_(pos);
        if (!canFortify(level, pos, state)) return ActionResult.INVALID_TARGET;

        FortificationSavedData data = FortificationSavedData.get(level);
        // Runs before the old record is read, so a stale record for a replaced block is dropped
        // and the new block starts at tier 1.
        validateEntry(level, pos, data);
        FortificationSavedData.Entry old = data.entries().get(pos.m_121878_());
        // A tier 2 record becomes tier 3. A tier 3 record gives 4, which exceeds MAX_TIER, so
        // MAX_TIER is returned with nothing changed.
        int nextTier = old == null ? 1 : old.tier() + 1;
        if (nextTier > MAX_TIER) return ActionResult.MAX_TIER;
        double max = maxIntegrity(nextTier);
        long now = level.m_46467_();
        data.entries().put(pos.m_121878_(), new FortificationSavedData.Entry(
                blockId(state),
                nextTier,
                max,
                old == null ? now : old.fortifiedAt(),
                old == null ? 0L : old.lastDamagedAt()
        ));
        data.m_77762_();
        level.m_5594_(null, pos, SoundEvents.f_11671_, SoundSource.BLOCKS, 0.62F, 1.0F + nextTier * 0.04F);
        level.m_8767_(ParticleTypes.f_123797_, pos.m_123341_() + 0.5D, pos.m_123342_() + 0.6D, pos.m_123343_() + 0.5D,
                7 + nextTier * 2, 0.32D, 0.34D, 0.32D, 0.06D);
        return nextTier == 1 ? ActionResult.FORTIFIED : ActionResult.UPGRADED;
    }

    public static RepairResult repair(ServerLevel level, BlockPos clickedPos) {
        if (level == null || clickedPos == null || !ApocalypseConfig.VALUES.fortificationEnabled.get()) {
            return RepairResult.of(ActionResult.DISABLED, Snapshot.NONE, 0.0D);
        }
        BlockPos pos = canonicalPos(level, clickedPos);
        FortificationSavedData data = FortificationSavedData.get(level);
        FortificationSavedData.Entry entry = validateEntry(level, pos, data);
        if (entry == null) return RepairResult.of(ActionResult.NOT_FORTIFIED, Snapshot.NONE, 0.0D);
        double max = maxIntegrity(entry.tier());
        if (entry.integrity() + EPSILON >= max) return RepairResult.of(ActionResult.ALREADY_FULL, snapshot(entry), 0.0D);
        double amount = Math.max(0.0D, ApocalypseConfig.VALUES.fortificationRepairPerKit.get());
        // With max 100, integrity 70 and a kit worth 50, only 30 is added and reported. A negative
        // configured kit amount has already been clamped to 0.
        double repaired = Math.min(amount, max - entry.integrity());
        if (repaired <= EPSILON) return RepairResult.of(ActionResult.ALREADY_FULL, snapshot(entry), 0.0D);
        FortificationSavedData.Entry updated = new FortificationSavedData.Entry(
                entry.blockId(), entry.tier(), entry.integrity() + repaired, entry.fortifiedAt(), entry.lastDamagedAt());
        data.entries().put(pos.m_121878_(), updated);
        data.m_77762_();
        level.m_5594_(null, pos, SoundEvents.f_11671_, SoundSource.BLOCKS, 0.48F, 1.22F);
        level.m_8767_(ParticleTypes.f_123797_, pos.m_123341_() + 0.5D, pos.m_123342_() + 0.6D, pos.m_123343_() + 0.5D,
                6, 0.25D, 0.28D, 0.25D, 0.04D);
        return RepairResult.of(ActionResult.REPAIRED, snapshot(updated), repaired);
    }

    public static DamageResult damage(ServerLevel level, BlockPos target, double work) {
        if (level == null || target == null || work <= 0.0D || !ApocalypseConfig.VALUES.fortificationEnabled.get()) {
            return new DamageResult(false, false, Math.max(0.0D, work), Snapshot.NONE);
        }
        BlockPos pos = canonicalPos(level, target);
        FortificationSavedData data = FortificationSavedData.get(level);
        FortificationSavedData.Entry entry = validateEntry(level, pos, data);
        if (entry == null) return new DamageResult(false, false, work, Snapshot.NONE);
        // Work is scaled by the configured multiplier into integrity loss. A multiplier of 0 makes
        // the block take no damage and returns all work unabsorbed.
        double damage = work * Math.max(0.0D, ApocalypseConfig.VALUES.fortificationBreachDamageMultiplier.get());
        if (damage <= EPSILON) return new DamageResult(false, false, work, snapshot(entry));
        // This is the work needed to drain the remaining integrity, capped at the work supplied.
        // With work 10, multiplier 2 and integrity 12, damage is 20 and absorbed work is 6, so the
        // block breaks with 4 work remaining. With integrity 50, all 10 is absorbed and integrity
        // drops to 30 with 0 remaining.
        double absorbedSourceWork = Math.min(work, entry.integrity()
                / Math.max(EPSILON, ApocalypseConfig.VALUES.fortificationBreachDamageMultiplier.get()));
        double newIntegrity = Math.max(0.0D, entry.integrity() - damage);
        long now = level.m_46467_();
        // A broken fortification deletes its record instead of storing zero integrity; this method
        // never removes the block itself.
        if (newIntegrity <= EPSILON) {
            data.entries().remove(pos.m_121878_());
            data.m_77762_();
            level.m_5594_(null, pos, SoundEvents.f_12055_, SoundSource.BLOCKS, 0.8F, 0.72F);
            level.m_46796_(2001, pos, Block.m_49956_(level.m_8055_(pos)));
            return new DamageResult(true, true, Math.max(0.0D, work - absorbedSourceWork), Snapshot.NONE);
        }
        FortificationSavedData.Entry updated = new FortificationSavedData.Entry(
                entry.blockId(), entry.tier(), newIntegrity, entry.fortifiedAt(), now);
        data.entries().put(pos.m_121878_(), updated);
        data.m_77762_();
        level.m_5594_(null, pos, SoundEvents.f_12058_, SoundSource.BLOCKS, 0.42F, 0.92F);
        level.m_46796_(2001, pos, Block.m_49956_(level.m_8055_(pos)));
        return new DamageResult(true, false, Math.max(0.0D, work - absorbedSourceWork), snapshot(updated));
    }

    public static Snapshot snapshot(ServerLevel level, BlockPos clickedPos) {
        if (level == null || clickedPos == null) return Snapshot.NONE;
        BlockPos pos = canonicalPos(level, clickedPos);
        FortificationSavedData.Entry entry = validateEntry(level, pos, FortificationSavedData.get(level));
        return entry == null ? Snapshot.NONE : snapshot(entry);
    }

    public static boolean remove(ServerLevel level, BlockPos clickedPos) {
        if (level == null || clickedPos == null) return false;
        BlockPos pos = canonicalPos(level, clickedPos);
        FortificationSavedData data = FortificationSavedData.get(level);
        boolean removed = data.entries().remove(pos.m_121878_()) != null;
        if (removed) data.m_77762_();
        return removed;
    }

    /**
     * The position comes back unchanged for null or unloaded input and for anything other than the
     * upper half of a door. An upper half maps to the block below only when that block is the same
     * door block.
     */
    public static BlockPos canonicalPos(ServerLevel level, BlockPos pos) {
        if (level == null || pos == null || !level.m_46749_(pos)) return pos;
        BlockState state = level.m_8055_(pos);
        if (state.m_60734_() instanceof DoorBlock && state.m_61138_(DoorBlock.f_52730_)
                && state.m_61143_(DoorBlock.f_52730_) == DoubleBlockHalf.UPPER) {
            BlockPos below = pos.m_7495_();
            if (level.m_46749_(below) && level.m_8055_(below).m_60734_() == state.m_60734_()) return below;
        }
        return pos;
    }

    /**
     * A block qualifies only if it is not air, has the fortifiable tag and lacks the protected
     * tag. It must also have no block entity when the config protects those, and a finite
     * non-negative hardness, which excludes unbreakable blocks that report negative hardness.
     */
    private static boolean canFortify(ServerLevel level, BlockPos pos, BlockState state) {
        if (state.m_60795_() || !state.m_204336_(FortificationBlockTags.FORTIFIABLE)) return false;
        if (state.m_204336_(FortificationBlockTags.PROTECTED)) return false;
        if (ApocalypseConfig.VALUES.fortificationProtectBlockEntities.get()
                && (state.m_155947_() || level.m_7702_(pos) != null)) return false;
        float hardness = state.m_60800_(level, pos);
        return Float.isFinite(hardness) && hardness >= 0.0F;
    }

    private static FortificationSavedData.Entry validateEntry(ServerLevel level, BlockPos pos,
                                                             FortificationSavedData data) {
        if (level == null || pos == null || data == null || !level.m_46749_(pos)) return null;
        long key = pos.m_121878_();
        FortificationSavedData.Entry entry = data.entries().get(key);
        if (entry == null) return null;
        BlockState current = level.m_8055_(pos);
        // A record whose block became air or a different block id is deleted, so a replaced block
        // never inherits the old integrity.
        if (current.m_60795_() || !entry.blockId().equals(blockId(current))) {
            data.entries().remove(key);
            data.m_77762_();
            return null;
        }
        double max = maxIntegrity(entry.tier());
        long now = level.m_46467_();
        // Integrity is clamped into 0 to the tier maximum; if the config lowers tier integrity
        // from 100 to 60, for example, a stored 100 becomes 60.
        double integrity = Math.min(max, Math.max(0.0D, entry.integrity()));
        // A fortifiedAt in the future is pulled back to now, while a future lastDamagedAt is reset
        // to 0, the value a never-damaged record carries.
        long fortifiedAt = entry.fortifiedAt() > now ? now : entry.fortifiedAt();
        long damagedAt = entry.lastDamagedAt() > now ? 0L : entry.lastDamagedAt();
        // The record is rewritten and the data marked dirty only when a value actually changed.
        if (Math.abs(integrity - entry.integrity()) > EPSILON
                || fortifiedAt != entry.fortifiedAt()
                || damagedAt != entry.lastDamagedAt()) {
            FortificationSavedData.Entry repaired = new FortificationSavedData.Entry(
                    entry.blockId(), entry.tier(), integrity, fortifiedAt, damagedAt);
            data.entries().put(key, repaired);
            data.m_77762_();
            return repaired;
        }
        return entry;
    }

    private static String blockId(BlockState state) {
        ResourceLocation id = BuiltInRegistries.f_256975_.m_7981_(state.m_60734_());
        return id == null ? "minecraft:air" : id.toString();
    }

    /**
     * The tier is clamped to 1..MAX_TIER before the lookup, so tier 0 reads the tier-one value and
     * tier 5 the tier-three value. Values are read from config on every call.
     */
    public static double maxIntegrity(int tier) {
        return switch (Math.max(1, Math.min(MAX_TIER, tier))) {
            case 1 -> ApocalypseConfig.VALUES.fortificationTierOneIntegrity.get();
            case 2 -> ApocalypseConfig.VALUES.fortificationTierTwoIntegrity.get();
            default -> ApocalypseConfig.VALUES.fortificationTierThreeIntegrity.get();
        };
    }

    private static Snapshot snapshot(FortificationSavedData.Entry entry) {
        return new Snapshot(true, entry.tier(), entry.integrity(), maxIntegrity(entry.tier()), entry.lastDamagedAt());
    }

    public enum ActionResult {
        FORTIFIED,
        UPGRADED,
        REPAIRED,
        MAX_TIER,
        ALREADY_FULL,
        NOT_FORTIFIED,
        INVALID_TARGET,
        DISABLED
    }

    public record Snapshot(boolean fortified, int tier, double integrity, double maxIntegrity, long lastDamagedAt) {
        public static final Snapshot NONE = new Snapshot(false, 0, 0.0D, 0.0D, 0L);

        /**
         * Rounded and clamped to 0..100, so 66.6 of 100 gives 67. An unfortified snapshot or a
         * near-zero maximum gives 0.
         */
        public int integrityPercent() {
            if (!fortified || maxIntegrity <= EPSILON) return 0;
            return Math.max(0, Math.min(100, (int) Math.round(integrity / maxIntegrity * 100.0D)));
        }
    }

    public record RepairResult(ActionResult result, Snapshot snapshot, double repaired) {
        static RepairResult of(ActionResult result, Snapshot snapshot, double repaired) {
            return new RepairResult(result, snapshot, repaired);
        }
    }

    /**
     * changed is true when integrity fell or the record was deleted, and broken only when it was
     * deleted. remainingWork is the incoming work the fortification did not absorb.
     */
    public record DamageResult(boolean changed, boolean broken, double remainingWork, Snapshot snapshot) {
    }
}
