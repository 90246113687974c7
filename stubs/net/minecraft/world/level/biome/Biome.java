// Stand-in for the host's net.minecraft.world.level.biome.Biome: a plain stand-in, not the real class.
package net.minecraft.world.level.biome;

import net.minecraft.resources.ResourceLocation;

public class Biome {
    private final ResourceLocation id;

    public Biome(ResourceLocation id) {
        this.id = id;
    }

    public ResourceLocation id() {
        return id;
    }
}
