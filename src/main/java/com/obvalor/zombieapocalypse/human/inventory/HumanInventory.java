/*
 * Slot-based item storage for a human NPC, built on Forge's ItemStackHandler with 16 slots: slot 0
 * holds a stowed weapon, slots 1 to 12 hold ammo and slots 13 to 15 hold utility items, and
 * "reserve" means slots 1 to 15 together. Insert methods fill slots in ascending order, so ammo
 * slots are tried before utility slots, while the edible extraction searches utility slots first.
 * Ammo queries and top-ups match stacks against a template with ItemStack.m_150942_ and touch only
 * slots 1 to 12. The summary methods build readable text from the same slot ranges.
 */
package com.obvalor.zombieapocalypse.human.inventory;

import net.minecraft.world.item.ItemStack;
import net.minecraftforge.items.ItemStackHandler;

public final class HumanInventory extends ItemStackHandler {
    /**
     * Slot index constants; AMMO_END and UTILITY_END are inclusive bounds, and SLOTS is the size
     * passed to the handler.
     */
    public static final int STOWED_WEAPON = 0;
    public static final int AMMO_START = 1;
    public static final int AMMO_END = 12;
    public static final int UTILITY_START = 13;
    public static final int UTILITY_END = 15;
    public static final int SLOTS = 16;

    public HumanInventory() {
        super(SLOTS);
    }

    public ItemStack stowedWeapon() {
        return getStackInSlot(STOWED_WEAPON);
    }

    public void setStowedWeapon(ItemStack stack) {
        // A null argument is stored as ItemStack.f_41583_ so the slot never holds null.
        setStackInSlot(STOWED_WEAPON, stack == null ? ItemStack.f_41583_ : stack);
    }

    /**
     * Not simulated: fills slots 1 to 15 in order and returns whatever insertItem could not place;
     * the loop stops early once the remainder passes the m_41619_ check.
     */
    public ItemStack insertReserve(ItemStack stack) {
        ItemStack remaining = stack == null ? ItemStack.f_41583_ : stack.m_41777_();
        for (int slot = AMMO_START; slot <= UTILITY_END && !remaining.m_41619_(); slot++) {
            remaining = insertItem(slot, remaining, false);
        }
        return remaining;
    }

    /**
     * Like insertReserve but limited to slots 1 to 12 and able to simulate, so a caller can test
     * fit before committing.
     */
    public ItemStack insertAmmo(ItemStack stack, boolean simulate) {
        ItemStack remaining = stack == null ? ItemStack.f_41583_ : stack.m_41777_();
        for (int slot = AMMO_START; slot <= AMMO_END && !remaining.m_41619_(); slot++) {
            remaining = insertItem(slot, remaining, simulate);
        }
        return remaining;
    }

    /**
     * Simulates insertion across the whole reserve and returns true if any part would fit; for
     * example, offering 10 items with 4 left over gives true, and 10 left over gives false. Null
     * or failing the m_41619_ check returns false at once.
     */
    public boolean canAcceptReserve(ItemStack stack) {
        if (stack == null || stack.m_41619_()) return false;
        ItemStack remaining = stack.m_41777_();
        int before = remaining.m_41613_();
        for (int slot = AMMO_START; slot <= UTILITY_END && !remaining.m_41619_(); slot++) {
            remaining = insertItem(slot, remaining, true);
        }
        return remaining.m_41613_() < before;
    }

    public int edibleReserveCount() {
        int out = 0;
        for (int slot = AMMO_START; slot <= UTILITY_END; slot++) {
            ItemStack stack = getStackInSlot(slot);
            if (!stack.m_41619_() && stack.m_41614_()) out += stack.m_41613_();
        }
        return out;
    }

