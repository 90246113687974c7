/*
 * Lets human NPCs reload through an optional magazines add-on by calling its API through
 * reflection handles. The handles are bound lazily once in api() and kept in a Surface record.
 * prepareReload decides whether the add-on already handles the weapon (answering true so normal
 * reload proceeds), or else fills one empty matching magazine from ammo in inventory slots 1 to
 * 12, never beyond capacity. It reinserts the taken ammo if the new magazine cannot be stored.
 * loadedMagazineRounds sums rounds over the same slots. Reflection errors are logged once through
 * warn.
 */
package com.obvalor.zombieapocalypse.integration.taczmagazines;

import com.obvalor.zombieapocalypse.ZombieApocalypseMod;
import com.obvalor.zombieapocalypse.human.HumanNpcEntity;
import com.obvalor.zombieapocalypse.human.inventory.HumanInventory;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.items.IItemHandler;

/**
 * Runtime adapter for the optional MagazineReloadSource API (TaCZ: Magazines).
 *
 * <p>Magazine capacity is authoritative: this module never loads more rounds than
 * the magazine holds. Custom inventory transfer is used only when the add-on does not
 * own that weapon through a split-reload or an already usable magazine.</p>
 */
public final class NpcMagazineReloadCompat {
    private static final String MOD_ID = "taczmagazines";
    /**
     * Published once by api() under the class lock; volatile lets the lock-free fast path see a
     * fully built record.
     */
    private static volatile Surface surface;
    /**
     * Guards against repeated log lines; set by the first warn call.
     */
    private static boolean warned;

    private NpcMagazineReloadCompat() {}

    /**
     * Clamps both inputs to zero or more and takes the smaller; e.g. available 45, capacity 30
     * gives 30; available -5 gives 0.
     */
    public static int roundsToLoad(int available, int magazineCapacity) {
        return Math.max(0, Math.min(Math.max(0, available), Math.max(0, magazineCapacity)));
    }

