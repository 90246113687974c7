// Stand-in for the host's net.minecraft.sounds.SoundSource: a plain stand-in, not the real class.
package net.minecraft.sounds;

/** Sound categories the mod uses. */
public enum SoundSource {
    /**
     * Only three of Minecraft's categories.
     */
    HOSTILE,
    PLAYERS,
    BLOCKS
}
