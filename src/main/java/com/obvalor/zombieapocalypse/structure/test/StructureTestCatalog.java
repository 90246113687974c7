/*
 * Holds a fixed list of authored structures with their expected template sizes, split into
 * abandoned buildings and camps. Lookups go by string id, and each entry derives both its template
 * location and its translation key from that same id.
 */
package com.obvalor.zombieapocalypse.structure.test;

import java.util.List;

import net.minecraft.resources.ResourceLocation;

/** Authored structures used by the development selector and their expected footprints. */
public final class StructureTestCatalog {
    private StructureTestCatalog() {}

    public enum Category { ABANDONED, CAMPS }

    /**
     * Width, height and depth are the template size the placer requires before it places anything,
     * given before any rotation.
     */
    public record Entry(String id, Category category, int width, int height, int depth) {
        /**
         * Every template resolves under the za_remaster namespace, which differs from the
         * zombieapocalypse namespace used in the language key.
         */
        public ResourceLocation templateId() {
            return ResourceLocation.fromNamespaceAndPath("za_remaster", id);
        }

        public String languageKey() {
            return "structure.zombieapocalypse.test." + id;
        }
    }

    /**
     * Immutable list whose order is the order of the entries; the sizes here must be kept in step
     * with the authored template files, because a mismatch makes placement refuse the structure.
     */
    public static final List<Entry> ENTRIES = List.of(
            new Entry("za_fire_station_large_abandoned_v2", Category.ABANDONED, 56, 32, 48),
            new Entry("za_hospital_12_floors_abandoned_v2", Category.ABANDONED, 80, 96, 72),
            new Entry("za_pharmacy_abandoned_v2", Category.ABANDONED, 32, 22, 28),
            new Entry("za_police_station_large_abandoned_v2", Category.ABANDONED, 48, 32, 40),
            new Entry("za_supermarket_large_abandoned_v2", Category.ABANDONED, 64, 24, 56),
            new Entry("za_camp_01_roadside", Category.CAMPS, 24, 16, 20),
            new Entry("za_camp_02_woodland", Category.CAMPS, 28, 16, 24),
            new Entry("za_camp_03_medical", Category.CAMPS, 32, 16, 26),
            new Entry("za_camp_04_ruins", Category.CAMPS, 34, 16, 28),
            new Entry("za_camp_05_fortified", Category.CAMPS, 40, 16, 32),
            new Entry("za_military_camp_01_operational", Category.CAMPS, 96, 24, 80),
            new Entry("za_military_camp_02_field", Category.CAMPS, 96, 24, 80),
            new Entry("za_survivor_camp_large_v1", Category.CAMPS, 96, 24, 80),
            new Entry("za_survivor_camp_large_v2", Category.CAMPS, 96, 24, 80),
            new Entry("za_survivor_camp_large_v3", Category.CAMPS, 96, 24, 80));

    /**
     * Linear scan that returns the first entry whose id matches exactly, or null when none does; a
     * null id never matches, because the comparison is called on the stored id.
     */
    public static Entry find(String id) {
        for (Entry entry : ENTRIES) if (entry.id().equals(id)) return entry;
        return null;
    }
}
