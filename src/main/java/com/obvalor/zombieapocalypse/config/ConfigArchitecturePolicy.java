/*
 * Fixed description of the config layout: eight named modules and an expected value count, plus a
 * check that the module list matches that count without repeats.
 */
package com.obvalor.zombieapocalypse.config;

import java.util.List;

public final class ConfigArchitecturePolicy {
    public static final int EXPECTED_VALUE_COUNT = 734;
    public static final int EXPECTED_MODULE_COUNT = 8;
    public static final List<String> MODULES = List.of(
            "world", "infected", "horde", "human", "runtime", "integration", "threat", "health"
    );

    private ConfigArchitecturePolicy() {
    }

    public static boolean validModuleLayout() {
        // A repeated name lowers the distinct count below 8, so a duplicate fails the check even
        // when the list size is right.
        return MODULES.size() == EXPECTED_MODULE_COUNT && MODULES.stream().distinct().count() == EXPECTED_MODULE_COUNT;
    }
}
