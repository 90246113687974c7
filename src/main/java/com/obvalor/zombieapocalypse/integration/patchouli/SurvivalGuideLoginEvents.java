/*
 * On a server player's login, gives the Patchouli survival guide at most once per player UUID,
 * using SurvivalGuideGrantData as the record. Players already recorded are skipped before any
 * stack is built, and a player who already carries a matching book is recorded without getting a
 * second copy.
 */
package com.obvalor.zombieapocalypse.integration.patchouli;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.entity.player.PlayerEvent;

public final class SurvivalGuideLoginEvents {
    private SurvivalGuideLoginEvents() {
    }

    public static void onLogin(PlayerEvent.PlayerLoggedInEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        SurvivalGuideGrantData data = SurvivalGuideGrantData.get(player.m_20194_());
        if (data.wasGranted(player.m_20148_())) {
            return;
        }
        ItemStack book = PatchouliIntegration.guideBookStack();
        // An empty stack means Patchouli or its item is missing; returning before markGranted lets
        // a later login grant the book once the mod is present.
        if (book.m_41619_()) {
            return;
        }
        boolean alreadyOwned = false;
        for (int slot = 0; slot < player.m_150109_().m_6643_(); slot++) {
            ItemStack stack = player.m_150109_().m_8020_(slot);
            // Each slot is compared with the book using ItemStack.m_150942_, so the result depends
            // on that comparison and not only on the item type.
            if (ItemStack.m_150942_(stack, book)) {
                alreadyOwned = true;
                break;
            }
        }
        if (!alreadyOwned) {
            // When the inventory cannot take the book, it is passed to player.m_36176_ instead, so
            // the book is not lost.
            if (!player.m_150109_().m_36054_(book)) {
                player.m_36176_(book, false);
            }
            player.f_36096_.m_38946_();
        }
        // Recorded even when the book was already owned, so the player is not checked again on
        // later logins.
        data.markGranted(player.m_20148_());
    }
}
