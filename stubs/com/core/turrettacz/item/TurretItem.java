// Stand-in for Turret TaCZ's turret item: a plain stand-in, not the real class.
package com.core.turrettacz.item;

import com.core.turrettacz.TurretTaczMod;
import com.core.turrettacz.entity.GunTurretEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;

/** Used on a block, places a gun turret on top of it. */
public final class TurretItem extends Item {
    public TurretItem() {
        super(new Item.Properties().m_41487_(1));
    }

    @Override
    public InteractionResult m_6225_(UseOnContext context) {
        Level level = context.m_43725_();
        if (level.m_5776_()) return InteractionResult.SUCCESS;
        BlockPos pos = context.m_8083_();
        GunTurretEntity turret = TurretTaczMod.TURRET.get().m_20615_(level);
        turret.m_7678_(pos.m_123341_() + 0.5D, pos.m_123342_() + 1.0D, pos.m_123343_() + 0.5D, 0.0F, 0.0F);
        level.m_7967_(turret);
        context.m_43722_().m_41774_(1);
        return InteractionResult.m_19078_(false);
    }
}
