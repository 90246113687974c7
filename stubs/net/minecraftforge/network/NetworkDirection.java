// Stand-in for the host's net.minecraftforge.network.NetworkDirection: a plain stand-in, not the real class.
package net.minecraftforge.network;

public enum NetworkDirection {
    PLAY_TO_SERVER,
    PLAY_TO_CLIENT
}
