/*
 * Holds fixed figures for the director split into components, and a check that the list of
 * extracted component names has the expected shape.
 */
package com.obvalor.zombieapocalypse.director;

import java.util.List;

/**
 * Guardrail del refactor per componenti del direttore: verifica l'elenco
 * dei componenti estratti e il loro ordine.
 */
public final class DirectorArchitecturePolicy {
    public static final int ORIGINAL_DIRECTOR_LINES = 1595;
    public static final int MAX_REFACTORED_DIRECTOR_LINES = 1300;
    public static final List<String> EXTRACTED_COMPONENTS = List.of(
            "pressure_policy", "spawn_locator", "composition_selector", "spawn_executor");

    private DirectorArchitecturePolicy() {}

    /**
     * True only when the list has four distinct names, starting with pressure_policy and ending
     * with spawn_executor; the two middle entries are not checked, so swapping them still passes.
     */
    public static boolean validLayout() {
        return EXTRACTED_COMPONENTS.size() == 4
                && EXTRACTED_COMPONENTS.stream().distinct().count() == EXTRACTED_COMPONENTS.size()
                && EXTRACTED_COMPONENTS.get(0).equals("pressure_policy")
                && EXTRACTED_COMPONENTS.get(3).equals("spawn_executor");
    }
}
