// Stand-in for the host's net.minecraftforge.client.ConfigScreenHandler: a plain stand-in, not the real class.
package net.minecraftforge.client;

import java.util.function.Function;

import net.minecraft.client.gui.screens.Screen;

public class ConfigScreenHandler {
    /** Builds a mod's config screen from the screen it returns to. */
    public record ConfigScreenFactory(Function<Screen, Screen> screenFunction) {
    }
}
