/*
 * Sorts item ids into weapon, armor and supply classes, then scores how well each class suits a
 * squad role. Classification lowercases and trims the id and matches it against fixed substrings,
 * with the first matching class winning. The affinity tables give numbers on a roughly 0..100
 * scale. The swap and donation checks compare those numbers against a minimum gain. Throughout, a
 * null role is resolved to RIFLEMAN and a null class to UNKNOWN or OTHER, so callers may pass
 * nulls.
 */
package com.obvalor.zombieapocalypse.human.equipment;

import com.obvalor.zombieapocalypse.human.squad.SquadRole;

import java.util.Locale;

public final class HumanRoleLoadoutPolicy {
    private HumanRoleLoadoutPolicy() {
    }

    /**
     * MELEE appears in the affinity tables but classifyGunId never produces it, so it only arrives
     * from other callers.
     */
    public enum WeaponClass {
        SHOTGUN,
        MARKSMAN,
        SUPPORT,
        RIFLE,
        COMPACT,
        MELEE,
        UNKNOWN
    }

    public enum ArmorClass {
        LIGHT,
        MEDIUM,
        HEAVY,
        HAZMAT,
        UNKNOWN
    }

    public enum SupplyClass {
        MEDICAL,
        FORTIFICATION,
        INTELLIGENCE,
        FIELD_UTILITY,
        REPAIR,
        OTHER
    }

    /**
     * The checks run in a fixed order, and that order decides ids that match several keywords. For
     * example, "sniper_rifle" contains "rifle" but becomes MARKSMAN because the marksman check
     * comes before the rifle check. A null or blank id matches nothing and yields UNKNOWN.
     */
    public static WeaponClass classifyGunId(String gunId) {
        String id = normalize(gunId);
        if (id.equals("tacz:m870") || containsAny(id, "shotgun", "m1014", "aa12", "ks23", "spas", "saiga12")) {
            return WeaponClass.SHOTGUN;
        }
        if (id.equals("tacz:m700") || containsAny(id, "sniper", "marksman", "m700", "kar98", "mosin", "svd", "awp")) {
            return WeaponClass.MARKSMAN;
        }
        if (id.equals("tacz:m249") || containsAny(id, "m249", "minimi", "lmg", "mg42", "rpk", "machine_gun")) {
            return WeaponClass.SUPPORT;
        }
        if (id.equals("tacz:m4a1")
            || id.equals("tacz:hk416d")
            || containsAny(id, "rifle", "m4", "hk416", "ak47", "ak_", "scar", "g36", "famas", "aug")) {
            return WeaponClass.RIFLE;
        }
        if (id.equals("tacz:glock_17")
            || id.equals("tacz:p320")
            || id.equals("tacz:ump45")
            || containsAny(id, "pistol", "glock", "p320", "ump", "mp5", "smg", "uzi", "vector", "1911", "revolver")) {
            return WeaponClass.COMPACT;
        }
        return WeaponClass.UNKNOWN;
    }

    /**
     * Each role scores its own specialty at 100, except LEADER (best 96 on RIFLE) and SCAVENGER
     * (best 94 on COMPACT). UNKNOWN sits in the middle band, 48 to 58, so an unclassified gun is
     * neither preferred nor avoided strongly.
     */
    public static double weaponAffinity(SquadRole role, WeaponClass weaponClass) {
        SquadRole resolved = role == null ? SquadRole.RIFLEMAN : role;
        WeaponClass kind = weaponClass == null ? WeaponClass.UNKNOWN : weaponClass;
        return switch (resolved) {
            case SHOTGUNNER -> switch (kind) {
                case SHOTGUN -> 100.0D;
                case MELEE -> 62.0D;
                case COMPACT -> 76.0D;
                case RIFLE -> 54.0D;
                case MARKSMAN -> 28.0D;
                case SUPPORT -> 42.0D;
                case UNKNOWN -> 48.0D;
            };
            case MARKSMAN -> switch (kind) {
                case MARKSMAN -> 100.0D;
                case RIFLE -> 74.0D;
                case COMPACT -> 58.0D;
                case MELEE -> 42.0D;
                case SUPPORT -> 34.0D;
                case SHOTGUN -> 28.0D;
                case UNKNOWN -> 48.0D;
            };
            case SUPPORT -> switch (kind) {
                case SUPPORT -> 100.0D;
                case RIFLE -> 78.0D;
                case MARKSMAN -> 36.0D;
                case COMPACT -> 52.0D;
                case MELEE -> 48.0D;
                case SHOTGUN -> 46.0D;
                case UNKNOWN -> 50.0D;
            };
            case RIFLEMAN -> switch (kind) {
                case RIFLE -> 100.0D;
                case COMPACT -> 68.0D;
                case SUPPORT -> 60.0D;
                case MARKSMAN -> 58.0D;
                case SHOTGUN -> 64.0D;
                case MELEE -> 54.0D;
                case UNKNOWN -> 55.0D;
            };
            case LEADER -> switch (kind) {
                case RIFLE -> 96.0D;
                case COMPACT -> 80.0D;
                case MARKSMAN, SUPPORT -> 58.0D;
                case SHOTGUN -> 60.0D;
                case MELEE -> 52.0D;
                case UNKNOWN -> 56.0D;
            };
            case MEDIC -> switch (kind) {
                case COMPACT -> 100.0D;
                case RIFLE -> 68.0D;
                case MELEE -> 64.0D;
                case SHOTGUN -> 42.0D;
                case MARKSMAN -> 34.0D;
                case SUPPORT -> 24.0D;
                case UNKNOWN -> 54.0D;
            };
            case SCAVENGER -> switch (kind) {
                case COMPACT -> 94.0D;
                case MELEE -> 90.0D;
                case RIFLE -> 56.0D;
                case SHOTGUN -> 60.0D;
                case MARKSMAN -> 42.0D;
                case SUPPORT -> 30.0D;
                case UNKNOWN -> 58.0D;
            };
        };
    }

