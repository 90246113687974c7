// Stand-in for the host's net.minecraft.world.level.block.entity.RandomizableContainerBlockEntity: a plain stand-in, not the real class.
package net.minecraft.world.level.block.entity;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;

// The host class is abstract; the stand-in is a plain 27-slot container (a chest) so it can be placed.
public class RandomizableContainerBlockEntity extends BlockEntity implements Container {
    private final List<ItemStack> items = new ArrayList<>();
    private ResourceLocation lootTable;
    private long lootTableSeed;

    public RandomizableContainerBlockEntity(BlockPos pos, BlockState state) {
        this(BlockEntityType.CHEST, pos, state, 27);
    }

    protected RandomizableContainerBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state, int size) {
        super(type, pos, state);
        for (int i = 0; i < size; i++) items.add(ItemStack.f_41583_);
    }

    public void m_59626_(ResourceLocation lootTable, long seed) {
        this.lootTable = lootTable;
        this.lootTableSeed = seed;
    }

    public ResourceLocation getLootTable() {
        return lootTable;
    }

    @Override
    protected void saveAdditional(CompoundTag tag) {
        super.saveAdditional(tag);
        // Items are never written in this stub, whereas the game's chest saves its items when it
        // has no loot table.
        if (lootTable != null) {
            tag.m_128359_("LootTable", lootTable.toString());
            if (lootTableSeed != 0L) tag.m_128356_("LootTableSeed", lootTableSeed);
        }
    }

    @Override
    public int m_6643_() {
        return items.size();
    }

    @Override
    public ItemStack m_8020_(int slot) {
        // Never unpacks the loot table, and a slot out of range gives the empty stack; the game's
        // container unpacks loot first and throws on a bad slot.
        return slot >= 0 && slot < items.size() ? items.get(slot) : ItemStack.f_41583_;
    }

    // Plain slot setter for the launcher and tests.
    public void setItem(int slot, ItemStack stack) {
        items.set(slot, stack);
        m_6596_();
    }

    public boolean m_7983_() {
        for (ItemStack stack : items) if (!stack.m_41619_()) return false;
        return true;
    }

    public void m_6211_() {
        for (int i = 0; i < items.size(); i++) items.set(i, ItemStack.f_41583_);
    }
}
