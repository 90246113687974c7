/*
 * Decides whether a breaching brute may break a block, returning a Check with an allowed flag, the
 * block's hardness and a short reason code. Both entry points run one shared chain of rules in a
 * fixed order and stop at the first failure, so the reason names the earliest rule that denied.
 * HordeBreachCoordinator calls evaluate when picking a block to hit and evaluateForDestruction
 * right before removing it, and only the latter posts Forge's entity-destroy-block event.
 */
package com.obvalor.zombieapocalypse.siege;

import com.obvalor.zombieapocalypse.config.ApocalypseConfig;
import com.obvalor.zombieapocalypse.entity.BruteEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.event.ForgeEventFactory;

public final class BreachBlockPolicy {

    private BreachBlockPolicy() {
    }

    public static Check evaluate(ServerLevel level, BruteEntity brute, BlockPos pos) {
        return evaluate(level, brute, pos, false);
    }

    public static Check evaluateForDestruction(ServerLevel level, BruteEntity brute, BlockPos pos) {
        return evaluate(level, brute, pos, true);
    }

    /**
     * Context, config and world checks run before the block state is read; reordering them changes
     * which reason a caller sees when several rules fail at once.
     */
    private static Check evaluate(ServerLevel level, BruteEntity brute, BlockPos pos, boolean fireDestroyEvent) {
        if (level == null || brute == null || pos == null) {
            return Check.denied("invalid_context");
        }
        if (!ApocalypseConfig.VALUES.siegeBlockBreachingEnabled.get()) {
            return Check.denied("disabled");
        }
        if (!level.m_46749_(pos)) {
            return Check.denied("chunk_unloaded");
        }
        if (!level.m_6857_().m_61937_(pos)) {
            return Check.denied("outside_world_border");
        }

        double reach = ApocalypseConfig.VALUES.siegeBreachReach.get();
        // The distance to the block's centre is compared against reach squared; with a reach of 4,
        // anything past 16 is out_of_reach.
        if (brute.m_20275_(pos.m_123341_() + 0.5D, pos.m_123342_() + 0.5D, pos.m_123343_() + 0.5D) > reach * reach) {
            return Check.denied("out_of_reach");
        }
        if (ApocalypseConfig.VALUES.siegeBreachingRequiresMobGriefing.get()
                && !ForgeEventFactory.getMobGriefingEvent(level, brute)) {
            return Check.denied("mob_griefing_disabled");
        }

        BlockState state = level.m_8055_(pos);
        if (state.m_60795_()) {
            return Check.denied("air");
        }
        // PROTECTED is tested before BREACHABLE, so a block carrying both tags is denied.
        if (state.m_204336_(SiegeBlockTags.PROTECTED)) {
            return Check.denied("protected_tag");
        }
        if (!state.m_204336_(SiegeBlockTags.BREACHABLE)) {
            return Check.denied("not_breachable_tag");
        }
        if (ApocalypseConfig.VALUES.siegeProtectBlockEntities.get()
                && (state.m_155947_() || level.m_7702_(pos) != null)) {
            return Check.denied("block_entity");
        }

        float hardness = state.m_60800_(level, pos);
        // NaN, infinite or negative hardness, including the -1 Minecraft uses for unbreakable
        // blocks, is denied outright.
        if (!Float.isFinite(hardness) || hardness < 0.0F) {
            return Check.denied("unbreakable");
        }
        if (hardness > ApocalypseConfig.VALUES.siegeBreachMaxHardness.get()) {
            return Check.denied("too_hard");
        }
        if (!state.canEntityDestroy(level, pos, brute)) {
            return Check.denied("block_destroy_veto");
        }
        // The event is posted only on the destruction path, so the per-hit checks made by evaluate
        // never post it.
        if (fireDestroyEvent && !ForgeEventFactory.onEntityDestroyBlock(brute, pos, state)) {
            return Check.denied("forge_destroy_veto");
        }

        return new Check(true, Math.max(0.0F, hardness), "allowed");
    }

    /**
     * Denials always carry hardness 0, so callers must test allowed before trusting hardness.
     */
    public record Check(boolean allowed, float hardness, String reason) {
        private static Check denied(String reason) {
            return new Check(false, 0.0F, reason);
        }
    }
}
