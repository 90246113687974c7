// Stand-in for the host's net.minecraftforge.common.ForgeSpawnEggItem: a plain stand-in, not the real class.
package net.minecraftforge.common;

import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraftforge.event.ForgeEventFactory;

/** Spawn egg: using it on a block spawns its entity type against the clicked face. */
public class ForgeSpawnEggItem extends Item {
    private static final String ENTITY_TAG = "EntityTag";

    private final Supplier<? extends EntityType<? extends Mob>> type;

    public ForgeSpawnEggItem(Supplier<? extends EntityType<? extends Mob>> type, int primaryColor,
                             int secondaryColor, Properties properties) {
        super(properties);
        // The egg colours only tint the client icon (rendering is not rebuilt).
        this.type = type;
    }

    @Override
    public InteractionResult m_6225_(UseOnContext context) {
        if (!(context.m_43725_() instanceof ServerLevel level)) {
            return InteractionResult.SUCCESS;
        }
        ItemStack stack = context.m_43722_();
        BlockPos pos = context.m_8083_().m_121945_(context.getClickedFace());
        Mob mob = type.get().m_20615_(level);
        if (mob == null) {
            return InteractionResult.FAIL;
        }
        mob.m_7678_(pos.m_123341_() + 0.5D, pos.m_123342_(), pos.m_123343_() + 0.5D,
                level.m_213780_().m_188501_() * 360.0F, 0.0F);
        CompoundTag entityTag = stack.m_41783_() != null && stack.m_41783_().m_128425_(ENTITY_TAG, 10)
                ? stack.m_41783_().m_128469_(ENTITY_TAG) : null;
        if (!ForgeEventFactory.finalizeSpawn(mob, level, MobSpawnType.SPAWN_EGG, entityTag)) {
            return InteractionResult.FAIL;
        }
        if (entityTag != null) {
            // The stack's EntityTag is merged over the fresh entity's saved data and loaded back.
            CompoundTag saved = mob.m_20240_(new CompoundTag());
            for (String key : entityTag.keySet()) {
                saved.m_128365_(key, entityTag.m_128423_(key).m_6426_());
            }
            mob.m_20258_(saved);
        }
        level.m_7967_(mob);
        Player player = context.m_43723_();
        if (player == null || !player.m_150110_().f_35937_) {
            stack.m_41774_(1);
        }
        return InteractionResult.CONSUME;
    }
}
