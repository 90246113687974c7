package com.obvalor.zombieapocalypse.human.combat;

import com.obvalor.zombieapocalypse.config.ApocalypseConfig;
import com.obvalor.zombieapocalypse.entity.AbstractInfected;
import com.obvalor.zombieapocalypse.human.HumanNpcEntity;

import java.util.Comparator;
import java.util.List;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.phys.AABB;

/**
 * Агрессия обычных враждебных мобов к Human NPC. Заражённые и сами Human исключены.
 *
 * <p>Раз в несколько тиков моб ищет ближайшего видимого Human и назначает его целью.
 */
public final class HumanHostileMobEcology {
    private HumanHostileMobEcology() {
    }

    /** Возвращает {@code true} только для живых враждебных мобов. */
    public static boolean eligible(Mob mob) {
        if (mob == null || !mob.m_6084_()) return false;
        // Заражённые и Human NPC этим слоем не управляются.
        if (mob instanceof AbstractInfected || mob instanceof HumanNpcEntity) return false;
        // Either the Enemy marker or the MONSTER category qualifies a mob.
        return mob instanceof Enemy || mob.m_6095_().m_20674_() == MobCategory.MONSTER;
    }

    public static void tick(Mob mob) {
        if (!ApocalypseConfig.VALUES.hostileMobsTargetHumanNpcsEnabled.get()) return;
        // Targeting changes only on the server side.
        if (!eligible(mob) || !(mob.m_9236_() instanceof ServerLevel level)) return;

        // Живая цель-Human в том же измерении сохраняется; иначе цель сбрасывается.
        var current = mob.m_5448_();
        if (current instanceof HumanNpcEntity human) {
            // A valid Human target is kept without rescanning, so this early return skips the
            // interval check.
            if (human.m_6084_() && human.m_9236_() == mob.m_9236_()) return;
            mob.m_6710_(null);
        }

        // The scan interval is floored at 4 ticks regardless of config.
        var interval = Math.max(4, ApocalypseConfig.VALUES.hostileMobHumanScanIntervalTicks.get());
        // Deterministic stagger: возраст и id моба разносят поиск по разным тикам.
        if (Math.floorMod(mob.f_19797_ + mob.m_19879_(), interval) != 0) return;

        var configuredRange = ApocalypseConfig.VALUES.hostileMobHumanRange.get();
        var followRange = mob.m_21051_(Attributes.f_22277_) == null
                ? configuredRange : mob.m_21133_(Attributes.f_22277_);
        // Range is the smaller of config and follow range but never under 6 blocks.
        var range = Math.max(6.0D, Math.min(configuredRange, followRange));
        var rangeSqr = range * range;
        AABB box = mob.m_20191_().m_82400_(range);
        List<HumanNpcEntity> humans = level.m_6443_(HumanNpcEntity.class, box,
                human -> human.m_6084_() && human.m_9236_() == mob.m_9236_()
                        && mob.m_20280_(human) <= rangeSqr);
        // Sorted nearest first, so the first visible candidate found is the closest visible one.
        humans.sort(Comparator.comparingDouble(mob::m_20280_));
        HumanNpcEntity nearest = null;
        // Проверка видимости ограничена несколькими ближайшими кандидатами за один scan.
        final var SCAN_BUDGET = 5;
        var scanned = 0;
        for (var candidate : humans) {
            // Only the five nearest are line-of-sight checked; farther visible Humans are ignored
            // this scan.
            if (scanned++ >= SCAN_BUDGET) break;
            if (mob.m_142582_(candidate)) {
                nearest = candidate;
                break;
            }
        }
        if (nearest == null) return;

        if (current != null && current.m_6084_() && current.m_9236_() == mob.m_9236_()) {
            // Уже занятый целью моб переключается только на заметно более близкого Human.
            var nearestDistance = mob.m_20280_(nearest);
            var currentDistance = mob.m_20280_(current);
            // Squared distances: a factor of 0.7 means roughly 16% nearer in real distance (sqrt
            // 0.7 ≈ 0.84).
            if (nearestDistance < currentDistance * 0.7D) mob.m_6710_(nearest);
        } else {
            mob.m_6710_(nearest);
        }
    }

    /**
     * Атакованный враждебный моб берёт атаковавшего Human в цель.
     */
    public static void retaliate(Mob victim, LivingEntity attacker) {
        if (!ApocalypseConfig.VALUES.hostileMobsTargetHumanNpcsEnabled.get()) return;
        if (!eligible(victim) || !(attacker instanceof HumanNpcEntity human) || !human.m_6084_()) return;
        if (human.m_9236_() != victim.m_9236_()) return;
        victim.m_6710_(human);
    }
}
