/*
 * Builds chat messages that tell a player how an NPC's faction regards them, for inspection,
 * provocation and reputation changes. Each message combines components from the three private name
 * helpers with the player's stored reputation for that faction.
 */
package com.obvalor.zombieapocalypse.human.faction;

import com.obvalor.zombieapocalypse.human.HumanNpcEntity;

import java.util.Locale;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;

public final class HumanFactionFeedback {
    private HumanFactionFeedback() {
    }

    /**
     * Uses the full NPC-to-player relation from HumanFactionService.relation, while the other two
     * messages derive the relation from the reputation number alone; this message passes true to
     * m_5661_, the other two false.
     */
    public static void showInteractionStatus(HumanNpcEntity npc, ServerPlayer player) {
        ResourceLocation faction = HumanFactionService.factionId(npc);
        int reputation = HumanReputationSavedData.get(player.m_20194_()).get(player.m_20148_(), faction);
        FactionRelation relation = HumanFactionService.relation(npc, player);
        Component message = Component.m_237110_("message.zombieapocalypse.faction.inspect",
                factionName(faction),
                roleName(npc),
                relationName(relation),
                reputation);
        player.m_5661_(message, true);
    }

    public static void showProvoked(HumanNpcEntity npc, ServerPlayer player) {
        ResourceLocation faction = HumanFactionService.factionId(npc);
        int reputation = HumanReputationSavedData.get(player.m_20194_()).get(player.m_20148_(), faction);
        FactionRelation relation = HumanFactionService.playerRelation(reputation);
        player.m_5661_(Component.m_237110_("message.zombieapocalypse.faction.provoked",
                factionName(faction),
                relationName(relation),
                reputation), false);
    }

    /**
     * The reputation is the value the caller already computed, such as recordMurder's result, so
     * it is not read again from storage.
     */
    public static void showReputationChanged(HumanNpcEntity npc, ServerPlayer player, int reputation) {
        ResourceLocation faction = HumanFactionService.factionId(npc);
        player.m_5661_(Component.m_237110_("message.zombieapocalypse.faction.reputation_changed",
                factionName(faction),
                reputation,
                relationName(HumanFactionService.playerRelation(reputation))), false);
    }

    /**
     * Ids in the zombieapocalypse namespace use the key "faction.zombieapocalypse.<path>", for
     * example "faction.zombieapocalypse.military". Other ids fall back to the definition's
     * displayName, then the id string, then "Unknown" for null.
     */
    private static Component factionName(ResourceLocation id) {
        if (id != null && "zombieapocalypse".equals(id.m_135827_())) {
            return Component.m_237115_("faction.zombieapocalypse." + id.m_135815_());
        }
        HumanFactionDefinition definition = HumanFactionManager.get(id);
        return definition == null ? Component.m_237113_(id == null ? "Unknown" : id.toString()) : Component.m_237113_(definition.displayName());
    }

    private static Component roleName(HumanNpcEntity npc) {
        // Locale.ROOT keeps the lower-casing independent of the server's locale, so keys such as
        // "role.zombieapocalypse.<role>" match on every system.
        return Component.m_237115_("role.zombieapocalypse." + npc.squadRole().name().toLowerCase(Locale.ROOT));
    }

    private static Component relationName(FactionRelation relation) {
        // Example: SUSPICIOUS becomes the key "relation.zombieapocalypse.suspicious".
        return Component.m_237115_("relation.zombieapocalypse." + relation.name().toLowerCase(Locale.ROOT));
    }
}
