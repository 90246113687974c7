/*
 * Decides which living entities count as survivors and gathers those near an observer, nearest
 * first. nearest relies on isSurvivor for both of its sources, players and human NPCs.
 */
package com.obvalor.zombieapocalypse.survivor;

import com.obvalor.zombieapocalypse.core.PlayerApocalypseRules;
import com.obvalor.zombieapocalypse.human.HumanNpcEntity;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.AABB;

/**
 * Shared definition of a "survivor" and lookup of the nearest survivors.
 */
public final class SurvivorTargetResolver {
    private SurvivorTargetResolver() {}

    /**
     * Dead or null entities never count; a player counts unless PlayerApocalypseRules.isHarmless
     * says so, and any other entity counts only if it is a HumanNpcEntity.
     */
    public static boolean isSurvivor(LivingEntity entity) {
        if (entity == null || !entity.m_6084_()) {
            return false;
        }
        if (entity instanceof ServerPlayer player) {
            return !PlayerApocalypseRules.isHarmless(player);
        }
        return entity instanceof HumanNpcEntity;
    }

    public static List<LivingEntity> nearest(ServerLevel level, LivingEntity observer, double range, int limit) {
        double rangeSqr = range * range;
        List<LivingEntity> result = new ArrayList<>();
        // Players are filtered by squared distance, which avoids a square root; the observer is
        // not excluded in this loop.
        for (ServerPlayer player : level.m_6907_()) {
            if (isSurvivor(player) && observer.m_20280_(player) <= rangeSqr) {
                result.add(player);
            }
        }
        // The box, grown by range on each side, is only a coarse search, so its corners beyond
        // range are cut by the distance check below, and the observer itself is filtered out.
        AABB box = observer.m_20191_().m_82400_(range);
        for (HumanNpcEntity npc : level.m_6443_(HumanNpcEntity.class, box, candidate ->
                candidate != observer && isSurvivor(candidate))) {
            if (observer.m_20280_(npc) <= rangeSqr) {
                result.add(npc);
            }
        }
        // Sorts nearest first, then copies the list down to limit entries.
        result.sort(Comparator.comparingDouble(observer::m_20280_));
        if (result.size() > limit) {
            return new ArrayList<>(result.subList(0, limit));
        }
        return result;
    }
}
