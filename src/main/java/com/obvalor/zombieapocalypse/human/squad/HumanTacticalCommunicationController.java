/*
 * Turns a squad NPC's combat-state transitions, ammo loss and medic threats into spoken tactical
 * calls and squad requests through HumanSquadService, and voices acknowledgements when other squad
 * members' requests reach this NPC. tick must run every tick with the current state. It counts
 * down the three cooldowns and compares the new state with the one kept from the last call, so a
 * call fires only on entry into a state. Calls share one cooldown through emit, acknowledgements
 * share a separate response cooldown, and the out-of-ammo call has its own. The counters and
 * detail feed only debugSummary.
 */
package com.obvalor.zombieapocalypse.human.squad;

import com.obvalor.zombieapocalypse.config.ApocalypseConfig;
import com.obvalor.zombieapocalypse.human.HumanNpcEntity;
import com.obvalor.zombieapocalypse.human.combat.HumanCombatState;
import com.obvalor.zombieapocalypse.human.social.HumanSpeechEvent;

import java.util.Locale;

import net.minecraft.world.entity.LivingEntity;

public final class HumanTacticalCommunicationController {
    private HumanCombatState previousState = HumanCombatState.IDLE;
    private int calloutCooldownTicks;
    private int ammoCooldownTicks;
    private int responseCooldownTicks;
    private int callouts;
    private int acknowledgements;
    private int retreatOrders;
    private int coverRequests;
    private int flankCalls;
    private String detail = "idle";

    public void tick(HumanNpcEntity npc, HumanCombatState state) {
        if (calloutCooldownTicks > 0) calloutCooldownTicks--;
        if (ammoCooldownTicks > 0) ammoCooldownTicks--;
        if (responseCooldownTicks > 0) responseCooldownTicks--;
        // Cooldowns drain before the null check, so they keep counting down even on ticks with no
        // npc or state.
        if (npc == null || state == null) return;
        HumanCombatState old = previousState;
        // previousState is recorded before the config and squad checks, so a transition that
        // happens while communication is off or outside a squad is not announced later.
        previousState = state;
        if (!ApocalypseConfig.VALUES.humanSquadTacticalCommunicationEnabled.get() || !npc.inSquad()) return;
        // Leader retreat must be tested first because it is the cover condition plus the LEADER
        // role; a leader entering RETREAT broadcasts a retreat order instead of asking for cover.
        if (HumanTacticalCommunicationPolicy.leaderRetreatCallout(npc.squadRole(), old, state)) {
            int receivers = HumanSquadService.broadcastLeaderRetreat(npc);
            // Counters add the number of squad members reached, not one per call, and the
            // broadcast happens even when emit stays silent because of its cooldown.
            retreatOrders += receivers;
            emit(npc, HumanSpeechEvent.LEADER_RETREAT);
            detail = "leader retreat x" + receivers;
        } else if (HumanTacticalCommunicationPolicy.coverCallout(old, state)) {
            // false marks an ordinary cover request; onOutOfAmmo passes true for the ammo variant.
            int responders = HumanSquadService.requestTacticalCover(npc, npc.m_5448_(), false);
            coverRequests += responders;
            emit(npc, npc.squadRole() == SquadRole.MEDIC ? HumanSpeechEvent.MEDIC_COVER : HumanSpeechEvent.NEED_COVER);
            detail = "cover request x" + responders;
        } else if (HumanTacticalCommunicationPolicy.flankCallout(old, state)) {
            int supporters = HumanSquadService.supportVisibleFlank(npc, npc.m_5448_());
            flankCalls += supporters;
            emit(npc, HumanSpeechEvent.FLANKING);
            detail = "flank call x" + supporters;
        }
    }

    public void onOutOfAmmo(HumanNpcEntity npc, LivingEntity target) {
        if (npc == null || ammoCooldownTicks > 0 || !ApocalypseConfig.VALUES.humanSquadTacticalCommunicationEnabled.get()) return;
        // Ammo cooldown is at least 80 ticks: configured 20 gives 40 from the policy, then 80;
        // configured 200 gives 200. It is armed even if emit is blocked by the shared callout
        // cooldown.
        ammoCooldownTicks = Math.max(80, HumanTacticalCommunicationPolicy.calloutCooldownTicks(ApocalypseConfig.VALUES.humanSquadTacticalCalloutCooldownTicks.get()));
        emit(npc, HumanSpeechEvent.OUT_OF_AMMO);
        if (npc.inSquad()) {
            int responders = HumanSquadService.requestTacticalCover(npc, target, true);
            coverRequests += responders;
            detail = "ammo dry; cover x" + responders;
        } else {
            detail = "ammo dry";
        }
    }

    public void onMedicThreatened(HumanNpcEntity npc) {
        // Only medics speak here; emit still applies the shared callout cooldown.
        if (npc == null || npc.squadRole() != SquadRole.MEDIC) return;
        emit(npc, HumanSpeechEvent.MEDIC_COVER);
        detail = "medic protection call";
    }

    public void acknowledgeCover(HumanNpcEntity npc, boolean ammo) {
        // All three acknowledgements share responseCooldownTicks, which is armed only when say
        // reports the line was spoken.
        if (!readyToRespond(npc)) return;
        if (npc.socialController().say(npc, ammo ? HumanSpeechEvent.AMMO_ACK : HumanSpeechEvent.TACTICAL_ACK, false)) {
            acknowledgements++;
            armResponseCooldown();
            detail = ammo ? "ack ammo cover" : "ack cover";
        }
    }

    public void acknowledgeRetreat(HumanNpcEntity npc) {
        if (!readyToRespond(npc)) return;
        if (npc.socialController().say(npc, HumanSpeechEvent.RETREAT_ACK, false)) {
            acknowledgements++;
            armResponseCooldown();
            detail = "ack retreat";
        }
    }

    public void acknowledgeFlank(HumanNpcEntity npc) {
        if (!readyToRespond(npc)) return;
        if (npc.socialController().say(npc, HumanSpeechEvent.FLANK_ACK, false)) {
            acknowledgements++;
            armResponseCooldown();
            detail = "ack flank";
        }
    }

    private boolean readyToRespond(HumanNpcEntity npc) {
        return npc != null && responseCooldownTicks <= 0 && ApocalypseConfig.VALUES.humanSquadTacticalCommunicationEnabled.get();
    }

    private void emit(HumanNpcEntity npc, HumanSpeechEvent event) {
        // The callout cooldown is armed only when say succeeds, so a refused line does not block
        // the next call.
        if (npc == null || event == null || calloutCooldownTicks > 0) return;
        if (npc.socialController().say(npc, event, false)) {
            callouts++;
            calloutCooldownTicks = HumanTacticalCommunicationPolicy.calloutCooldownTicks(ApocalypseConfig.VALUES.humanSquadTacticalCalloutCooldownTicks.get());
        }
    }

    private void armResponseCooldown() {
        responseCooldownTicks = HumanTacticalCommunicationPolicy.responseCooldownTicks(ApocalypseConfig.VALUES.humanSquadTacticalResponseCooldownTicks.get());
    }

    public String debugSummary() {
        return "prev=" + previousState.name().toLowerCase(Locale.ROOT)
                + " calloutCd=" + calloutCooldownTicks
                + " ammoCd=" + ammoCooldownTicks
                + " responseCd=" + responseCooldownTicks
                + " calls=" + callouts
                + " acks=" + acknowledgements
                + " retreatOrders=" + retreatOrders
                + " coverRequests=" + coverRequests
                + " flankCalls=" + flankCalls
                + " detail=" + detail;
    }
}
