// Stand-in for the host's net.minecraft.client.renderer.entity.EntityRenderDispatcher: a plain stand-in, not the real class.
package net.minecraft.client.renderer.entity;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;

import org.joml.Quaternionf;

public class EntityRenderDispatcher {
    private final Map<EntityType<?>, EntityRenderer<?>> renderers = new HashMap<>();
    private final EntityModelSet modelSet = new EntityModelSet();

    /**
     * Plain helper: adds the given layer definitions to the model set and builds one renderer per
     * entity type from its provider.
     */
    public void createRenderers(Map<ModelLayerLocation, Supplier<LayerDefinition>> layers,
                                Map<EntityType<?>, EntityRendererProvider<?>> providers, Font font) {
        layers.forEach((location, definition) -> modelSet.register(location, definition.get()));
        EntityRendererProvider.Context context = new EntityRendererProvider.Context(this, modelSet, font);
        providers.forEach((type, provider) -> renderers.put(type, provider.create(context)));
    }

    /** Plain helper: every renderer built so far, by entity type. */
    public Map<EntityType<?>, EntityRenderer<?>> renderers() {
        return renderers;
    }

    /**
     * Players use this per-type lookup too; the host picks a player renderer by skin model.
     */
    @SuppressWarnings("unchecked")
    public <T extends Entity> EntityRenderer<? super T> m_114382_(T entity) {
        return (EntityRenderer<? super T>) renderers.get(entity.m_6095_());
    }

    /** Squared distance from the camera, which sits on the local player (0 when there is none). */
    public double m_114471_(Entity entity) {
        Player player = Minecraft.m_91087_().f_91074_;
        return player == null ? 0.0D : player.m_20280_(entity);
    }

    public Quaternionf m_253208_() {
        // The camera is not simulated: identity orientation.
        return new Quaternionf();
    }
}
