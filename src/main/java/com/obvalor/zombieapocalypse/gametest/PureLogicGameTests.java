/*
 * Runs checks on plain logic inside the game-test framework: how server tick time maps to load
 * states and scales work budgets, which siege block tags apply to vanilla blocks, and how the
 * threat HUD packet and awareness lookup handle out-of-range values. Each test uses the "empty"
 * template with a 20-tick limit. Each one runs a series of helper calls that pair a condition with
 * a failure message, then ends with a final helper call once its checks are done.
 */
package com.obvalor.zombieapocalypse.gametest;

import com.obvalor.zombieapocalypse.network.ClientboundThreatHudPacket;
import com.obvalor.zombieapocalypse.network.ThreatAwareness;
import com.obvalor.zombieapocalypse.performance.AdaptiveLoadPolicy;
import com.obvalor.zombieapocalypse.siege.SiegeBlockTags;

import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.world.level.block.Blocks;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;

@GameTestHolder("zombieapocalypse")
@PrefixGameTestTemplate(false)
public final class PureLogicGameTests {
    /**
     * Only static test methods live here, so the private constructor keeps the class from being
     * instantiated.
     */
    private PureLogicGameTests() {}

    @GameTest(m_177046_ = "empty", m_177042_ = 20)
    public static void adaptiveLoadPolicyIsMonotonic(final GameTestHelper helper) {
        // The thresholds are 32, 40 and 47. The probes 20, 33, 41 and 50 each sit in a different
        // band: 20 is under 32, 33 is past 32, 41 is past 40 and 50 is past 47. Together they walk
        // the four states in rising order.
        AdaptiveLoadPolicy.Thresholds thresholds = new AdaptiveLoadPolicy.Thresholds(
                32.0D, 40.0D, 47.0D);
        helper.m_246336_(AdaptiveLoadPolicy.tickState(20.0D, thresholds)
                        == AdaptiveLoadPolicy.State.NORMAL,
                "Healthy MSPT must remain NORMAL");
        helper.m_246336_(AdaptiveLoadPolicy.tickState(33.0D, thresholds)
                        == AdaptiveLoadPolicy.State.BUSY,
                "Busy MSPT threshold must activate BUSY");
        helper.m_246336_(AdaptiveLoadPolicy.tickState(41.0D, thresholds)
                        == AdaptiveLoadPolicy.State.STRESSED,
                "Stressed MSPT threshold must activate STRESSED");
        helper.m_246336_(AdaptiveLoadPolicy.tickState(50.0D, thresholds)
                        == AdaptiveLoadPolicy.State.EMERGENCY,
                "Emergency MSPT threshold must activate EMERGENCY");
        // The same budget of 48 is compared across two states. Only a strict drop is required, not
        // any particular scaled value.
        helper.m_246336_(AdaptiveLoadPolicy.scaledBudget(48, AdaptiveLoadPolicy.State.NORMAL)
                        > AdaptiveLoadPolicy.scaledBudget(48, AdaptiveLoadPolicy.State.BUSY),
                "Busy load must reduce optional work budget");
        // The smallest positive budget in the harshest state must come back as 1. This guards
        // against rounding down to zero.
        helper.m_246336_(AdaptiveLoadPolicy.scaledBudget(1, AdaptiveLoadPolicy.State.EMERGENCY) == 1,
                "Positive work budget must never collapse to zero");
        helper.m_177412_();
    }

    @GameTest(m_177046_ = "empty", m_177042_ = 20)
    public static void siegeTagsRemainFailClosed(final GameTestHelper helper) {
        // Membership is tested on each block's default state. The wall-type block below is
        // expected to be tagged as a barrier without being breachable.
        helper.m_246336_(Blocks.f_50705_.m_49966_()
                        .m_204336_(SiegeBlockTags.BREACHABLE),
                "Wood planks should remain an explicit default breach target");
        helper.m_246336_(Blocks.f_50080_.m_49966_()
                        .m_204336_(SiegeBlockTags.PROTECTED),
                "Obsidian must remain explicitly protected");
        helper.m_246336_(Blocks.f_50274_.m_49966_()
                        .m_204336_(SiegeBlockTags.VERTICAL_BARRIERS),
                "Walls should be recognized as vertical barriers");
        // This is the negative counterpart of the barrier check just above: being in the barrier
        // tag must not also place the block in the breachable tag.
        helper.m_277053_(Blocks.f_50274_.m_49966_()
                        .m_204336_(SiegeBlockTags.BREACHABLE),
                "Vertical-barrier tagging must not grant breach permission");
        helper.m_177412_();
    }

    @GameTest(m_177046_ = "empty", m_177042_ = 20)
    public static void hudPayloadRemainsCoarseAndBounded(final GameTestHelper helper) {
        // Every value is out of range. The -9 is below the lower bound of 0, and each 99 is above
        // its upper bound. The expected 0, 3, 10 and 4 show that each field clamps to its nearest
        // bound rather than wrapping or being rejected.
        ClientboundThreatHudPacket packet = new ClientboundThreatHudPacket(
                -9, 99, 99, 99);
        helper.m_246336_(packet.infectionStage() == 0,
                "Infection packet field must clamp to 0..3");
        helper.m_246336_(packet.bleedingSeverity() == 3,
                "Bleeding packet field must clamp to 0..3");
        helper.m_246336_(packet.apocalypseLevel() == 10,
                "Apocalypse packet field must clamp to 0..10");
        helper.m_246336_(packet.threatAwareness() == 4,
                "Threat packet field must clamp to 0..4");
        // An id far outside the known set must resolve to CALM rather than failing.
        helper.m_246336_(ThreatAwareness.byId(999) == ThreatAwareness.CALM,
                "Unknown client threat ids must fail closed to CALM");
        helper.m_177412_();
    }
}
