package com.obvalor.zombieapocalypse.human.faction;

import com.obvalor.zombieapocalypse.config.ApocalypseConfig;
import com.obvalor.zombieapocalypse.entity.AbstractInfected;
import com.obvalor.zombieapocalypse.human.HumanNpcEntity;
import com.obvalor.zombieapocalypse.human.performance.HumanAiPerformanceManager;

import java.util.Comparator;
import java.util.List;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.phys.AABB;

/** AI adapter that converts faction relations into vanilla targets. */
public final class HumanFactionTargetController {
    private HumanFactionTargetController() {}

    /**
     * Targets are tried in a fixed order: the priority attacker, then the kept current target,
     * then hostile mobs, then hostile humans and players. Each stage returns once it sets a
     * target. If none does, the nearest visible suspicious player is only passed to m_24960_.
     */
    public static void tick(HumanNpcEntity npc) {
        // The ServerLevel pattern binds level, which the area queries further down use.
        if (!(npc.m_9236_() instanceof ServerLevel level) || !npc.m_6084_()) return;
        // Provocation is advanced before any relation check, so isProvokedBy calls later in this
        // tick read updated state.
        npc.tickProvocation();
        LivingEntity priorityAttacker = npc.priorityAttacker();
        // An invalid or disallowed priority attacker is forgotten. One that fails m_142582_ is
        // kept for later ticks, but if it is the current m_5448_ target it is cleared so the scans
        // below can choose another.
        if (priorityAttacker != null) {
            if (!HumanFactionService.validCombatTarget(npc, priorityAttacker)
                    || !npc.allyController().allowsEngagement(npc, priorityAttacker)) {
                npc.clearPriorityAttacker();
            } else if (npc.m_142582_(priorityAttacker)) {
                npc.m_6710_(priorityAttacker);
                npc.rememberSeenHostile(priorityAttacker);
                npc.m_21563_().m_24960_(priorityAttacker, 40.0F, 40.0F);
                return;
            } else if (npc.m_5448_() == priorityAttacker) npc.m_6710_(null);
        }
        LivingEntity current = npc.m_5448_();
        boolean retainingFactionConflict = false;
        // Infected targets skip re-validation here and, through the check after this block, also
        // stop all scanning.
        if (current != null && !(current instanceof AbstractInfected)) {
            boolean valid = HumanFactionService.validCombatTarget(npc, current)
                    && npc.allyController().allowsEngagement(npc, current);
            boolean visible = valid && npc.m_142582_(current);
            if (valid && visible) {
                npc.rememberSeenHostile(current);
                npc.m_21563_().m_24960_(current, 35.0F, 35.0F);
                // This flag is set only for a visible, valid human or player target. Hostile mobs
                // can still take priority over that target, but the faction scan is skipped.
                retainingFactionConflict = current instanceof HumanNpcEntity
                        || current instanceof ServerPlayer;
            } else {
                // Threat memory is wiped only when the target became invalid, not when it is
                // merely out of m_142582_, and only if the remembered id matches this target.
                if (!valid && npc.rememberedHostileId() != null
                        && npc.rememberedHostileId().equals(current.m_20148_())) {
                    npc.clearHostileThreatMemory();
                }
                npc.m_6710_(null);
                current = null;
            }
        }
        if (npc.m_5448_() instanceof AbstractInfected) return;
        // The area scans run only when allowScheduled permits VISION work. Otherwise this tick
        // keeps whatever target survived above.
        if (!HumanAiPerformanceManager.allowScheduled(
                npc, HumanAiPerformanceManager.WorkType.VISION, 8)) return;
        ResourceLocation faction = HumanFactionService.factionId(npc);
        HumanFactionDefinition definition = HumanFactionManager.get(faction);
        // 40 matches the manager's default engagement_range for a faction with no loaded
        // definition.
        double range = definition == null ? 40.0D : definition.engagementRange();

        // The box extends range in every direction. The m_20280_ filters compare against range
        // squared (1600 for range 40), which trims the box's corners.
        AABB box = npc.m_20191_().m_82400_(range);
        if (ApocalypseConfig.VALUES.humanCombatAttackHostileMobsEnabled.get()) {
            List<LivingEntity> hostileMobs = level.m_6443_(LivingEntity.class, box, target ->
                    target != npc
                            && target.m_6084_()
                            && !(target instanceof AbstractInfected)
                            && (target instanceof Enemy
                            || target.m_6095_().m_20674_() == MobCategory.MONSTER)
                            && npc.m_20280_(target) <= range * range
                            && npc.allyController().allowsEngagement(npc, target));
            // Nearest first. Because testedMobs++ is compared before incrementing, at most six
            // mobs are tested, and the seventh breaks the loop.
            hostileMobs.sort(Comparator.comparingDouble(npc::m_20280_));
            int testedMobs = 0;
            for (LivingEntity hostile : hostileMobs) {
                if (testedMobs++ >= 6) break;
                if (!npc.m_142582_(hostile)) continue;
                npc.m_6710_(hostile);
                npc.rememberSeenHostile(hostile);
                npc.m_21563_().m_24960_(hostile, 35.0F, 35.0F);
                return;
            }
        }

        // A visible hostile NPC or player kept from the current target is not replaced by the
        // faction scan.
        if (retainingFactionConflict && npc.m_5448_() != null) return;


        List<LivingEntity> candidates = level.m_6443_(LivingEntity.class, box, target ->
                target != npc
                        && target.m_6084_()
                        && (target instanceof HumanNpcEntity || target instanceof ServerPlayer)
                        && npc.m_20280_(target) <= range * range
                        && HumanFactionService.hostile(npc, target)
                        && npc.allyController().allowsEngagement(npc, target));
        // The priority bonus is subtracted from distance. For example, a target 20 away with bonus
        // 8 sorts before one 15 away with no bonus, because 12 is less than 15.
        candidates.sort(Comparator.comparingDouble(sortTarget ->
                npc.m_20270_(sortTarget)
                        - npc.socialMemoryController().targetPriorityBonus(npc, sortTarget)));
        int tested = 0;
        for (LivingEntity candidate : candidates) {
            if (tested++ >= 6) break;
            if (npc.m_142582_(candidate)) {
                npc.m_6710_(candidate);
                npc.rememberSeenHostile(candidate);
                npc.m_21563_().m_24960_(candidate, 35.0F, 35.0F);
                return;
            }
        }
        // Suspicious players within 12 blocks are never targeted. The nearest one is passed to
        // m_24960_, and only if it passes m_142582_.
        List<ServerPlayer> suspicious = level.m_6443_(ServerPlayer.class,
                npc.m_20191_().m_82400_(12.0D),
                player -> player.m_6084_()
                        && HumanFactionService.relation(npc, player) == FactionRelation.SUSPICIOUS);
        suspicious.stream().min(Comparator.comparingDouble(npc::m_20280_)).ifPresent(player -> {
            if (npc.m_142582_(player)) npc.m_21563_().m_24960_(player, 35.0F, 35.0F);
        });
    }
}
