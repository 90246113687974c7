// Stand-in for the host's net.minecraft.world.entity.MobSpawnType: a plain stand-in, not the real class.
package net.minecraft.world.entity;

/** Why a mob is being spawned. */
public enum MobSpawnType {
    /**
     * Vanilla also has SPAWNER, BREEDING, BUCKET and more, so ordinals differ.
     */
    NATURAL,
    CHUNK_GENERATION,
    STRUCTURE,
    JOCKEY,
    EVENT,
    CONVERSION,
    REINFORCEMENT,
    SPAWN_EGG,
    COMMAND,
    PATROL
}
