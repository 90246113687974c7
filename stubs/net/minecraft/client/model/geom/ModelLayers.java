// Stand-in for the host's net.minecraft.client.model.geom.ModelLayers: a plain stand-in, not the real class.
package net.minecraft.client.model.geom;

import net.minecraft.resources.ResourceLocation;

/**
 * Only six player and zombie layers exist here, unlike the real class's vanilla set.
 */
public class ModelLayers {
    public static final ModelLayerLocation f_171162_ = layer("player", "main");
    public static final ModelLayerLocation f_171164_ = layer("player", "inner_armor");
    public static final ModelLayerLocation f_171165_ = layer("player", "outer_armor");
    public static final ModelLayerLocation f_171223_ = layer("zombie", "main");
    public static final ModelLayerLocation f_171226_ = layer("zombie", "inner_armor");
    public static final ModelLayerLocation f_171227_ = layer("zombie", "outer_armor");

    private static ModelLayerLocation layer(String model, String layer) {
        return new ModelLayerLocation(ResourceLocation.fromNamespaceAndPath("minecraft", model), layer);
    }
}
