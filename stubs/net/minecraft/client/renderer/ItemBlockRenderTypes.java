// Stand-in for the host's net.minecraft.client.renderer.ItemBlockRenderTypes: a plain stand-in, not the real class.
package net.minecraft.client.renderer;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.world.level.block.Block;

public class ItemBlockRenderTypes {
    private static final Map<Block, RenderType> LAYERS = new ConcurrentHashMap<>();

    public static void setRenderLayer(Block block, RenderType type) {
        LAYERS.put(block, type);
    }

    /** Plain helper: the layer set for a block, or null when none was set. */
    public static RenderType renderLayerOf(Block block) {
        return LAYERS.get(block);
    }
}
