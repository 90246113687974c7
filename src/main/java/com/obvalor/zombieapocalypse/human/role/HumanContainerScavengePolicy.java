/*
 * Decides which container block entities human NPCs may loot, and stores loot flags in each
 * entity's persistent data. eligible and markEligible share the ELIGIBLE_KEY flag, so an entity
 * marked once stays eligible even without a loot table. useful scans a container with a
 * caller-supplied item test, and the two constant methods set limits for each visit.
 */
package com.obvalor.zombieapocalypse.human.role;

import java.util.function.Predicate;

import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.RandomizableContainerBlockEntity;

public final class HumanContainerScavengePolicy {
    public static final String ELIGIBLE_KEY = "ZombieApocalypseNpcLootEligible";
    public static final String VISITED_KEY = "ZombieApocalypseNpcLootVisited";

    private HumanContainerScavengePolicy() {
    }

    /**
     * A null entity, an entity failing m_58901_, or one that is not a Container is rejected first.
     * After that the stored flag decides, and failing that, only a randomizable container whose
     * m_187482_ tag holds a string LootTable entry qualifies.
     */
    public static boolean eligible(BlockEntity blockEntity) {
        if (blockEntity == null || blockEntity.m_58901_()) {
            return false;
        }
        if (!(blockEntity instanceof Container)) {
            return false;
        }
        if (blockEntity.getPersistentData().m_128471_(ELIGIBLE_KEY)) {
            return true;
        }
        // 8 is the NBT string tag type
        return blockEntity instanceof RandomizableContainerBlockEntity
                && blockEntity.m_187482_().m_128425_("LootTable", 8);
    }

    public static void markEligible(BlockEntity blockEntity) {
        if (blockEntity == null) {
            return;
        }
        blockEntity.getPersistentData().m_128379_(ELIGIBLE_KEY, true);
        blockEntity.m_6596_();
    }

    public static void markVisited(BlockEntity blockEntity) {
        if (blockEntity == null) {
            return;
        }
        blockEntity.getPersistentData().m_128379_(VISITED_KEY, true);
        blockEntity.m_6596_();
    }

    /**
     * Returns at the first slot whose stack passes the m_41619_ check and the predicate. A null
     * container, a null predicate or zero slots gives false.
     */
    public static boolean useful(Container container, Predicate<ItemStack> useful) {
        if (container == null || useful == null) {
            return false;
        }
        for (int i = 0; i < container.m_6643_(); i++) {
            ItemStack stack = container.m_8020_(i);
            if (!stack.m_41619_() && useful.test(stack)) {
                return true;
            }
        }
        return false;
    }

    public static int maxStacksPerVisit() {
        return 3;
    }

    public static int revisitCooldownTicks() {
        // 2400 ticks is two minutes at the standard 20 ticks per second.
        return 2400;
    }
}
