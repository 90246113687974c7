/*
 * Turns an NPC's changing condition and player interactions into short speech lines, and keeps the
 * NPC looking at a player it is talking to. tick() runs each tick: it counts cooldowns down,
 * updates the look, and compares combat state, infection stage and bleeding with the values it
 * saved last time, so that it speaks only when something changes. The event hooks and order
 * acknowledgements all go through say(), which enforces the config switches, a per-level budget
 * and this NPC's own speech cooldown. Each instance keeps its cooldown and previous-state fields
 * for a single NPC.
 */
package com.obvalor.zombieapocalypse.human.social;

import com.obvalor.zombieapocalypse.config.ApocalypseConfig;
import com.obvalor.zombieapocalypse.entity.RunnerEntity;
import com.obvalor.zombieapocalypse.human.HumanNpcEntity;
import com.obvalor.zombieapocalypse.human.ally.AllyFirePolicy;
import com.obvalor.zombieapocalypse.human.ally.AllyOrder;
import com.obvalor.zombieapocalypse.human.combat.HumanCombatState;
import com.obvalor.zombieapocalypse.human.faction.FactionRelation;
import com.obvalor.zombieapocalypse.human.faction.HumanFactionService;
import com.obvalor.zombieapocalypse.human.morale.HumanMoraleState;
import com.obvalor.zombieapocalypse.infection.InfectionStage;

import java.util.UUID;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

public final class HumanSocialController {
    /**
     * Ticks left before a non-priority line may be spoken; say() sets it and tick() lowers it.
     */
    private int speechCooldownTicks;
    /**
     * Ticks left before onInteract may answer again; the NPC still turns to face the player during
     * this time.
     */
    private int interactionCooldownTicks;
    private int lookTicks;
    private UUID lookTargetId;
    private HumanCombatState previousCombatState = HumanCombatState.IDLE;
    private InfectionStage previousInfectionStage = InfectionStage.STAGE_0;
    /**
     * Saved bleeding severity from the last tick, so that speech fires only when bleeding rises.
     */
    private int previousBleedingSeverity;
    /**
     * The runner that has already been warned about, so the warning is given once per target and
     * not every tick.
     */
    private UUID warnedTargetId;

    public void tick(HumanNpcEntity npc, HumanCombatState combatState) {
        // On a non-server level nothing happens, and the cooldowns are not counted down either.
        if (!(npc.m_9236_() instanceof ServerLevel level)) {
            return;
        }

        if (speechCooldownTicks > 0) {
            speechCooldownTicks--;
        }
        if (interactionCooldownTicks > 0) {
            interactionCooldownTicks--;
        }

        tickLook(npc, level);
        // With social features off, the previous values are still updated, so turning the feature
        // back on does not set off speech for changes that happened meanwhile.
        if (!ApocalypseConfig.VALUES.humanSocialEnabled.get()) {
            previousCombatState = combatState;
            previousInfectionStage = npc.lifecycleController().stage();
            previousBleedingSeverity = npc.lifecycleController().bleedingSeverity();
            warnedTargetId = null;
            return;
        }

        LivingEntity target = npc.m_5448_();
        // The warned id is cleared whenever the target is not a runner, so the same runner will be
        // warned about again if it is targeted later.
        if (target instanceof RunnerEntity runner) {
            if (warnedTargetId == null || !warnedTargetId.equals(runner.m_20148_())) {
                warnedTargetId = runner.m_20148_();
                say(npc, HumanSpeechEvent.RUNNER, false);
            }
        } else {
            warnedTargetId = null;
        }

        if (combatState != previousCombatState) {
            onCombatTransition(npc, previousCombatState, combatState);
            previousCombatState = combatState;
        }

        InfectionStage currentStage = npc.lifecycleController().stage();
        // Speaks only when the stage rises and reaches STAGE_2 or higher. Going from stage 1 to 2
        // speaks; staying at 2, or falling, does not.
        if (currentStage.id() > previousInfectionStage.id() && currentStage.id() >= InfectionStage.STAGE_2.id()) {
            say(npc, HumanSpeechEvent.INFECTED, false);
        }
        previousInfectionStage = currentStage;

        int currentBleeding = npc.lifecycleController().bleedingSeverity();
        // Requires a rise that ends at severity 2 or more, so a drop from 3 to 2 stays silent.
        if (currentBleeding > previousBleedingSeverity && currentBleeding >= 2) {
            say(npc, HumanSpeechEvent.BLEEDING, false);
        }
        previousBleedingSeverity = currentBleeding;
    }

    private void tickLook(HumanNpcEntity npc, ServerLevel level) {
        if (lookTicks <= 0 || lookTargetId == null) {
            return;
        }

        lookTicks--;
        Entity entity = level.m_8791_(lookTargetId);
        // The look continues only while the target is a LivingEntity that passes m_6084_ and whose
        // m_20280_ value is at most 144, which is 12 squared. Otherwise the focus is dropped at
        // once.
        if (entity instanceof LivingEntity living && living.m_6084_() && npc.m_20280_(living) <= 12.0D * 12.0D) {
            npc.m_21563_().m_24960_(living, 30.0F, 30.0F);
        } else {
            lookTargetId = null;
            lookTicks = 0;
        }

        // Clears the id when the countdown runs out, so a later focusOn starts from a fresh state.
        if (lookTicks == 0) {
            lookTargetId = null;
        }
    }

