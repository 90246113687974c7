/*
 * Lists the discovery hints, each with a stored string id, a priority that DiscoveryPolicy.next
 * uses to pick which pending hint goes first, and a chat translation key built from the id.
 */
package com.obvalor.zombieapocalypse.discovery;

/**
 * Narrow, context-triggered mechanics introductions, each with an id and a
 * delivery priority.
 */
public enum DiscoveryTopic {
    INFECTION("infection", 100),
    WOUND_CARE("wound_care", 95),
    INFECTED_CONTACT("infected_contact", 90),
    LOCAL_PRESSURE("local_pressure", 85),
    INFESTATION("infestation", 80),
    NOISE("noise", 75),
    MEDICINE("medicine", 65),
    FIELD_INTELLIGENCE("field_intelligence", 55);

    private final String id;
    private final int priority;

    DiscoveryTopic(String id, int priority) {
        this.id = id;
        this.priority = priority;
    }

    public String id() {
        return id;
    }

    public int priority() {
        return priority;
    }

    /**
     * The fixed prefix plus the id; NOISE gives message.zombieapocalypse.discovery.noise.
     */
    public String translationKey() {
        return "message.zombieapocalypse.discovery." + id;
    }

    /**
     * Linear scan over values; null, blank or unknown ids return null, which readSeen skips.
     */
    public static DiscoveryTopic byId(String id) {
        if (id == null || id.isBlank()) {
            return null;
        }
        for (DiscoveryTopic topic : values()) {
            if (topic.id.equals(id)) {
                return topic;
            }
        }
        return null;
    }
}
