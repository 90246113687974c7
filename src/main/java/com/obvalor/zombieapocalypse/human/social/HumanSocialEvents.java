/*
 * Sends human damage and death events to each NPC's social memory, speech and morale controllers.
 * onHurt notifies the hurt NPC's own controllers, in that order. onDeath lets living human NPCs
 * near the victim react, but only those in the victim's squad or faction.
 */
package com.obvalor.zombieapocalypse.human.social;

import com.obvalor.zombieapocalypse.config.ApocalypseConfig;
import com.obvalor.zombieapocalypse.human.HumanNpcEntity;

import java.util.List;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.phys.AABB;

public final class HumanSocialEvents {
    private HumanSocialEvents() {
    }

    public static void onHurt(HumanNpcEntity npc, DamageSource source, float amount) {
        npc.socialMemoryController().onHurt(npc, source, amount);
        npc.socialController().onHurt(npc, amount);
        npc.moraleController().onHurt(npc, amount);
    }

    public static void onDeath(HumanNpcEntity victim, DamageSource source) {
        if (!(victim.m_9236_() instanceof ServerLevel level) || !ApocalypseConfig.VALUES.humanSocialEnabled.get()) {
            return;
        }

        double radius = ApocalypseConfig.VALUES.humanSquadDeathReactionRadius.get();
        // The search box is the victim's m_20191_ box grown by the configured reaction radius. The
        // filter leaves out the victim and any candidate failing m_6084_.
        AABB area = victim.m_20191_().m_82400_(radius);
        List<HumanNpcEntity> nearby = level.m_6443_(HumanNpcEntity.class, area,
                candidate -> candidate != victim && candidate.m_6084_());
        for (HumanNpcEntity other : nearby) {
            // Squad membership counts only when the victim is in a squad. Otherwise a shared
            // faction id is the only way to qualify.
            boolean sameSquad = victim.inSquad() && victim.inSameSquad(other);
            boolean sameFaction = victim.factionId().equals(other.factionId());
            if (!sameSquad && !sameFaction) {
                continue;
            }
            other.socialMemoryController().onAllyDown(other, victim, source);
            other.socialController().onAllyDown(other);
            other.moraleController().onAllyDown(other);
        }
    }
}