    /** @return true when vanilla TaCZ reload can safely follow. */
    public static boolean prepareReload(HumanNpcEntity npc) {
        // The f_46443_ check makes client-side calls stop here with false, so only the server
        // mutates inventory.
        if (npc == null || npc.m_9236_().f_46443_) return false;
        // With the add-on absent, true lets the normal reload path run unchanged; the same holds
        // when api() cannot bind.
        if (!ModList.get().isLoaded(MOD_ID)) return true;

        ItemStack gun = npc.m_21205_();
        if (gun.m_41619_()) return false;
        Surface api = api();
        if (api == null) return true;

        try {
            // This weapon owns its rounds inside the weapon item. Do not invent
            // detached magazines or ammo stacks for it.
            if ((Boolean) api.splitReload.invoke(null, gun)) return true;

            // A null or empty template means the add-on has no magazine for this gun, so normal
            // reload is allowed.
            ItemStack emptyTemplate = (ItemStack) api.createMagazine.invoke(null, gun);
            if (emptyTemplate == null || emptyTemplate.m_41619_()) return true;

            HumanInventory inventory = npc.survivorInventory();
            // If the NPC already has a usable magazine, nothing is built and the add-on's reload
            // proceeds.
            if ((Boolean) api.hasUsableMagazine.invoke(null, inventory, gun)) return true;
            if (!(Boolean) api.isMagazineForGun.invoke(emptyTemplate.m_41720_(), gun, emptyTemplate)) {
                return true;
            }

            // Both ammo id and capacity come from the template, so the transfer below uses the
            // add-on's own limits.
            ResourceLocation ammoId = (ResourceLocation) api.magazineAmmoId.invoke(
                    emptyTemplate.m_41720_(), emptyTemplate);
            int capacity = ((Number) api.magazineCapacity.invoke(null, emptyTemplate)).intValue();
            if (ammoId == null || capacity <= 0) return false;

            int available = 0;
            // Only slots 1 to 12 are scanned here and below, so any ammo outside that range is
            // neither counted nor taken.
            for (int slot = 1; slot <= 12; slot++) {
                ItemStack rounds = inventory.getStackInSlot(slot);
                if (matchesAmmo(api, rounds, ammoId)) available += rounds.m_41613_();
            }
            // E.g. 18 matching rounds and capacity 30 give 18 to transfer; 0 rounds ends with
            // false and no inventory change.
            int toTransfer = roundsToLoad(available, capacity);
            if (toTransfer == 0) return false;

            // Prefer an empty matching MagazineItem the NPC already holds. If none
            // exists, use a copy of the template and transfer only the ammunition
            // actually taken from the inventory.
            ItemStack destination = ItemStack.f_41583_;
            int existingSlot = -1;
            // Only a matching magazine with exactly 0 rounds is reused; partly filled ones are
            // skipped so their rounds are not overwritten.
            for (int slot = 1; slot <= 12; slot++) {
                ItemStack held = inventory.getStackInSlot(slot);
                if (held.m_41619_() || !api.magazineClass.isInstance(held.m_41720_())) continue;
                if (!(Boolean) api.isMagazineForGun.invoke(held.m_41720_(), gun, held)) continue;
                int remaining = ((Number) api.magazineRounds.invoke(held.m_41720_(), held)).intValue();
                if (remaining == 0) {
                    destination = held;
                    existingSlot = slot;
                    break;
                }
            }
            if (existingSlot < 0) {
                destination = emptyTemplate.m_41777_();
                // A simulated insert (true) proves the new magazine fits before any ammo is
                // removed; a leftover means no room, so nothing changes.
                if (!inventory.insertAmmo(destination, true).m_41619_()) return false;
            }

            List<ItemStack> consumed = new ArrayList<>();
            // The target count is set first, then lowered below if extraction falls short.
            api.setMagazineRounds.invoke(destination.m_41720_(), destination, toTransfer);
            int missing = toTransfer;
            for (int slot = 1; slot <= 12 && missing > 0; slot++) {
                ItemStack stack = inventory.getStackInSlot(slot);
                if (!matchesAmmo(api, stack, ammoId)) continue;
                // Extracts no more than is still missing, e.g. needing 18 with stacks of 10 and 12
                // takes 10 then 8.
                int remove = Math.min(missing, stack.m_41613_());
                ItemStack extracted = inventory.extractItem(slot, remove, false);
                if (!extracted.m_41619_()) consumed.add(extracted);
                missing -= extracted.m_41613_();
            }
            int transferred = toTransfer - missing;
            if (transferred <= 0) return false;
            // E.g. 18 planned but only 15 extracted, so the magazine is reset to 15 and never
            // claims more rounds than were taken.
            if (transferred != toTransfer) {
                api.setMagazineRounds.invoke(destination.m_41720_(), destination, transferred);
            }
            if (existingSlot < 0) {
                ItemStack remainder = inventory.insertAmmo(destination, false);
                // If the real insert leaves a remainder, the taken ammo is inserted back and
                // anything that still does not fit is passed to m_19983_ on the NPC, then false is
                // returned.
                if (!remainder.m_41619_()) {
                    for (ItemStack rounds : consumed) {
                        ItemStack overflow = inventory.insertAmmo(rounds, false);
                        if (!overflow.m_41619_()) npc.m_19983_(overflow);
                    }
                    ZombieApocalypseMod.LOGGER.error(
                            "Magazine adapter: aborted magazine insert for {} "
                                    + "and restored ammunition", npc.m_20148_());
                    return false;
                }
            } else {
                // The reused magazine is written back to its own slot with its new count.
                inventory.setStackInSlot(existingSlot, destination);
            }
            // The final answer is the add-on's own check, so true only when it now sees a usable
            // magazine.
            return (Boolean) api.hasUsableMagazine.invoke(null, inventory, gun);
        } catch (ReflectiveOperationException | LinkageError | RuntimeException error) {
            warn(error);
            return false;
        }
    }

