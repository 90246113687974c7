// Stand-in for the host's net.minecraftforge.fml.event.config.ModConfigEvent: a plain stand-in, not the real class.
package net.minecraftforge.fml.event.config;

import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.fml.config.ModConfig;

public class ModConfigEvent extends Event {
    private final ModConfig config;

    public ModConfigEvent(ModConfig config) { this.config = config; }

    public ModConfig getConfig() { return config; }

    /** Posted on the mod bus when a config is first loaded. */
    public static class Loading extends ModConfigEvent {
        public Loading(ModConfig config) { super(config); }
    }

    /** Posted on the mod bus when a loaded config is read again from its file. */
    public static class Reloading extends ModConfigEvent {
        public Reloading(ModConfig config) { super(config); }
    }
}
