// Stand-in for the host's net.minecraftforge.forgespi.language.IModInfo: a plain stand-in, not the real class.
package net.minecraftforge.forgespi.language;

public interface IModInfo {
    String getModId();

    String getVersion();
}
