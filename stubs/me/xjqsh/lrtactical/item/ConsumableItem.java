// Stand-in for LR Tactical's consumable item: a plain stand-in, not the real mod.
package me.xjqsh.lrtactical.item;

import me.xjqsh.lrtactical.api.event.ConsumableUseEvent;
import me.xjqsh.lrtactical.api.item.IConsumable;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * A medical consumable: right-clicking starts a held use, and when it finishes one is used up and
 * ConsumableUseEvent is posted with the item's id. Its own healing is not rebuilt.
 */
public class ConsumableItem extends Item implements IConsumable {
    private final int useTicks;

    public ConsumableItem(Properties properties, int useTicks) {
        super(properties);
        this.useTicks = useTicks;
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        player.m_6672_(hand);
        return InteractionResultHolder.m_19096_(player.m_21120_(hand));
    }

    @Override
    public int m_8105_(ItemStack stack) {
        return useTicks;
    }

    @Override
    public ItemStack m_5922_(ItemStack stack, Level level, LivingEntity entity) {
        if (!level.f_46443_) {
            MinecraftForge.EVENT_BUS.post(new ConsumableUseEvent(entity, ForgeRegistries.ITEMS.getKey(this)));
        }
        if (!(entity instanceof Player player && player.m_150110_().f_35937_)) {
            stack.m_41774_(1);
        }
        return stack;
    }
}
