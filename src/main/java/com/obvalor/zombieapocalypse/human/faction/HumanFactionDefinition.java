/*
 * Holds one human faction's tuning: starting player reputation, penalties and rewards, ranges, and
 * its relations to other factions. relationTo reads that relation map, treating a null id or an
 * unlisted faction as NEUTRAL and the faction itself as ALLIED.
 */
package com.obvalor.zombieapocalypse.human.faction;

import java.util.Map;

import net.minecraft.resources.ResourceLocation;

public record HumanFactionDefinition(
        ResourceLocation id,
        String displayName,
        int defaultPlayerReputation,
        double engagementRange,
        int attackPenalty,
        int killPenalty,
        int infectedKillReward,
        double assistRadius,
        Map<ResourceLocation, FactionRelation> relations
) {
    public FactionRelation relationTo(ResourceLocation other) {
        if (other == null) {
            return FactionRelation.NEUTRAL;
        }
        if (id.equals(other)) {
            return FactionRelation.ALLIED;
        }
        return relations.getOrDefault(other, FactionRelation.NEUTRAL);
    }
}
