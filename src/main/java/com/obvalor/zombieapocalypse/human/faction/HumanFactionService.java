/*
 * Decides how a human NPC regards another living entity by combining several inputs into one
 * FactionRelation: infected and hostile-mob checks, provocation, loaded faction relations, saved
 * diplomacy and per-player reputation. relation tests these in a fixed order, and the first match
 * wins. hostile, friendly and validCombatTarget are predicates over that result, and
 * playerRelation maps a reputation score onto the same scale.
 */
package com.obvalor.zombieapocalypse.human.faction;

import com.obvalor.zombieapocalypse.config.ApocalypseConfig;
import com.obvalor.zombieapocalypse.core.PlayerApocalypseRules;
import com.obvalor.zombieapocalypse.entity.AbstractInfected;
import com.obvalor.zombieapocalypse.human.HumanNpcEntity;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.monster.Enemy;

public final class HumanFactionService {
    private HumanFactionService() {}

    public static ResourceLocation factionId(HumanNpcEntity npc) {
        ResourceLocation id = ResourceLocation.m_135820_(npc.factionId());
        // When the NPC's stored faction string fails to parse, the NPC counts as
        // zombieapocalypse:independent.
        return id == null ? ResourceLocation.fromNamespaceAndPath("zombieapocalypse", "independent") : id;
    }

    public static FactionRelation relation(HumanNpcEntity observer, LivingEntity target) {
        // Infected are hostile before the config check, so turning off hostile-mob combat never
        // spares them.
        if (target instanceof AbstractInfected) return FactionRelation.HOSTILE;
        if (ApocalypseConfig.VALUES.humanCombatAttackHostileMobsEnabled.get() && (target instanceof Enemy || target.m_6095_().m_20674_() == MobCategory.MONSTER)) return FactionRelation.HOSTILE;
        if (target instanceof HumanNpcEntity other) {
            // Provocation overrides any faction alliance between the two NPCs.
            if (observer.isProvokedBy(other.m_20148_())) return FactionRelation.HOSTILE;
            ResourceLocation source = factionId(observer);
            ResourceLocation targetFaction = factionId(other);
            FactionRelation baseline = HumanFactionManager.relation(source, targetFaction);
            // Saved diplomacy is consulted only when m_20194_ is non-null; otherwise the loaded
            // baseline is returned unchanged.
            return observer.m_20194_() == null ? baseline
                    : HumanFactionDiplomacySavedData.get(observer.m_20194_()).resolve(source, targetFaction, baseline);
        }
        if (target instanceof ServerPlayer player) {
            // The harmless check runs before provocation, so a harmless player stays NEUTRAL even
            // after provoking the NPC.
            if (PlayerApocalypseRules.isHarmless(player)) return FactionRelation.NEUTRAL;
            if (observer.isProvokedBy(player.m_20148_())) return FactionRelation.HOSTILE;
            HumanReputationSavedData stored = HumanReputationSavedData.get(player.m_20194_());
            ResourceLocation faction = factionId(observer);
            int reputation = stored.get(player.m_20148_(), faction);
            FactionRelation relation = playerRelation(reputation);
            // Wariness only turns a NEUTRAL score into SUSPICIOUS. FRIENDLY, ALLIED and lower
            // results pass through unchanged.
            if (relation == FactionRelation.NEUTRAL && stored.isWary(player.m_20148_(), faction)) return FactionRelation.SUSPICIOUS;
            return relation;
        }
        return FactionRelation.NEUTRAL;
    }

    /**
     * The bounds are inclusive. For example, 60 gives ALLIED, 59 gives FRIENDLY, -24 gives
     * NEUTRAL, -25 gives SUSPICIOUS and -60 gives HOSTILE.
     */
    public static FactionRelation playerRelation(int reputation) {
        if (reputation >= 60) return FactionRelation.ALLIED;
        if (reputation >= 25) return FactionRelation.FRIENDLY;
        if (reputation <= -60) return FactionRelation.HOSTILE;
        if (reputation <= -25) return FactionRelation.SUSPICIOUS;
        return FactionRelation.NEUTRAL;
    }

    public static boolean hostile(HumanNpcEntity observer, LivingEntity target) { return relation(observer, target) == FactionRelation.HOSTILE; }
    public static boolean friendly(HumanNpcEntity observer, LivingEntity target) { FactionRelation relation = relation(observer, target); return relation == FactionRelation.ALLIED || relation == FactionRelation.FRIENDLY; }
    /**
     * The null test comes first because every later check dereferences target. A target whose
     * m_9236_ differs from the observer's is never valid.
     */
    public static boolean validCombatTarget(HumanNpcEntity observer, LivingEntity target) { return target != null && target != observer && target.m_6084_() && target.m_9236_() == observer.m_9236_() && hostile(observer, target); }
}
