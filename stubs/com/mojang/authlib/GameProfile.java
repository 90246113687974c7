// Stand-in for the host's com.mojang.authlib.GameProfile: a plain stand-in, not the real class.
package com.mojang.authlib;

import java.util.UUID;

/** A player's identity: id and name. */
public class GameProfile {
    /**
     * With no equals or hashCode, unlike authlib's, two profiles with the same id and name are
     * still unequal.
     */
    private final UUID id;
    private final String name;

    public GameProfile(UUID id, String name) {
        this.id = id;
        this.name = name;
    }

    public UUID getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return "GameProfile[id=" + id + ", name=" + name + "]";
    }
}
