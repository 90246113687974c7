// Stand-in for the host's net.minecraft.world.entity.item.ItemEntity: a plain stand-in, not the real class.
package net.minecraft.world.entity.item;

import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/** An item stack lying in the world; it falls onto the ground and despawns after 6000 ticks. */
public class ItemEntity extends Entity {
    private ItemStack item = ItemStack.f_41583_;
    private int pickupDelay;
    @Nullable private UUID thrower;

    public ItemEntity(EntityType<? extends ItemEntity> type, Level level) {
        super(type, level);
    }

    public ItemEntity(Level level, double x, double y, double z, ItemStack stack) {
        this(EntityType.ITEM, level);
        m_6034_(x, y, z);
        this.item = stack;
        this.pickupDelay = 10;
    }

    public ItemStack m_32055_() {
        return item;
    }

    public void m_32045_(ItemStack stack) {
        this.item = stack;
    }

    public boolean m_32063_() {
        return pickupDelay > 0;
    }

    public void setPickUpDelay(int ticks) {
        this.pickupDelay = ticks;
    }

    public void setThrower(@Nullable UUID thrower) {
        this.thrower = thrower;
    }

    /** The entity that dropped the item, when it is still in the level. */
    @Nullable
    public Entity m_19749_() {
        return thrower != null && m_9236_() instanceof ServerLevel serverLevel ? serverLevel.m_8791_(thrower) : null;
    }

    @Override
    public void m_8119_() {
        baseTick();
        if (pickupDelay > 0) {
            pickupDelay--;
        }
        // Any block that is not air, water included, stops the fall, and the item is set on top of
        // it; the host's item collides with block shapes and floats in water.
        BlockPos below = BlockPos.m_274561_(m_20185_(), m_20186_() - 1.0E-3D, m_20189_());
        if (m_9236_().m_8055_(below).m_60795_()) {
            m_20334_(m_20184_().f_82479_ * 0.98D, m_20184_().f_82480_ - 0.04D, m_20184_().f_82481_ * 0.98D);
            moveByDeltaMovement();
            BlockPos landed = BlockPos.m_274561_(m_20185_(), m_20186_(), m_20189_());
            if (!m_9236_().m_8055_(landed).m_60795_()) {
                m_6034_(m_20185_(), landed.m_123342_() + 1.0D, m_20189_());
                m_20334_(0.0D, 0.0D, 0.0D);
            }
        } else {
            m_20334_(0.0D, 0.0D, 0.0D);
        }
        // The host's item counts its own saved age for this, and also merges with nearby matching
        // items.
        if (item.m_41619_() || f_19797_ >= 6000) {
            m_146870_();
        }
    }

    @Override
    public void m_7380_(CompoundTag tag) {
        tag.m_128365_("Item", item.save(new CompoundTag()));
        tag.m_128405_("PickupDelay", pickupDelay);
        if (thrower != null) {
            tag.m_128362_("Thrower", thrower);
        }
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        item = ItemStack.of(tag.m_128469_("Item"));
        pickupDelay = tag.m_128451_("PickupDelay");
        if (tag.m_128403_("Thrower")) {
            thrower = tag.m_128342_("Thrower");
        }
    }
}
