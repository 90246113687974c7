// Stand-in for the host's net.minecraft.world.level.levelgen.placement.PlacedFeature: a plain stand-in, not the real class.
package net.minecraft.world.level.levelgen.placement;

import net.minecraft.world.level.levelgen.feature.ConfiguredFeature;

/**
 * There are no placement modifiers, unlike the game's placed feature.
 */
public class PlacedFeature {
    private final ConfiguredFeature<?, ?> feature;

    public PlacedFeature(ConfiguredFeature<?, ?> feature) {
        this.feature = feature;
    }

    public ConfiguredFeature<?, ?> feature() {
        return feature;
    }
}
