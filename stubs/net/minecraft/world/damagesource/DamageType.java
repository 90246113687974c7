// Stand-in for the host's net.minecraft.world.damagesource.DamageType: a plain stand-in, not the real class.
package net.minecraft.world.damagesource;

import java.util.Set;

import net.minecraft.tags.TagKey;

/** A kind of damage: its message id and the damage-type tags it belongs to. */
public record DamageType(String msgId, Set<TagKey<?>> tags) {
}
