/*
 * Walks a human NPC toward its perception destination while it has no current target, using the
 * squad controller to choose the actual point and a search role. Each tick the goal resolves the
 * destination and role, paths toward it with staggered, throttled repathing, and on arrival either
 * reports the destination reached at once (solo) or holds and sweeps its gaze for a squad-chosen
 * number of ticks before completing the search. The three fields carry progress for one source
 * between ticks and are cleared when the source changes or the goal starts or stops.
 */
package com.obvalor.zombieapocalypse.human.perception;

import com.obvalor.zombieapocalypse.human.HumanNpcEntity;
import com.obvalor.zombieapocalypse.human.perception.HumanSearchCoordinationPolicy.SearchRole;
import com.obvalor.zombieapocalypse.human.performance.HumanAiPerformanceManager;

import java.util.EnumSet;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.phys.Vec3;

public final class HumanInvestigateGoal extends Goal {
    private final HumanNpcEntity npc;
    /**
     * Ticks left before the next path request; it counts down only while the NPC is out of reach
     * of the destination.
     */
    private int repathTicks;
    /**
     * Remaining ticks of the arrival sweep; zero means no hold is running, so the next arrival
     * fetches a fresh count.
     */
    private int searchHoldTicks;
    /**
     * Source the two counters belong to; a different source resets both.
     */
    @Nullable
    private BlockPos activeSource;

    public HumanInvestigateGoal(HumanNpcEntity npc) {
        this.npc = npc;
        this.m_7021_(EnumSet.of(Flag.MOVE, Flag.LOOK));
    }

    @Override
    public boolean m_8036_() {
        // Both methods test the same condition, so the goal keeps running exactly as long as it
        // could start: m_5448_ returns null and a perception destination exists.
        return npc.m_5448_() == null && npc.perceptionDestination() != null;
    }

    @Override
    public boolean m_8045_() {
        return npc.m_5448_() == null && npc.perceptionDestination() != null;
    }

    @Override
    public void m_8056_() {
        repathTicks = 0;
        searchHoldTicks = 0;
        activeSource = null;
    }

    @Override
    public void m_8041_() {
        npc.m_21573_().m_26573_();
        repathTicks = 0;
        searchHoldTicks = 0;
        activeSource = null;
    }

    @Override
    public void m_8037_() {
        BlockPos source = npc.perceptionDestination();
        if (source == null) return;

        if (!source.equals(activeSource)) {
            activeSource = source.m_7949_();
            searchHoldTicks = 0;
            repathTicks = 0;
        }

        // The squad may assign a point offset from the raw source; without one the NPC searches
        // the source itself.
        BlockPos destination = npc.squadController().coordinatedSearchDestination(source);
        if (destination == null) {
            destination = source;
        }
        SearchRole searchRole = npc.squadController().coordinatedSearchRole(source);

        // A destination rejected by m_46805_ is dropped on both the NPC and the squad side rather
        // than retried.
        if (!npc.m_9236_().m_46805_(destination)) {
            npc.m_21573_().m_26573_();
            npc.abandonPerceptionDestination(source);
            npc.squadController().completeSearch(source);
            return;
        }

        // Coordinated roles must get within 2.6 blocks; solo searches accept 5.0 with a known
        // infected position, 4.25 with a known hostile position, else 3.5.
        double closeEnough = searchRole != SearchRole.NONE ? 2.6
                : npc.lastKnownInfectedPos() != null ? 5.0 : npc.lastKnownHostilePos() != null ? 4.25 : 3.5;
        if (destination.m_203195_(npc.m_20182_(), closeEnough)) {
            npc.m_21573_().m_26573_();
            if (searchRole == SearchRole.NONE) {
                npc.reachedPerceptionDestination(source);
                return;
            }
            // The hold count is fetched once per arrival, then drops by one for each tick spent in
            // range.
            if (searchHoldTicks <= 0) {
                searchHoldTicks = npc.squadController().searchHoldTicks(source);
            }
            searchSweepLook(source, destination, searchRole);
            if (--searchHoldTicks <= 0) {
                npc.reachedPerceptionDestination(source);
                npc.squadController().completeSearch(source);
            }
            return;
        }

        npc.m_21563_().m_24950_(destination.m_123341_() + .5D, destination.m_123342_() + 1.0D, destination.m_123343_() + .5D, 28.0F, 28.0F);
        // Leaving range clears the hold, so coming back starts a full sweep again.
        searchHoldTicks = 0;
        if (--repathTicks > 0) return;
        // A refused path is retried after 2 ticks instead of the full delay.
        if (!HumanAiPerformanceManager.allowPath(npc, 1)) {
            repathTicks = 2;
            return;
        }
        // Delay of 14 to 20 ticks keyed on m_19879_, e.g. 10 gives 14 + 3 = 17, so NPCs do not all
        // repath on the same tick.
        repathTicks = 14 + Math.floorMod(npc.m_19879_(), 7);
        npc.m_21573_().m_26519_(destination.m_123341_() + .5D, destination.m_123342_(), destination.m_123343_() + .5D, 0.72D);
    }

    private void searchSweepLook(BlockPos source, BlockPos destination, SearchRole role) {
        Vec3 origin = npc.m_20182_();
        // Rear guard looks 7 blocks out from itself along the direction from source to its
        // assigned point; if the two coincide it uses the negative x direction.
        if (role == SearchRole.REAR_GUARD) {
            double dx = destination.m_123341_() + .5D - (source.m_123341_() + .5D);
            double dz = destination.m_123343_() + .5D - (source.m_123343_() + .5D);
            double length = Math.sqrt(dx * dx + dz * dz);
            if (length < .01D) {
                dx = -1.0D;
                dz = 0.0D;
                length = 1.0D;
            }
            npc.m_21563_().m_24950_(origin.f_82479_ + dx / length * 7.0D,
                    origin.f_82480_ + 1.2D,
                    origin.f_82481_ + dz / length * 7.0D,
                    32.0F, 32.0F);
            return;
        }

        // Other roles cycle through eight 45-degree headings 6 blocks away, stepping every 8 units
        // of m_46467_ and offset by m_19879_; e.g. 80 / 8 + 3 = 13, 13 & 7 = 5, giving 225
        // degrees.
        long phase = (npc.m_9236_().m_46467_() / 8L + npc.m_19879_()) & 7L;
        double angle = phase * (Math.PI / 4.0D);
        npc.m_21563_().m_24950_(origin.f_82479_ + Math.cos(angle) * 6.0D,
                origin.f_82480_ + 1.0D,
                origin.f_82481_ + Math.sin(angle) * 6.0D,
                30.0F, 30.0F);
    }
}
