/*
 * Checks HumanMoralePolicy's arithmetic directly: the score from temperament, role, health, wounds
 * and the balance of forces, the retreat and surrender thresholds by temperament, and when
 * surrender is allowed. steadyScore fixes everything except the ally and hostile counts, so each
 * change in an expected value comes only from those two.
 */
package com.obvalor.zombieapocalypse.human.morale;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.obvalor.zombieapocalypse.human.social.HumanTemperament;
import com.obvalor.zombieapocalypse.human.squad.SquadRole;

import org.junit.jupiter.api.Test;

class HumanMoraleRulesTest {
    private static int steadyScore(int allies, int hostiles) {
        // Half health, CALM rifleman, nothing else: 58 + 5 + 4 = 67 before the balance of forces.
        return HumanMoralePolicy.score(HumanTemperament.CALM, SquadRole.RIFLEMAN, 0.5D, 0, 0, 0, 0, allies, hostiles, false, false);
    }

    @Test
    void theBalanceOfForcesMovesMoraleWithinCaps() {
        // Two hostiles cost 18 but ten cost only 32, so the penalty is capped; two of each gain
        // 10, and eight allies alone add 18.
        assertEquals(67, steadyScore(0, 0));
        assertEquals(67 - 18, steadyScore(0, 2));
        assertEquals(67 - 32, steadyScore(0, 10));
        assertEquals(67 + 10, steadyScore(2, 2));
        assertEquals(67 + 18, steadyScore(8, 0));
    }

    @Test
    void woundsGriefAndAnEmptyMagazineBreakNerve() {
        // The expected value counts the fifth argument, 5, only 3 times at 8 each, then 7 and 14
        // for the two true flags: 67 - 24 - 7 - 14 = 22.
        int broken = HumanMoralePolicy.score(HumanTemperament.CALM, SquadRole.RIFLEMAN, 0.5D, 5, 0, 0, 0, 0, 0, true, true);
        assertEquals(67 - 3 * 8 - 7 - 14, broken);
    }

    @Test
    void cautiousNpcsBreakSoonerThanAggressiveOnes() {
        // From a base of 30, cautious adds 10 and aggressive takes off 10; a base of 65 gives 70
        // rather than 75, so the cautious result is held at 70.
        assertEquals(40, HumanMoralePolicy.retreatThreshold(HumanTemperament.CAUTIOUS, 30));
        assertEquals(20, HumanMoralePolicy.retreatThreshold(HumanTemperament.AGGRESSIVE, 30));
        assertEquals(70, HumanMoralePolicy.retreatThreshold(HumanTemperament.CAUTIOUS, 65));
    }

    @Test
    void surrenderNeedsAVisibleHumanFoeAndALosingFight() {
        // The first line passes; each later line breaks one condition: either flag false, health
        // 0.47, the fourth argument above the fifth, or the sixth argument matching the seventh.
        assertTrue(HumanMoralePolicy.surrenderEligible(true, true, 0.46D, 20, 20, 0, 1));
        assertFalse(HumanMoralePolicy.surrenderEligible(false, true, 0.46D, 20, 20, 0, 1));
        assertFalse(HumanMoralePolicy.surrenderEligible(true, false, 0.46D, 20, 20, 0, 1));
        assertFalse(HumanMoralePolicy.surrenderEligible(true, true, 0.47D, 20, 20, 0, 1));
        assertFalse(HumanMoralePolicy.surrenderEligible(true, true, 0.46D, 21, 20, 0, 1));
        assertFalse(HumanMoralePolicy.surrenderEligible(true, true, 0.46D, 20, 20, 1, 1));
    }

    @Test
    void loyalNpcsResistSurrenderWhileAlliesStand() {
        // Loyal with the third argument 1 halves 20 to 10; with 0 the threshold is 18.
        assertEquals(10, HumanMoralePolicy.surrenderThreshold(HumanTemperament.LOYAL, 20, 1));
        assertEquals(18, HumanMoralePolicy.surrenderThreshold(HumanTemperament.LOYAL, 20, 0));
    }
}
