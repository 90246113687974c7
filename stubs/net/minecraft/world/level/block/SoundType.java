// Stand-in for the host's net.minecraft.world.level.block.SoundType: a plain stand-in, not the real class.
package net.minecraft.world.level.block;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;

/**
 * Holds only a break sound, at volume and pitch 1; the game's sound types also carry step, place,
 * hit and fall sounds.
 */
public class SoundType {
    public static final SoundType STONE = of("stone");
    public static final SoundType f_56758_ = of("crop");
    public static final SoundType f_56740_ = of("grass");
    public static final SoundType WOOD = of("wood");

    private final float volume;
    private final float pitch;
    private final SoundEvent breakSound;

    public SoundType(float volume, float pitch, SoundEvent breakSound) {
        this.volume = volume;
        this.pitch = pitch;
        this.breakSound = breakSound;
    }

    private static SoundType of(String name) {
        return new SoundType(1.0F, 1.0F, SoundEvent.m_262824_(ResourceLocation.fromNamespaceAndPath("minecraft", "block." + name + ".break")));
    }

    public float getVolume() {
        return volume;
    }

    public float m_56774_() {
        return pitch;
    }

    public SoundEvent m_56778_() {
        return breakSound;
    }
}
