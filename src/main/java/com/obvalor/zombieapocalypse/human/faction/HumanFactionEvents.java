/*
 * Reacts to server-side damage and death of living entities to drive human NPC combat and player
 * reputation. onHurt sorts a hurt NPC's attacker into infected, hostile mob, player or another
 * NPC, and makes the victim retaliate, with squad members or same-faction witnesses joining in
 * some cases. A player gets a warning on a first hit, and a reputation penalty plus retaliation on
 * a repeat within 900 ticks, tracked in a static map of last-hit ticks. onDeath charges the kill
 * penalty for a murdered NPC and rallies its faction, or rewards each witnessing faction once when
 * a player kills an infected. Reputation goes through HumanReputationSavedData and messages
 * through HumanFactionFeedback.
 */
package com.obvalor.zombieapocalypse.human.faction;

import com.obvalor.zombieapocalypse.config.ApocalypseConfig;
import com.obvalor.zombieapocalypse.core.PlayerApocalypseRules;
import com.obvalor.zombieapocalypse.entity.AbstractInfected;
import com.obvalor.zombieapocalypse.human.HumanNpcEntity;
import com.obvalor.zombieapocalypse.human.squad.HumanSquadService;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.phys.AABB;

public final class HumanFactionEvents {
    private static final int LOCAL_PROVOCATION_TICKS = 600;
    /**
     * Short retaliation window for the victim itself, compared with the longer provocation given
     * to faction witnesses.
     */
    private static final int DIRECT_RETALIATION_TICKS = 160;
    /**
     * Maps "dimension:npcUuid:playerUuid" to the game tick of that player's last hit on that NPC.
     */
    private static final Map<String, Long> RECENT_ACCIDENTAL_HITS = new HashMap<>();

    private HumanFactionEvents() {
    }

    public static void onHurt(LivingEntity victim, DamageSource source, float amount) {
        // Zero or negative damage and non-server levels are ignored before any faction logic runs.
        if (amount <= 0.0F || !(victim.m_9236_() instanceof ServerLevel level)) {
            return;
        }
        if (victim instanceof HumanNpcEntity npc) {
            // This branch always returns, so an infected attacker never reaches the hostile-mob
            // branch below, even when the priority option is off.
            if (source.m_7639_() instanceof AbstractInfected infected) {
                if (ApocalypseConfig.VALUES.humanCombatInfectedPriorityEnabled.get() && npc.allyController().allowsEngagement(npc, infected)) {
                    npc.prioritizeAttacker(infected, DIRECT_RETALIATION_TICKS);
                    npc.rememberSeenInfected(infected);
                    HumanSquadService.onMemberUnderAttack(npc, infected);
                }
                return;
            }
            // Players and other NPCs are excluded here because they have their own branches below;
            // a mob qualifies by implementing Enemy or by being in the MONSTER category.
            if (source.m_7639_() instanceof LivingEntity hostile
                    && !(hostile instanceof HumanNpcEntity)
                    && !(hostile instanceof ServerPlayer)
                    && ApocalypseConfig.VALUES.humanCombatAttackHostileMobsEnabled.get()
                    && (hostile instanceof Enemy || hostile.m_6095_().m_20674_() == MobCategory.MONSTER)
                    && npc.allyController().allowsEngagement(npc, hostile)) {
                npc.prioritizeAttacker(hostile, DIRECT_RETALIATION_TICKS);
                HumanSquadService.onMemberUnderAttack(npc, hostile);
                return;
            }
            if (source.m_7639_() instanceof ServerPlayer player) {
                if (PlayerApocalypseRules.isHarmless(player)) {
                    return;
                }
                ResourceLocation faction = HumanFactionService.factionId(npc);
                HumanFactionDefinition definition = HumanFactionManager.get(faction);
                // Including the dimension keeps hits on the same NPC and player in different
                // dimensions from pairing up.
                String key = level.m_46472_().m_135782_() + ":" + npc.m_20148_() + ":" + player.m_20148_();
                long now = level.m_46467_();
                // put stores the new tick and returns the old one, so every hit refreshes the
                // stamp: hits at ticks 0, 800 and 1600 make the second and third both deliberate.
                Long previous = RECENT_ACCIDENTAL_HITS.put(key, now);
                // When the map grows past 512 entries all stamps are dropped, so the next hit from
                // any player counts as a first hit again.
                if (RECENT_ACCIDENTAL_HITS.size() > 512) {
                    RECENT_ACCIDENTAL_HITS.clear();
                }
                // A second hit within 900 ticks counts as deliberate: it costs the faction's attack
                // penalty (-20 with no loaded definition) and triggers retaliation. The now >=
                // previous check ignores stamps from a time rollback.
                if (previous != null && now >= previous && now - previous <= 900L) {
                    HumanReputationSavedData.get(level.m_7654_()).adjust(player.m_20148_(), faction, definition == null ? -20 : definition.attackPenalty());
                    npc.provokeEntity(player.m_20148_(), DIRECT_RETALIATION_TICKS);
                    npc.prioritizeAttacker(player, DIRECT_RETALIATION_TICKS);
                    HumanFactionFeedback.showProvoked(npc, player);
                } else {
                    player.m_5661_(Component.m_237115_("message.zombieapocalypse.faction.accidental_hit_warning"), true);
                }
                return;
            }
            if (source.m_7639_() instanceof HumanNpcEntity attacker) {
                FactionRelation relation = HumanFactionService.relation(npc, attacker);
                // Hits from allied or friendly NPCs draw no response at all; any other relation
                // rallies the victim's faction within 24 blocks and its squad.
                if (relation == FactionRelation.ALLIED || relation == FactionRelation.FRIENDLY) {
                    return;
                }
                provokeLocalFaction(level, npc, attacker, 24.0);
                npc.prioritizeAttacker(attacker, DIRECT_RETALIATION_TICKS);
                HumanSquadService.onMemberUnderAttack(npc, attacker);
            }
        }
    }

