// Stand-in for the host's net.minecraft.client.resources.model.ModelManager: a plain stand-in, not the real class.
package net.minecraft.client.resources.model;

/** Baked block and item models are not loaded: an empty holder. */
public class ModelManager {
}
