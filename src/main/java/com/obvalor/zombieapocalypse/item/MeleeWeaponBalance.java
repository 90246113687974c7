/*
 * Holds six fixed melee stat profiles, one for each Category. The Profile record checks every
 * field against an inclusive range when it is built, so an out-of-range constant throws while the
 * class is being initialized. Java wraps that as ExceptionInInitializerError at the first use of
 * the class. all() hands out a fresh copy of the profile array.
 */
package com.obvalor.zombieapocalypse.item;

public final class MeleeWeaponBalance {
    private MeleeWeaponBalance() {
    }

    /**
     * Each id is the constant's name in lowercase.
     */
    public enum Category {
        KNIFE("knife"),
        BLADE("blade"),
        LIGHT_BLUNT("light_blunt"),
        HEAVY_BLUNT("heavy_blunt"),
        AXE_TOOL("axe_tool"),
        IMPROVISED("improvised");

        private final String id;

        Category(String id) {
            this.id = id;
        }

        public String id() {
            return id;
        }
    }

    public record Profile(
        String id,
        Category category,
        int attackDamageModifier,
        float attackSpeedModifier,
        int durability,
        int enchantability
    ) {
        /**
         * Allowed ranges are inclusive: damage 1 to 8, speed -3.4 to -1.0, durability 90 to 900,
         * enchantability 0 to 25. The id must be non-null and non-blank, and the category
         * non-null.
         */
        public Profile {
            if (id == null || id.isBlank()) {
                throw new IllegalArgumentException("Melee profile id cannot be blank");
            }
            if (category == null) {
                throw new IllegalArgumentException("Melee category cannot be null");
            }
            if (attackDamageModifier < 1 || attackDamageModifier > 8) {
                throw new IllegalArgumentException(
                    "Melee damage modifier out of balance envelope: " + attackDamageModifier);
            }
            // Speed must be negative and at least 1.0 below zero. FIELD_KNIFE's -1.45 passes and
            // HEAVY_BLUNT's -3.05 passes, while -3.5 or -0.5 would throw.
            if (attackSpeedModifier < -3.4F || attackSpeedModifier > -1.0F) {
                throw new IllegalArgumentException(
                    "Melee attack speed modifier out of balance envelope: " + attackSpeedModifier);
            }
            if (durability < 90 || durability > 900) {
                throw new IllegalArgumentException("Melee durability out of balance envelope: " + durability);
            }
            if (enchantability < 0 || enchantability > 25) {
                throw new IllegalArgumentException(
                    "Melee enchantability out of balance envelope: " + enchantability);
            }
        }
    }

    /**
     * These values are validated during static initialization, so editing one outside its range
     * breaks loading of the whole class, not only that profile.
     */
    public static final Profile FIELD_KNIFE = new Profile(
        "field_knife", Category.KNIFE, 2, -1.45F, 220, 14);
    public static final Profile LONG_BLADE = new Profile(
        "long_blade", Category.BLADE, 4, -2.0F, 410, 12);
    public static final Profile LIGHT_BLUNT = new Profile(
        "light_blunt", Category.LIGHT_BLUNT, 4, -2.2F, 360, 10);
    public static final Profile HEAVY_BLUNT = new Profile(
        "heavy_blunt", Category.HEAVY_BLUNT, 7, -3.05F, 620, 7);
    public static final Profile AXE_TOOL = new Profile(
        "axe_tool", Category.AXE_TOOL, 6, -2.75F, 520, 9);
    public static final Profile IMPROVISED = new Profile(
        "improvised", Category.IMPROVISED, 3, -2.35F, 160, 6);

    /**
     * Lists every public profile once in declaration order; a new profile constant must be added
     * here to appear in all().
     */
    private static final Profile[] ALL = new Profile[] {
        FIELD_KNIFE, LONG_BLADE, LIGHT_BLUNT, HEAVY_BLUNT, AXE_TOOL, IMPROVISED
    };

    public static Profile[] all() {
        // Each call returns a new array, so callers who reorder or overwrite entries do not change
        // ALL.
        return ALL.clone();
    }
}