    /**
     * Sums the counts of every magazine-class item in slots 1 to 12, regardless of which gun it
     * fits.
     */
    public static int loadedMagazineRounds(HumanNpcEntity npc) {
        if (npc == null || !ModList.get().isLoaded(MOD_ID)) return 0;
        Surface api = api();
        if (api == null) return 0;
        int amount = 0;
        HumanInventory inventory = npc.survivorInventory();
        try {
            for (int slot = 1; slot <= 12; slot++) {
                ItemStack stack = inventory.getStackInSlot(slot);
                if (stack.m_41619_() || !api.magazineClass.isInstance(stack.m_41720_())) continue;
                // Negative counts are treated as 0, so one bad stack cannot lower the total.
                amount += Math.max(0, ((Number) api.magazineRounds.invoke(
                        stack.m_41720_(), stack)).intValue());
            }
        } catch (ReflectiveOperationException | LinkageError | RuntimeException error) {
            // On error the sum collected so far is returned.
            warn(error);
        }
        return amount;
    }

    /**
     * Looks up the ammo item for the stack through the add-on, then compares its id with the
     * expected one; empty stacks and unknown ammo do not match.
     */
    private static boolean matchesAmmo(Surface api, ItemStack stack, ResourceLocation expected)
            throws ReflectiveOperationException {
        if (stack == null || stack.m_41619_()) return false;
        Object ammoItem = api.findAmmo.invoke(null, stack);
        return ammoItem != null && expected.equals(api.ammoId.invoke(ammoItem, stack));
    }

    private static Surface api() {
        // Double-checked: a fast read without the lock, then a re-check inside it, so concurrent
        // first callers bind the handles only once.
        Surface found = surface;
        if (found != null) return found;
        synchronized (NpcMagazineReloadCompat.class) {
            if (surface != null) return surface;
            try {
                ClassLoader loader = NpcMagazineReloadCompat.class.getClassLoader();
                Class<?> reload = Class.forName("com.raiiiden.taczmagazines.item.MagazineReloadSource", false, loader);
                Class<?> magazine = Class.forName("com.raiiiden.taczmagazines.item.MagazineItem", false, loader);
                Class<?> split = Class.forName("com.raiiiden.taczmagazines.magazine.SplitReloadGuns", false, loader);
                Class<?> ammo = Class.forName("com.tacz.guns.api.item.IAmmo", false, loader);
                // Every lookup must succeed before the record is stored; any failure leaves
                // surface null, so a later call tries again.
                surface = new Surface(
                        magazine,
                        reload.getMethod("createFullMagazineForGun", ItemStack.class),
                        reload.getMethod("hasUsableMagazine", IItemHandler.class, ItemStack.class),
                        split.getMethod("isSplitReload", ItemStack.class),
                        magazine.getMethod("getAmmoId", ItemStack.class),
                        magazine.getMethod("getMaxCapacity", ItemStack.class),
                        magazine.getMethod("getAmmoCount", ItemStack.class),
                        magazine.getMethod("setAmmoCount", ItemStack.class, int.class),
                        magazine.getMethod("isAmmoBoxOfGun", ItemStack.class, ItemStack.class),
                        ammo.getMethod("getIAmmoOrNull", ItemStack.class),
                        ammo.getMethod("getAmmoId", ItemStack.class)
                );
                return surface;
            } catch (ReflectiveOperationException | LinkageError | RuntimeException error) {
                warn(error);
                return null;
            }
        }
    }

    private static void warn(Throwable error) {
        // The flag is set before logging, so only the first error of the session is reported.
        if (!warned) {
            warned = true;
            ZombieApocalypseMod.LOGGER.warn(
                    "TaCZ: Magazines NPC reload adapter unavailable: {}",
                    error.toString());
        }
    }

    /**
     * Holds the bound class and methods; the instance methods are invoked with the item as
     * receiver, the static ones with null.
     */
    private record Surface(Class<?> magazineClass, Method createMagazine,
                           Method hasUsableMagazine, Method splitReload,
                           Method magazineAmmoId, Method magazineCapacity,
                           Method magazineRounds, Method setMagazineRounds,
                           Method isMagazineForGun, Method findAmmo,
                           Method ammoId) {}
}
