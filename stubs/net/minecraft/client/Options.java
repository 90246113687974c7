// Stand-in for the host's net.minecraft.client.Options: a plain stand-in, not the real class.
package net.minecraft.client;

public class Options {
    public boolean f_92062_;
    public boolean f_92063_;

    /** Text backgrounds are set for chat only, so the caller's default opacity applies. */
    public float m_92141_(float fallback) {
        return fallback;
    }
}
