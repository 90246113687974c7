// Stand-in for the host's net.minecraftforge.api.distmarker.Dist: a plain stand-in, not the real class.
package net.minecraftforge.api.distmarker;

public enum Dist {
    CLIENT,
    DEDICATED_SERVER
}
