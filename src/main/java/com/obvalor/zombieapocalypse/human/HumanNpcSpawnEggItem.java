/*
 * Spawn egg tied to one faction id and one squad role, which it stamps into the stack's nested
 * entity compound. Each path that can create, use or carry the stack runs ensurePreset first: the
 * default instance, use on a block, use in the air, and every inventory tick. ensurePreset writes
 * the faction, the role and a pending flag. The tooltip shows the same faction and role as
 * translatable text.
 */
package com.obvalor.zombieapocalypse.human;

import com.obvalor.zombieapocalypse.human.squad.SquadRole;

import java.util.List;
import java.util.Locale;
import java.util.function.Supplier;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.ForgeSpawnEggItem;

import org.jetbrains.annotations.Nullable;

/**
 * Spawn egg that writes its faction and role into the stack's entity NBT.
 */
public final class HumanNpcSpawnEggItem extends ForgeSpawnEggItem {
    /**
     * Key of the nested compound that the three preset values below are written into.
     */
    private static final String ENTITY_TAG = "EntityTag";
    private static final String NBT_FACTION = "HumanFaction";
    private static final String NBT_ROLE = "HumanSquadRole";
    /**
     * Set back to true on every ensurePreset call, even if it had already been cleared on this
     * stack.
     */
    private static final String NBT_PRESET_PENDING = "HumanSpawnPresetPending";

    private final String factionId;
    private final SquadRole role;

    public HumanNpcSpawnEggItem(
            Supplier<? extends EntityType<? extends Mob>> typeSupplier,
            int primaryColor,
            int secondaryColor,
            Item.Properties properties,
            String factionId,
            SquadRole role) {
        super(typeSupplier, primaryColor, secondaryColor, properties);
        this.factionId = factionId;
        // A null role becomes SCAVENGER, so role is never null when the NBT writes and the tooltip
        // read it.
        this.role = role == null ? SquadRole.SCAVENGER : role;
    }

    public String presetFactionId() {
        return factionId;
    }

    public SquadRole presetRole() {
        return role;
    }

    @Override
    public ItemStack m_7968_() {
        ItemStack stack = super.m_7968_();
        // Stamping here means a newly created stack carries the preset before it is ever used.
        ensurePreset(stack);
        return stack;
    }

    @Override
    public InteractionResult m_6225_(UseOnContext context) {
        // Runs before super, so the spawn that super performs when the egg is used on a block
        // already sees the preset.
        ensurePreset(context.m_43722_());
        return super.m_6225_(context);
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ensurePreset(player.m_21120_(hand));
        return super.m_7203_(level, player, hand);
    }

    @Override
    public void m_6883_(ItemStack stack, Level level, Entity entity, int slot, boolean selected) {
        // Rewrites the preset on each inventory tick, which restores the values if the tag was
        // edited or removed.
        ensurePreset(stack);
        super.m_6883_(stack, level, entity, slot, selected);
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        super.m_7373_(stack, level, tooltip, flag);
        tooltip.add(Component.m_237110_("tooltip.zombieapocalypse.human_spawn_egg.faction", factionDisplayKey()));
        tooltip.add(Component.m_237110_(
                "tooltip.zombieapocalypse.human_spawn_egg.role",
                Component.m_237115_("role.zombieapocalypse." + role.name().toLowerCase(Locale.ROOT))));
    }

    /**
     * Strips a namespace prefix, so "zombieapocalypse:bandits" gives
     * faction.zombieapocalypse.bandits. An id with no colon, or one ending in a colon such as
     * "foo:", is used whole.
     */
    private Component factionDisplayKey() {
        String path = factionId;
        int separator = path.indexOf(':');
        if (separator >= 0 && separator + 1 < path.length()) {
            path = path.substring(separator + 1);
        }
        return Component.m_237115_("faction.zombieapocalypse." + path);
    }

    private void ensurePreset(ItemStack stack) {
        if (stack == null || stack.m_41619_()) {
            return;
        }
        // Gets or creates the root tag and reuses an existing entity compound, so unrelated keys
        // in it survive. Only a missing entry, or one that is not a compound, is replaced by a
        // fresh compound.
        CompoundTag root = stack.m_41784_();
        CompoundTag entityTag;
        // 10 is the compound tag type id
        if (root.m_128425_(ENTITY_TAG, 10)) {
            entityTag = root.m_128469_(ENTITY_TAG);
        } else {
            entityTag = new CompoundTag();
            root.m_128365_(ENTITY_TAG, entityTag);
        }
        // Overwrites the faction and role on every call, so the item's fixed values win over
        // anything already in the tag.
        entityTag.m_128359_(NBT_FACTION, factionId);
        entityTag.m_128359_(NBT_ROLE, role.name());
        entityTag.m_128379_(NBT_PRESET_PENDING, true);
    }
}
