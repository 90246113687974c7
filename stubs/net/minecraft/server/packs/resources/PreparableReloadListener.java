// Stand-in for the host's net.minecraft.server.packs.resources.PreparableReloadListener: a plain stand-in, not the real class.
package net.minecraft.server.packs.resources;

public interface PreparableReloadListener {
    // Plain entry point for the launcher: runs this listener's reload over the given resources.
    void reload(ResourceManager manager);
}