    private void onCombatTransition(HumanNpcEntity npc, HumanCombatState oldState, HumanCombatState newState) {
        // The contact line is spoken only when the NPC enters an active combat state from an
        // inactive one. Moving between two active states skips it.
        if (!combatActive(oldState) && combatActive(newState)) {
            HumanSpeechEvent contact = switch (npc.temperament()) {
                case AGGRESSIVE -> HumanSpeechEvent.CONTACT_AGGRESSIVE;
                case CAUTIOUS -> HumanSpeechEvent.CONTACT_CAUTIOUS;
                default -> HumanSpeechEvent.CONTACT;
            };
            say(npc, contact, false);
        }

        // The contact line and this state line both use non-priority say(). If the first one is
        // spoken and sets a positive cooldown, the second is blocked.
        switch (newState) {
            case RELOAD -> say(npc, HumanSpeechEvent.RELOAD, false);
            case RETREAT -> say(npc, HumanSpeechEvent.RETREAT, false);
            case SEEK_COVER -> say(npc, HumanSpeechEvent.COVER, false);
            default -> {
            }
        }
    }

    private static boolean combatActive(HumanCombatState state) {
        return switch (state) {
            case SEEK_COVER, ENGAGE, RELOAD, REPOSITION, FLANK, SUPPRESS, ASSIST_ALLY, RETREAT, ATTACK -> true;
            default -> false;
        };
    }

    /**
     * The player is given focus before the cooldown is checked, so the NPC turns toward them even
     * when it stays silent.
     */
    public void onInteract(HumanNpcEntity npc, ServerPlayer player) {
        if (!ApocalypseConfig.VALUES.humanSocialEnabled.get()) {
            return;
        }
        focusOn(player);
        if (interactionCooldownTicks > 0) {
            return;
        }

        FactionRelation relation = HumanFactionService.relation(npc, player);
        int personal = npc.socialMemoryController().personalRegard(npc, player.m_20148_());
        HumanSpeechEvent event;
        // Reactions are checked in priority order: a grudge (regard −25 or lower, faction not
        // hostile), then trust (25 or higher, neutral or friendly), then infection and bleeding
        // news for allied or friendly players, and finally a greeting or warning based on faction
        // relation. For example, regard −30 with a FRIENDLY faction gives GRUDGE_WARNING.
        if (personal <= -25 && relation != FactionRelation.HOSTILE) {
            event = HumanSpeechEvent.GRUDGE_WARNING;
        } else if (personal >= 25 && (relation == FactionRelation.NEUTRAL || relation == FactionRelation.FRIENDLY)) {
            event = HumanSpeechEvent.TRUST_GREETING;
        } else if ((relation == FactionRelation.ALLIED || relation == FactionRelation.FRIENDLY)
                && npc.lifecycleController().stage().id() >= InfectionStage.STAGE_2.id()) {
            event = HumanSpeechEvent.INFECTED;
        } else if ((relation == FactionRelation.ALLIED || relation == FactionRelation.FRIENDLY)
                && npc.lifecycleController().bleedingSeverity() >= 2) {
            event = HumanSpeechEvent.BLEEDING;
        } else {
            event = switch (relation) {
                case ALLIED -> HumanSpeechEvent.GREETING_ALLY;
                case FRIENDLY -> HumanSpeechEvent.GREETING_FRIENDLY;
                case NEUTRAL -> HumanSpeechEvent.GREETING_NEUTRAL;
                case SUSPICIOUS -> HumanSpeechEvent.WARNING_SUSPICIOUS;
                case HOSTILE -> HumanSpeechEvent.WARNING_HOSTILE;
            };
        }
        // The interaction cooldown starts only when the line is actually shown, and it lasts at
        // least 10 ticks whatever the config says.
        if (say(npc, event, true)) {
            interactionCooldownTicks = Math.max(10, ApocalypseConfig.VALUES.humanInteractionCooldownTicks.get());
        }
    }

    public void onHurt(HumanNpcEntity npc, float amount) {
        // Speaks on a hit of 3 or more, or when the ratio of m_21223_ to m_21233_ is at or below
        // 0.45; for example, 8 / 20 = 0.4 speaks. Math.max keeps the divisor at 1 or more.
        if (amount >= 3.0F || npc.m_21223_() / Math.max(1.0F, npc.m_21233_()) <= 0.45F) {
            say(npc, HumanSpeechEvent.WOUNDED, false);
        }
    }

