/*
 * Maps crafting item ids to one of six progression tiers and exposes fixed progression rules as
 * methods that return constants. tierFor is a stateless string switch, and every id it does not
 * list, and null, falls to FIELDCRAFT. None of the methods read state, so they can be called in
 * any order from any thread.
 */
package com.obvalor.zombieapocalypse.progression;

/**
 * 合成素材・道具を進行段階(Tier)へ割り当てるテーブル。
 */
public final class CraftingProgressionPolicy {
    private CraftingProgressionPolicy() {
    }

    /**
     * Tiers are listed in declared order, and tierFor returns exactly one of them for every input.
     */
    public enum Tier {
        FIELDCRAFT,
        BASIC_MEDICINE,
        SALVAGE_ENGINEERING,
        ELECTRONICS,
        INDUSTRIAL_RECON,
        ADVANCED_MEDICINE
    }

    /**
     * Ids must match exactly, namespace included; for example "zombieapocalypse:zinc_sheet" gives
     * SALVAGE_ENGINEERING, while "zinc_sheet" without the namespace gives FIELDCRAFT.
     */
    public static Tier tierFor(String itemId) {
        // A null id is handled up front because a string switch on null would throw.
        if (itemId == null) return Tier.FIELDCRAFT;
        return switch (itemId) {
            // "minecraft:string" is the only id outside the zombieapocalypse namespace that the
            // switch names.
            case "zombieapocalypse:woven_cloth", "minecraft:string", "zombieapocalypse:medical_gauze",
                    "zombieapocalypse:bandage", "zombieapocalypse:splint", "zombieapocalypse:scent_bait" -> Tier.FIELDCRAFT;
            case "zombieapocalypse:aloe_gel", "zombieapocalypse:antiseptic", "zombieapocalypse:antibiotics",
                    "zombieapocalypse:painkillers", "zombieapocalypse:odor_suppressant",
                    "zombieapocalypse:medkit" -> Tier.BASIC_MEDICINE;
            case "zombieapocalypse:zinc_ingot", "zombieapocalypse:zinc_sheet", "zombieapocalypse:repair_kit",
                    "zombieapocalypse:barricade_kit" -> Tier.SALVAGE_ENGINEERING;
            case "zombieapocalypse:copper_wire", "zombieapocalypse:carbon_rod", "zombieapocalypse:dry_cell_battery",
                    "zombieapocalypse:circuit_board", "zombieapocalypse:noise_maker",
                    "zombieapocalypse:emergency_radio", "zombieapocalypse:intelligence_journal" -> Tier.ELECTRONICS;
            case "zombieapocalypse:alumina_powder", "zombieapocalypse:electrolysis_cell",
                    "zombieapocalypse:aluminum_ingot", "zombieapocalypse:aluminum_sheet",
                    "zombieapocalypse:field_survey_kit" -> Tier.INDUSTRIAL_RECON;
            case "zombieapocalypse:antiviral" -> Tier.ADVANCED_MEDICINE;
            // Unknown items land in the first tier, so adding a new item without listing it here
            // leaves it ungated.
            default -> Tier.FIELDCRAFT;
        };
    }

    /** どの段階も構造物の戦利品を必須としない。 */
    public static boolean mayRequireStructureLoot(Tier tier) {
        // Returns false for every tier; the argument is not read.
        return false;
    }

    public static boolean radioRequiresIndustrialAluminum() {
        return false;
    }

    public static boolean surveyKitRemainsIndustrial() {
        return true;
    }

    public static boolean medkitShouldConsumeSplint() {
        return false;
    }
}
