// Stand-in for LR Tactical's throwable item: a plain stand-in, not the real mod.
package me.xjqsh.lrtactical.item;

import java.util.function.Supplier;

import me.xjqsh.lrtactical.api.item.IThrowable;
import me.xjqsh.lrtactical.entity.ThrowableItemEntity;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraftforge.registries.ForgeRegistries;

/** A throwable: right-clicking throws its entity, carrying one of the stack, along the player's look. */
public class ThrowableItem extends Item implements IThrowable {
    private final Supplier<EntityType<? extends ThrowableItemEntity>> entityType;

    public ThrowableItem(Properties properties, Supplier<EntityType<? extends ThrowableItemEntity>> entityType) {
        super(properties);
        this.entityType = entityType;
    }

    @Override
    public ResourceLocation getId(ItemStack stack) {
        return ForgeRegistries.ITEMS.getKey(this);
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        if (!level.f_46443_) {
            ThrowableItemEntity thrown = entityType.get().m_20615_(level);
            thrown.m_6034_(player.m_20185_(), player.m_20188_() - 0.1D, player.m_20189_());
            thrown.setOwner(player);
            thrown.m_37446_(stack.m_255036_(1));
            thrown.m_37251_(player, player.m_146909_(), player.m_146908_(), 0.0F, 1.0F, 1.0F);
            level.m_7967_(thrown);
        }
        if (!player.m_150110_().f_35937_) {
            stack.m_41774_(1);
        }
        return InteractionResultHolder.m_19092_(stack, level.f_46443_);
    }
}
