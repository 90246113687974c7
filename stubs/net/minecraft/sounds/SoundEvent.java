// Stand-in for the host's net.minecraft.sounds.SoundEvent: a plain stand-in, not the real class.
package net.minecraft.sounds;

import net.minecraft.resources.ResourceLocation;

/** A named sound; playing it is engine work, so only its id is kept. */
public class SoundEvent {
    private final ResourceLocation location;

    private SoundEvent(ResourceLocation location) {
        this.location = location;
    }

    /** createVariableRangeEvent. */
    public static SoundEvent m_262824_(ResourceLocation location) {
        return new SoundEvent(location);
    }

    /** The sound's id. */
    public ResourceLocation getLocation() {
        return location;
    }

    @Override
    public String toString() {
        return "SoundEvent[" + location + "]";
    }
}