    /**
     * Hazmat keywords are checked first, so an id holding both "hazmat" and "heavy_" is HAZMAT.
     * Most keywords end in an underscore, so they match a word followed by an underscore.
     */
    public static ArmorClass classifyArmorId(String itemId) {
        String id = normalize(itemId);
        if (containsAny(id, "hazmat", "decon_technician", "gas_mask")) {
            return ArmorClass.HAZMAT;
        }
        if (containsAny(id, "heavy_", "eod_")) {
            return ArmorClass.HEAVY;
        }
        if (containsAny(id, "riot_", "military_", "correctional_", "urban_warden_")) {
            return ArmorClass.MEDIUM;
        }
        if (containsAny(
            id,
            "survivor_",
            "motorcyclist_",
            "hunter_",
            "desert_",
            "rural_patrol_",
            "coastal_fisher_",
            "firefighter_",
            "paramedic_",
            "winter_",
            "rescue_diver_",
            "mountain_rescue_",
            "welder_",
            "construction_",
            "logger_",
            "miner_",
            "scrapworker_",
            "industrial_operator_"
        )) {
            return ArmorClass.LIGHT;
        }
        return ArmorClass.UNKNOWN;
    }

    /**
     * Uses the same 0..100 scale as weaponAffinity. Front-line roles rank HEAVY or MEDIUM highest,
     * while MEDIC and SCAVENGER prefer LIGHT and score HEAVY lowest.
     */
    public static double armorAffinity(SquadRole role, ArmorClass armorClass) {
        SquadRole resolved = role == null ? SquadRole.RIFLEMAN : role;
        ArmorClass kind = armorClass == null ? ArmorClass.UNKNOWN : armorClass;
        return switch (resolved) {
            case SHOTGUNNER -> switch (kind) {
                case HEAVY -> 100.0D;
                case MEDIUM -> 94.0D;
                case LIGHT -> 62.0D;
                case HAZMAT -> 46.0D;
                case UNKNOWN -> 58.0D;
            };
            case MARKSMAN -> switch (kind) {
                case LIGHT -> 96.0D;
                case MEDIUM -> 88.0D;
                case HAZMAT -> 50.0D;
                case HEAVY -> 52.0D;
                case UNKNOWN -> 62.0D;
            };
            case SUPPORT -> switch (kind) {
                case HEAVY -> 96.0D;
                case MEDIUM -> 94.0D;
                case LIGHT -> 64.0D;
                case HAZMAT -> 48.0D;
                case UNKNOWN -> 60.0D;
            };
            case RIFLEMAN -> switch (kind) {
                case MEDIUM -> 100.0D;
                case HEAVY -> 82.0D;
                case LIGHT -> 76.0D;
                case HAZMAT -> 54.0D;
                case UNKNOWN -> 62.0D;
            };
            case LEADER -> switch (kind) {
                case MEDIUM -> 100.0D;
                case HEAVY -> 86.0D;
                case LIGHT -> 78.0D;
                case HAZMAT -> 56.0D;
                case UNKNOWN -> 64.0D;
            };
            case MEDIC -> switch (kind) {
                case LIGHT -> 100.0D;
                case HAZMAT -> 70.0D;
                case MEDIUM -> 78.0D;
                case HEAVY -> 40.0D;
                case UNKNOWN -> 64.0D;
            };
            case SCAVENGER -> switch (kind) {
                case LIGHT -> 100.0D;
                case HAZMAT -> 68.0D;
                case MEDIUM -> 72.0D;
                case HEAVY -> 42.0D;
                case UNKNOWN -> 66.0D;
            };
        };
    }

    /**
     * Turns affinity into a small additive bonus, at most 0.6 for a perfect fit. Example: MEDIC
     * with HEAVY armor gives 40 × 0.006 = 0.24.
     */
    public static double armorPreferenceBonus(SquadRole role, ArmorClass armorClass) {
        return armorAffinity(role, armorClass) * 0.006D;
    }

