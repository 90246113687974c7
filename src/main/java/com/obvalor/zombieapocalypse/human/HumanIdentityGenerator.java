/*
 * Builds random display names for human NPCs by joining one first name and one surname with a
 * single space. Both pools are fixed arrays, and the caller's random source supplies every choice,
 * so the class keeps no state of its own.
 */
package com.obvalor.zombieapocalypse.human;

import net.minecraft.util.RandomSource;

public final class HumanIdentityGenerator {
    /**
     * Entries can be added or removed freely, because the index is bounded by the array length at
     * call time.
     */
    private static final String[] FIRST_NAMES = {
            "Alex", "Avery", "Blake", "Casey", "Dani", "Eli", "Emery", "Jordan", "Kai", "Leo",
            "Mara", "Morgan", "Nina", "Noah", "Quinn", "Riley", "Sam", "Sofia", "Taylor", "Theo",
            "Val", "Yara", "Zoe", "Mateo", "Adrian", "Alice", "Amara", "Andre", "Bianca", "Bruno",
            "Camila", "Carmen", "Clara", "Diego", "Elena", "Felipe", "Gabriel", "Helena", "Iris", "Isaac",
            "Jade", "Javier", "Jonas", "Julia", "Lara", "Lena", "Lucas", "Luisa", "Marco", "Marina",
            "Maya", "Milo", "Naomi", "Nico", "Olivia", "Paulo", "Rafael", "Renata", "Rosa", "Sara",
            "Tomas", "Victor", "Violet", "Wes", "Aisha", "Akira", "Ana", "Aria", "Ben", "Chloe",
            "Darius", "Eva", "Finn", "Grace", "Hugo", "Isla", "Jae", "Kenji", "Leila", "Mia",
            "Nadia", "Omar", "Priya", "Remy", "Tariq", "Uma", "Will", "Xavier"};

    private static final String[] SURNAMES = {
            "Brooks", "Carter", "Costa", "Diaz", "Foster", "Hayes", "Keller", "Mora", "Navarro", "Reed",
            "Rocha", "Santos", "Silva", "Stone", "Torres", "Vale", "Almeida", "Alvarez", "Barros", "Bennett",
            "Castro", "Cruz", "Dawson", "Duarte", "Evans", "Ferreira", "Flores", "Garcia", "Gomes", "Grant",
            "Hart", "Ito", "Khan", "Kim", "Lee", "Lima", "Martins", "Mendez", "Miller", "Moreira",
            "Nakamura", "Nunes", "Oliveira", "Park", "Pereira", "Price", "Ramos", "Rivera", "Sato", "Shaw",
            "Souza", "Tanaka", "Teixeira", "Vasquez", "Walker", "Ward", "Watanabe", "Wells", "Young", "Zhang",
            "Araujo", "Carvalho", "Moura", "Freitas"};

    /**
     * The private constructor keeps this a static-only utility.
     */
    private HumanIdentityGenerator() {
    }

    public static String randomName(RandomSource random) {
        // Draws the first-name index before the surname index, each bounded by its own array's
        // length, so 88 first names and 64 surnames give 5632 possible combinations.
        return FIRST_NAMES[random.m_188503_(FIRST_NAMES.length)] + " " + SURNAMES[random.m_188503_(SURNAMES.length)];
    }
}
