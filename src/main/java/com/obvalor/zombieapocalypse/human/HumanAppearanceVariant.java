/*
 * Defines the fixed set of 24 visual variants a human NPC can take, with lookup by index and a
 * count for picking or restoring one by number.
 */
package com.obvalor.zombieapocalypse.human;

public enum HumanAppearanceVariant {
    BLUE_JACKET,
    OLIVE_FIELD,
    RED_FLANNEL,
    TAN_SCAVENGER,
    DARK_HOODIE,
    GREY_UTILITY,
    DENIM_CAP,
    OLIVE_BANDANA,
    RED_BEANIE,
    TAN_GOGGLES,
    DARK_MASK,
    GREY_CAP,
    NAVY_BEARD,
    FOREST_SCARF,
    MAROON_HEADBAND,
    SAND_MASK,
    CHARCOAL_BEANIE,
    STEEL_GOGGLES,
    BLUE_SCAR,
    GREEN_BEARD,
    RUST_CAP,
    BROWN_BANDANA,
    BLACK_GOGGLES,
    GREY_SCARF;

    public static HumanAppearanceVariant fromId(int id) {
        HumanAppearanceVariant[] values = values();
        // Any id outside 0 to count()-1, such as -1 or 24, falls back to the first constant
        // instead of throwing.
        if (id < 0 || id >= values.length) {
            return values[0];
        }
        return values[id];
    }

    public static int count() {
        return values().length;
    }
}