    /**
     * Takes one item from the first stack passing m_41614_, checking utility slots 13 to 15 before
     * ammo slots 1 to 12, and returns ItemStack.f_41583_ if none is found.
     */
    public ItemStack extractOneEdible(boolean simulate) {
        for (int slot = UTILITY_START; slot <= UTILITY_END; slot++) {
            ItemStack stack = getStackInSlot(slot);
            if (!stack.m_41619_() && stack.m_41614_()) {
                return extractItem(slot, 1, simulate);
            }
        }
        // The bound AMMO_END + 1 is exclusive, so this covers the same slots 1 to 12.
        for (int slot = AMMO_START; slot < AMMO_END + 1; slot++) {
            ItemStack stack = getStackInSlot(slot);
            if (!stack.m_41619_() && stack.m_41614_()) {
                return extractItem(slot, 1, simulate);
            }
        }
        return ItemStack.f_41583_;
    }

    /**
     * Sums stack counts over slots 1 to 15 without regard to item type.
     */
    public int reserveItemCount() {
        int out = 0;
        for (int slot = AMMO_START; slot <= UTILITY_END; slot++) {
            out += getStackInSlot(slot).m_41613_();
        }
        return out;
    }

    public int matchingAmmoCount(ItemStack ammoTemplate) {
        if (ammoTemplate == null || ammoTemplate.m_41619_()) return 0;
        int out = 0;
        for (int slot = AMMO_START; slot <= AMMO_END; slot++) {
            ItemStack stack = getStackInSlot(slot);
            if (!stack.m_41619_() && ItemStack.m_150942_(stack, ammoTemplate)) {
                out += stack.m_41613_();
            }
        }
        return out;
    }

    /**
     * Adds matching ammo until slots 1 to 12 hold targetCount of it, and returns how many were
     * actually added, measured by recounting afterwards.
     */
    public int topUpAmmo(ItemStack ammoTemplate, int targetCount) {
        if (ammoTemplate == null || ammoTemplate.m_41619_() || targetCount <= 0) return 0;
        int before = matchingAmmoCount(ammoTemplate);
        int missing = Math.max(0, targetCount - before);
        if (missing <= 0) return 0;

        ItemStack remaining = ammoTemplate.m_41777_();
        remaining.m_41764_(Math.min(missing, Math.max(1, remaining.m_41741_())));
        while (missing > 0) {
            // Batches are capped by the template's m_41741_ value (at least 1); with 44 missing
            // and a cap of 16, batches are 16, 16 and 12.
            int batch = Math.min(missing, Math.max(1, ammoTemplate.m_41741_()));
            remaining = ammoTemplate.m_41777_();
            remaining.m_41764_(batch);
            for (int slot = AMMO_START; slot <= AMMO_END && !remaining.m_41619_(); slot++) {
                remaining = insertItem(slot, remaining, false);
            }
            int inserted = batch - remaining.m_41613_();
            // Stops when a batch places nothing, so full ammo slots end the loop instead of
            // spinning forever.
            if (inserted <= 0) break;
            missing -= inserted;
        }
        return Math.max(0, matchingAmmoCount(ammoTemplate) - before);
    }

    /**
     * Empties slots 1 to 15 but leaves the stowed weapon in slot 0.
     */
    public void clearReserve() {
        for (int slot = AMMO_START; slot <= UTILITY_END; slot++) {
            setStackInSlot(slot, ItemStack.f_41583_);
        }
    }

    public void clearAll() {
        for (int slot = 0; slot < getSlots(); slot++) {
            setStackInSlot(slot, ItemStack.f_41583_);
        }
    }

    /**
     * Each entry reads slot:namexcount, separated by commas, for example "1:Arrowx32, 14:Breadx3";
     * the result is "empty" when no reserve slot has content.
     */
    public String reserveSummary() {
        StringBuilder out = new StringBuilder();
        for (int slot = AMMO_START; slot <= UTILITY_END; slot++) {
            ItemStack stack = getStackInSlot(slot);
            if (stack.m_41619_()) continue;
            if (!out.isEmpty()) out.append(", ");
            out.append(slot).append(':').append(stack.m_41786_().getString()).append('x').append(stack.m_41613_());
        }
        return out.isEmpty() ? "empty" : out.toString();
    }

    public String fullSummary() {
        ItemStack stowed = stowedWeapon();
        return "stowed=" + (stowed.m_41619_() ? "empty" : stowed.m_41786_().getString())
                + " | reserve=" + reserveItemCount() + " [" + reserveSummary() + "]";
    }
}
