// Stand-in for the host's net.minecraftforge.eventbus.api.EventPriority: a plain stand-in, not the real class.
package net.minecraftforge.eventbus.api;

/** Listeners run from HIGHEST to LOWEST. */
public enum EventPriority { HIGHEST, HIGH, NORMAL, LOW, LOWEST }
