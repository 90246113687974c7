/*
 * Checks the deteriorationMilestone thresholds. With 1000 as the second argument, 519 gives 0, 520
 * gives 1 and 820 gives 2. A second argument of 0, or NaN progress, gives 0.
 */
package com.obvalor.zombieapocalypse.infection;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class InfectionPolishPolicyTest {
    @Test
    void deteriorationWarningsFollowProgress() {
        assertEquals(0, InfectionPolishPolicy.deteriorationMilestone(519.0D, 1000L));
        assertEquals(1, InfectionPolishPolicy.deteriorationMilestone(520.0D, 1000L));
        assertEquals(2, InfectionPolishPolicy.deteriorationMilestone(820.0D, 1000L));
        assertEquals(0, InfectionPolishPolicy.deteriorationMilestone(900.0D, 0L));
        assertEquals(0, InfectionPolishPolicy.deteriorationMilestone(Double.NaN, 1000L));
    }
}