    public static void onDeath(LivingEntity victim, DamageSource source) {
        if (!(victim.m_9236_() instanceof ServerLevel level)) {
            return;
        }
        // A harmless player's kill changes nothing; otherwise recordMurder applies the kill
        // penalty (-45 with no loaded definition) and returns the new reputation shown to the
        // player.
        if (victim instanceof HumanNpcEntity npc && source.m_7639_() instanceof ServerPlayer player) {
            if (PlayerApocalypseRules.isHarmless(player)) {
                return;
            }
            ResourceLocation faction = HumanFactionService.factionId(npc);
            HumanFactionDefinition definition = HumanFactionManager.get(faction);
            int penalty = definition == null ? -45 : definition.killPenalty();
            int reputation = HumanReputationSavedData.get(level.m_7654_()).recordMurder(player.m_20148_(), faction, penalty);
            // With no loaded definition the rally radius defaults to 24 blocks.
            provokeLocalFaction(level, npc, player, definition == null ? 24.0 : definition.assistRadius());
            HumanFactionFeedback.showReputationChanged(npc, player, reputation);
            return;
        }

        if (victim instanceof AbstractInfected && source.m_7639_() instanceof ServerPlayer player) {
            if (PlayerApocalypseRules.isHarmless(player)) {
                return;
            }
            rewardWitnessedInfectedKill(level, victim, player);
        }
    }

    /**
     * Every living NPC of the victim's faction in the box gets a 600-tick provocation against the
     * attacker. Only those passing m_142582_ for the attacker also remember it and take it as a
     * target. The radius is raised to at least 4, so an assist radius of 2 still searches with 4.
     */
    private static void provokeLocalFaction(ServerLevel level, HumanNpcEntity victim, LivingEntity attacker, double radius) {
        ResourceLocation faction = HumanFactionService.factionId(victim);
        AABB box = victim.m_20191_().m_82400_(Math.max(4.0, radius));
        for (HumanNpcEntity witness : level.m_6443_(HumanNpcEntity.class, box, LivingEntity::m_6084_)) {
            if (!faction.equals(HumanFactionService.factionId(witness))) {
                continue;
            }
            witness.provokeEntity(attacker.m_20148_(), LOCAL_PROVOCATION_TICKS);
            if (witness.m_142582_(attacker)) {
                witness.rememberSeenHostile(attacker);
                witness.m_6710_(attacker);
            }
        }
    }

    /**
     * The 64-block box bounds the search, so an assist radius above 64 cannot reach witnesses
     * beyond it.
     */
    private static void rewardWitnessedInfectedKill(ServerLevel level, LivingEntity infected, ServerPlayer player) {
        Set<ResourceLocation> rewarded = new HashSet<>();
        AABB broad = infected.m_20191_().m_82400_(64.0);
        for (HumanNpcEntity witness : level.m_6443_(HumanNpcEntity.class, broad, LivingEntity::m_6084_)) {
            // 144 is 12 squared, so witnesses within 12 blocks that pass m_142582_ for the player
            // remember a rescue. This happens before the faction checks, so it applies even to
            // factions already rewarded.
            if (witness.m_20280_(infected) <= 144.0 && witness.m_142582_(player)) {
                witness.socialMemoryController().rememberWitnessedRescue(witness, player);
            }
            ResourceLocation faction = HumanFactionService.factionId(witness);
            // Each faction is rewarded at most once per kill, however many of its members saw it.
            if (rewarded.contains(faction)) {
                continue;
            }
            HumanFactionDefinition definition = HumanFactionManager.get(faction);
            if (definition == null || definition.infectedKillReward() <= 0 || definition.assistRadius() <= 0.0) {
                continue;
            }
            // Squared distances are compared, for example an assist radius of 24 against 576. A
            // faction skipped here is not marked rewarded, so a closer member of it later in the
            // loop can still earn the reward.
            if (witness.m_20280_(infected) > definition.assistRadius() * definition.assistRadius()) {
                continue;
            }
            int current = HumanReputationSavedData.get(level.m_7654_()).get(player.m_20148_(), faction);
            // Players whose current reputation maps to HOSTILE earn nothing from this faction.
            if (HumanFactionService.playerRelation(current) == FactionRelation.HOSTILE) {
                continue;
            }
            rewarded.add(faction);
            HumanReputationSavedData.get(level.m_7654_()).adjust(player.m_20148_(), faction, definition.infectedKillReward());
        }
    }
}
