/*
 * Fixes an expected component layout and line limits for the infected core; validLayout is true
 * only when the list holds exactly the two names, which the immutable List.of keeps as written.
 */
package com.obvalor.zombieapocalypse.entity;

import java.util.List;

public final class InfectedCoreArchitecturePolicy {
    public static final int ORIGINAL_ABSTRACT_INFECTED_LINES = 1418;
    public static final int MAX_REFACTORED_ABSTRACT_INFECTED_LINES = 1300;
    public static final List<String> EXTRACTED_COMPONENTS = List.of(
            "obstacle_controller",
            "sensory_policy"
    );

    private InfectedCoreArchitecturePolicy() {
    }

    public static boolean validLayout() {
        return EXTRACTED_COMPONENTS.size() == 2
                && EXTRACTED_COMPONENTS.contains("obstacle_controller")
                && EXTRACTED_COMPONENTS.contains("sensory_policy");
    }
}
