package com.obvalor.zombieapocalypse.network;

/** Coarse server-owned awareness cues for the client threat pulse (exact scores never leave the server). */
public enum ThreatAwareness {
    /**
     * These ids are the wire values in the HUD packet. Keep them stable and ascending with
     * severity.
     */
    CALM(0),
    UNEASY(1),
    ALERT(2),
    HUNTED(3),
    SIEGE(4);

    private final int id;

    ThreatAwareness(int id) {
        this.id = id;
    }

    public int id() {
        return id;
    }

    public static ThreatAwareness byId(int id) {
        for (ThreatAwareness value : values()) {
            if (value.id == id) {
                return value;
            }
        }
        // An unknown id decodes to CALM.
        return CALM;
    }
}
