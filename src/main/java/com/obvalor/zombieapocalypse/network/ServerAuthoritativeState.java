/*
 * Declares a final, memberless class that outside code can neither instantiate nor subclass.
 */
package com.obvalor.zombieapocalypse.network;

public final class ServerAuthoritativeState {
    private ServerAuthoritativeState() {}
}
