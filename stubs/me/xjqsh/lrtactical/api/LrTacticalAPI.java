// Stand-in for LR Tactical's API entry class: a plain stand-in, not the real mod. The bridge only checks that it exists.
package me.xjqsh.lrtactical.api;

/** LR Tactical's public API; its item kinds are the interfaces in api.item. */
public final class LrTacticalAPI {
    private LrTacticalAPI() {}
}
