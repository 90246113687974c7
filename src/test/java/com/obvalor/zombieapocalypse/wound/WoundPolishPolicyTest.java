/*
 * Checks the fracture rules of WoundPolishPolicy: whether a hit of a given damage is eligible to
 * fracture depends on its trauma source, and larger hits give a higher fracture severity.
 */
package com.obvalor.zombieapocalypse.wound;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.obvalor.zombieapocalypse.wound.WoundPolishPolicy.TraumaSource;

import org.junit.jupiter.api.Test;

class WoundPolishPolicyTest {
    @Test
    void fractureThresholdDependsOnSource() {
        assertTrue(WoundPolishPolicy.fractureEligible(3.0F, TraumaSource.FALL));
        assertFalse(WoundPolishPolicy.fractureEligible(3.0F, TraumaSource.INFECTED));
        // An explosion qualifies at only 2.0, while 3.0 from an infected attack does not, so the
        // threshold changes with the source.
        assertTrue(WoundPolishPolicy.fractureEligible(2.0F, TraumaSource.EXPLOSION));
        // A brute hit of 3.4 falls short even though a 3.0 fall qualifies.
        assertFalse(WoundPolishPolicy.fractureEligible(3.4F, TraumaSource.BRUTE));
        assertFalse(WoundPolishPolicy.fractureEligible(0.0F, TraumaSource.FALL));
    }

    @Test
    void heavyHitsRaiseFractureSeverity() {
        // Severity climbs from 1 to 3 as damage grows from 5 to 12, across different sources.
        assertEquals(1, WoundPolishPolicy.fractureSeverity(5.0F, TraumaSource.INFECTED));
        assertEquals(2, WoundPolishPolicy.fractureSeverity(6.0F, TraumaSource.BRUTE));
        assertEquals(3, WoundPolishPolicy.fractureSeverity(12.0F, TraumaSource.FALL));
    }
}
