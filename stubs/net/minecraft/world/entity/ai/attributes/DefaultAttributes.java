// Stand-in for the host's net.minecraft.world.entity.ai.attributes.DefaultAttributes: a plain stand-in, not the real class.
package net.minecraft.world.entity.ai.attributes;

import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.player.Player;

/** Attribute suppliers by entity type: the player's and the vanilla zombie's built in, the rest as registered at startup (EntityAttributeCreationEvent). */
public class DefaultAttributes {
    private static final Map<EntityType<?>, AttributeSupplier> SUPPLIERS = new HashMap<>();

    public static void put(EntityType<? extends LivingEntity> type, AttributeSupplier supplier) {
        SUPPLIERS.put(type, supplier);
    }

    @Nullable
    public static AttributeSupplier getSupplier(EntityType<?> type) {
        if (type == EntityType.PLAYER) {
            return SUPPLIERS.computeIfAbsent(type, t -> Player.createAttributes().m_22265_());
        }
        if (type == EntityType.ZOMBIE) {
            return SUPPLIERS.computeIfAbsent(type, t -> Zombie.m_34328_().m_22265_());
        }
        // Other vanilla types give null in this stub; vanilla has a supplier for every living
        // type.
        return SUPPLIERS.get(type);
    }

    public static boolean hasSupplier(EntityType<?> type) {
        return getSupplier(type) != null;
    }
}
