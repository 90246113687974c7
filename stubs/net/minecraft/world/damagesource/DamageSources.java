// Stand-in for the host's net.minecraft.world.damagesource.DamageSources: a plain stand-in, not the real class.
package net.minecraft.world.damagesource;

import java.util.Set;

import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

/** Factory of the damage sources that levels and entities hand out. */
public class DamageSources {
    /**
     * Each type's tags are fixed here, so damage-type tag files change nothing, unlike Minecraft,
     * which loads them from data.
     */
    public static final DamageType GENERIC = new DamageType("generic", Set.of(DamageTypeTags.BYPASSES_ARMOR));
    public static final DamageType MAGIC = new DamageType("magic", Set.of(DamageTypeTags.BYPASSES_ARMOR));
    public static final DamageType MOB_ATTACK = new DamageType("mob", Set.of());
    public static final DamageType PLAYER_ATTACK = new DamageType("player", Set.of());
    public static final DamageType THROWN = new DamageType("thrown", Set.of(DamageTypeTags.f_268524_));
    public static final DamageType EXPLOSION = new DamageType("explosion", Set.of(DamageTypeTags.f_268415_));
    public static final DamageType FALL = new DamageType("fall", Set.of(DamageTypeTags.BYPASSES_ARMOR));

    public DamageSource m_269264_() {
        return new DamageSource(GENERIC);
    }

    public DamageSource m_269425_() {
        return new DamageSource(MAGIC);
    }

    public DamageSource m_269333_(LivingEntity attacker) {
        return new DamageSource(MOB_ATTACK, attacker);
    }

    public DamageSource playerAttack(Player attacker) {
        return new DamageSource(PLAYER_ATTACK, attacker);
    }

    public DamageSource thrown(Entity projectile, Entity owner) {
        return new DamageSource(THROWN, projectile, owner);
    }

    public DamageSource explosion(Entity direct, Entity owner) {
        // Always plain explosion, while Minecraft uses its player-explosion type when both
        // entities are given.
        return new DamageSource(EXPLOSION, direct, owner);
    }

    public DamageSource fall() {
        return new DamageSource(FALL);
    }
}
