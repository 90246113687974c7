// Stand-in for the host's net.minecraft.world.damagesource.DamageSource: a plain stand-in, not the real class.
package net.minecraft.world.damagesource;

import javax.annotation.Nullable;

import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.Entity;

public class DamageSource {
    private final DamageType type;
    @Nullable private final Entity directEntity;
    @Nullable private final Entity causingEntity;

    public DamageSource(DamageType type, @Nullable Entity directEntity, @Nullable Entity causingEntity) {
        this.type = type;
        this.directEntity = directEntity;
        this.causingEntity = causingEntity;
    }

    public DamageSource(DamageType type, @Nullable Entity entity) {
        this(type, entity, entity);
    }

    public DamageSource(DamageType type) {
        this(type, null, null);
    }

    public DamageType type() {
        return type;
    }

    /** The entity responsible (the attacker, or a projectile's owner). */
    @Nullable
    public Entity m_7639_() {
        return causingEntity;
    }

    /** The entity that actually hit (the attacker itself, or the projectile). */
    @Nullable
    public Entity m_7640_() {
        return directEntity;
    }

    /** Whether this damage's type carries the given damage-type tag. */
    public boolean m_269533_(TagKey<DamageType> tag) {
        // Reads the type's fixed tag set; Minecraft reads damage type tags from data.
        return type.tags().contains(tag);
    }

    public String m_19385_() {
        return type.msgId();
    }

    @Override
    public String toString() {
        return "DamageSource(" + type.msgId() + ")";
    }
}
