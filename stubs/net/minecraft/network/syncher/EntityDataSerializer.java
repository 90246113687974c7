// Stand-in for the host's net.minecraft.network.syncher.EntityDataSerializer: a plain stand-in, not the real class.
package net.minecraft.network.syncher;

/** The kind of value a synched entry holds. */
public interface EntityDataSerializer<T> {
}