    /**
     * A swap may cost up to 0.10 of condition and 0.28 of base score. The required affinity gain
     * is never below 8, whatever smaller minimum is passed. Example: current affinity 62 with a
     * minimum of 5 needs a candidate of at least 70.
     */
    public static boolean shouldRoleSwapArmor(
        double currentBaseScore,
        double candidateBaseScore,
        double currentCondition,
        double candidateCondition,
        double currentAffinity,
        double candidateAffinity,
        double minimumAffinityGain
    ) {
        if (candidateCondition + 0.10D < currentCondition) {
            return false;
        }
        if (candidateBaseScore + 0.28D < currentBaseScore) {
            return false;
        }
        return candidateAffinity >= currentAffinity + Math.max(8.0D, minimumAffinityGain);
    }

    /**
     * Gives how many items of each supply class a role wants to carry. Any pair not listed
     * defaults to 0, so MARKSMAN wants only one MEDICAL item.
     */
    public static int supplyTarget(SquadRole role, SupplyClass supplyClass) {
        SquadRole resolved = role == null ? SquadRole.RIFLEMAN : role;
        SupplyClass kind = supplyClass == null ? SupplyClass.OTHER : supplyClass;
        return switch (resolved) {
            case MEDIC -> switch (kind) {
                case MEDICAL -> 4;
                case REPAIR -> 1;
                default -> 0;
            };
            case SCAVENGER -> switch (kind) {
                case MEDICAL -> 1;
                case FIELD_UTILITY -> 2;
                case FORTIFICATION -> 2;
                case INTELLIGENCE, REPAIR -> 1;
                default -> 0;
            };
            case LEADER -> switch (kind) {
                case INTELLIGENCE -> 1;
                case MEDICAL, REPAIR -> 1;
                default -> 0;
            };
            case MARKSMAN -> switch (kind) {
                case MEDICAL -> 1;
                default -> 0;
            };
            case RIFLEMAN, SHOTGUNNER, SUPPORT -> switch (kind) {
                case MEDICAL, REPAIR -> 1;
                default -> 0;
            };
        };
    }

    /**
     * Each unit of target is worth 22 points, with flat bonuses for a role's signature supplies. A
     * target of 0 always gives 0. Examples: MEDIC with MEDICAL scores 4 × 22 + 70 = 158, SCAVENGER
     * with FORTIFICATION scores 2 × 22 + 52 = 96, and LEADER with INTELLIGENCE scores 22 + 40 =
     * 62.
     */
    public static double supplyAffinity(SquadRole role, SupplyClass supplyClass) {
        int target = supplyTarget(role, supplyClass);
        if (target <= 0) {
            return 0.0D;
        }
        SquadRole resolved = role == null ? SquadRole.RIFLEMAN : role;
        SupplyClass kind = supplyClass == null ? SupplyClass.OTHER : supplyClass;
        double base = target * 22.0D;
        if (resolved == SquadRole.MEDIC && kind == SupplyClass.MEDICAL) {
            base += 70.0D;
        }
        if (resolved == SquadRole.SCAVENGER && (kind == SupplyClass.FORTIFICATION || kind == SupplyClass.FIELD_UTILITY)) {
            base += 52.0D;
        }
        if (resolved == SquadRole.LEADER && kind == SupplyClass.INTELLIGENCE) {
            base += 40.0D;
        }
        return base;
    }

    /**
     * The recipient must first gain at least max(8, minimumGain) affinity. Example: a RIFLEMAN
     * donor holding a RIFLE at affinity 100 offers a SHOTGUN to a SHOTGUNNER at affinity 54. The
     * recipient gets 100 ≥ 62, and the donor's shotgun affinity of 64 satisfies 100 + 10 ≥ 64, so
     * the donation is allowed.
     */
    public static boolean canDonateRoleWeapon(
        SquadRole donorRole,
        SquadRole recipientRole,
        WeaponClass candidateClass,
        double donorCurrentAffinity,
        double recipientCurrentAffinity,
        double minimumGain
    ) {
        double recipientCandidate = weaponAffinity(recipientRole, candidateClass);
        if (recipientCandidate < recipientCurrentAffinity + Math.max(8.0D, minimumGain)) {
            return false;
        }
        // The donor gives it up only if it barely loses affinity, or the recipient fits it clearly better.
        double donorCandidate = weaponAffinity(donorRole, candidateClass);
        return donorCurrentAffinity + 10.0D >= donorCandidate || recipientCandidate >= donorCandidate + 15.0D;
    }

    /**
     * Weapon need is the shortfall below 88 affinity, with negative affinity treated as 0. Each
     * missing role supply adds 18, and negative counts are ignored. Example: affinity 68 with 2
     * supplies missing gives 20 + 36 = 56.
     */
    public static double specializationNeed(SquadRole role, double currentWeaponAffinity, int roleSupplyMissing) {
        double weaponNeed = Math.max(0.0D, 88.0D - Math.max(0.0D, currentWeaponAffinity));
        return weaponNeed + Math.max(0, roleSupplyMissing) * 18.0D;
    }

    /**
     * Returns on the first needle found, and returns false when no needles are given.
     */
    private static boolean containsAny(String value, String... needles) {
        for (String needle : needles) {
            if (value.contains(needle)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Locale.ROOT keeps lowercasing the same on every system locale, so ids compare correctly
     * against the lowercase keywords.
     */
    private static String normalize(String value) {
        return value == null ? "" : value.trim().toLowerCase(Locale.ROOT);
    }
}