    public void onAllyDown(HumanNpcEntity npc) {
        HumanSpeechEvent event = switch (npc.temperament()) {
            case AGGRESSIVE -> HumanSpeechEvent.ALLY_DOWN_AGGRESSIVE;
            case CAUTIOUS -> HumanSpeechEvent.ALLY_DOWN_CAUTIOUS;
            case BRAVE -> HumanSpeechEvent.ALLY_DOWN_BRAVE;
            case LOYAL -> HumanSpeechEvent.ALLY_DOWN_LOYAL;
            case CALM -> HumanSpeechEvent.ALLY_DOWN_CALM;
        };
        say(npc, event, false);
    }

    public void onOutOfAmmo(HumanNpcEntity npc) {
        say(npc, HumanSpeechEvent.OUT_OF_AMMO, false);
    }

    public void onMoraleTransition(HumanNpcEntity npc, HumanMoraleState previous, HumanMoraleState current) {
        if (npc == null || current == null || previous == current) {
            return;
        }
        switch (current) {
            case SHAKEN -> say(npc, HumanSpeechEvent.MORALE_SHAKEN, false);
            case ROUTED -> say(npc, HumanSpeechEvent.MORALE_ROUT, false);
            case SURRENDERED -> say(npc, HumanSpeechEvent.SURRENDER, true);
            case STEADY -> {
                // A rally line is spoken only when morale recovers from ROUTED or SHAKEN. Other
                // paths into STEADY stay silent.
                if (previous == HumanMoraleState.ROUTED || previous == HumanMoraleState.SHAKEN) {
                    say(npc, HumanSpeechEvent.MORALE_RALLY, false);
                }
            }
            default -> {
            }
        }
    }

    public void acknowledgeOrder(HumanNpcEntity npc, AllyOrder order) {
        // PATROL gets its own line, and every other order, NONE included, gets ORDER_ACK.
        HumanSpeechEvent event = order == AllyOrder.PATROL ? HumanSpeechEvent.PATROL
                : order == AllyOrder.NONE ? HumanSpeechEvent.ORDER_ACK : HumanSpeechEvent.ORDER_ACK;
        say(npc, event, true);
    }

    public void acknowledgeFirePolicy(HumanNpcEntity npc, AllyFirePolicy policy) {
        say(npc, policy == AllyFirePolicy.HOLD_FIRE ? HumanSpeechEvent.HOLD_FIRE : HumanSpeechEvent.FIRE_AT_WILL, true);
    }

    public void acknowledgeRegroup(HumanNpcEntity npc) {
        say(npc, HumanSpeechEvent.REGROUP, true);
    }

    /**
     * Returns true only when a line was actually shown. Priority skips the NPC's own cooldown but
     * still needs both config switches and a slot from HumanSpeechBudget for this level.
     */
    public boolean say(HumanNpcEntity npc, HumanSpeechEvent event, boolean priority) {
        if (!(npc.m_9236_() instanceof ServerLevel level)
                || !ApocalypseConfig.VALUES.humanSocialEnabled.get()
                || !ApocalypseConfig.VALUES.humanSpeechEnabled.get()) {
            return false;
        }
        if (!priority && speechCooldownTicks > 0) {
            return false;
        }
        if (!HumanSpeechBudget.tryAcquire(level)) {
            return false;
        }

        int duration = ApocalypseConfig.VALUES.humanSpeechDurationTicks.get();
        // The display time is never shorter than 20 ticks.
        npc.showSpeech(event.component(npc.m_217043_()), Math.max(20, duration));
        int baseCooldown = ApocalypseConfig.VALUES.humanSpeechCooldownTicks.get();
        // Priority speech sets the cooldown to 20, replacing any longer time that was left.
        // Otherwise the cooldown is the configured base plus a random extra from m_188503_,
        // bounded by base / 3 + 1; with a base of 60 the bound is 21. The Math.max(1, …) keeps
        // that bound positive when the base is 0.
        speechCooldownTicks = Math.max(
                priority ? 20 : baseCooldown,
                priority ? 20 : baseCooldown + npc.m_217043_().m_188503_(Math.max(1, baseCooldown / 3 + 1))
        );
        return true;
    }

    public void focusOn(ServerPlayer player) {
        if (player == null) {
            return;
        }
        lookTargetId = player.m_20148_();
        // The NPC keeps looking for at least 20 ticks, even if the config gives less.
        lookTicks = Math.max(20, ApocalypseConfig.VALUES.humanConversationLookTicks.get());
    }

    /**
     * Shows only the first 8 characters of the look target's UUID to keep the line short.
     */
    public String debugSummary(HumanNpcEntity npc) {
        return "temperament=" + npc.temperament().name().toLowerCase()
                + " speech=" + (npc.hasActiveSpeech() ? npc.speechComponent().getString() : "none")
                + " speechCooldown=" + speechCooldownTicks
                + " interactionCooldown=" + interactionCooldownTicks
                + " look=" + (lookTargetId == null ? "none" : lookTargetId.toString().substring(0, 8)) + "/" + lookTicks + "t"
                + " | tactical=" + npc.tacticalCommunicationController().debugSummary()
                + " | memory=" + npc.socialMemoryController().debugSummary(npc);
    }
}
