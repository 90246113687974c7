// Stand-in for the host's client start (net.minecraft.client.main): a plain stand-in, not the real client.
package net.minecraft.client.main;

import net.minecraft.server.Main;

/** The player's client in the same process as the stand-in server, started with --client. */
public final class ClientStart {
    private ClientStart() {
    }

    /** Posts the client setup events after the mod's common setup. */
    public static void setup() {
    }

    /** Handles a client console line; false when the line is not a client line. */
    public static boolean console(Main main, String line) {
        return false;
    }
}
