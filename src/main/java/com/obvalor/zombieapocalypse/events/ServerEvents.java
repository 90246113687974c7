/*
 * Reacts to Forge server events for the zombie apocalypse mod and routes each one to the managers
 * that own the matching game system. Damage and death events fan out in a fixed order to
 * friendly-fire damage scaling, wound and infection handling, horde contact and loss records,
 * local threat and noise. Block, piston and explosion events clear fortification entries and emit
 * noise. Player login, logout, clone and dimension change reset per-session state, and server stop
 * clears runtime caches across the listed managers. Three static per-player maps keyed by UUID
 * hold the cooldown timestamps and threat bands used by the package-visible tick helpers, and
 * every session reset and the stop handler remove their entries.
 */
package com.obvalor.zombieapocalypse.events;

import com.obvalor.zombieapocalypse.combat.memory.HordeCombatMemoryManager;
import com.obvalor.zombieapocalypse.combat.sensory.SensoryWarfareManager;
import com.obvalor.zombieapocalypse.combat.signature.CombatSignatureManager;
import com.obvalor.zombieapocalypse.command.ApocalypseCommands;
import com.obvalor.zombieapocalypse.config.ApocalypseConfig;
import com.obvalor.zombieapocalypse.core.ApocalypseGameRules;
import com.obvalor.zombieapocalypse.core.PlayerApocalypseRules;
import com.obvalor.zombieapocalypse.core.SpawnerWalkerReplacement;
import com.obvalor.zombieapocalypse.core.VanillaHostileReplacementPolicy;
import com.obvalor.zombieapocalypse.crisis.CrisisEventManager;
import com.obvalor.zombieapocalypse.diagnostic.ZaTrace;
import com.obvalor.zombieapocalypse.director.InfectedPopulationTracker;
import com.obvalor.zombieapocalypse.director.RoamingHordeManager;
import com.obvalor.zombieapocalypse.director.ZombieDirector;
import com.obvalor.zombieapocalypse.discovery.DiscoveryManager;
import com.obvalor.zombieapocalypse.discovery.DiscoveryTopic;
import com.obvalor.zombieapocalypse.discovery.PlayerDiscoveryData;
import com.obvalor.zombieapocalypse.entity.AbstractInfected;
import com.obvalor.zombieapocalypse.entity.ai.AggroBroadcastLimiter;
import com.obvalor.zombieapocalypse.entity.ai.CombatCrowdCoordinator;
import com.obvalor.zombieapocalypse.entity.ai.InfectedPerformanceManager;
import com.obvalor.zombieapocalypse.entity.ai.PathRequestBudget;
import com.obvalor.zombieapocalypse.feedback.WorldFeedbackBus;
import com.obvalor.zombieapocalypse.feedback.WorldPresenceClassifier;
import com.obvalor.zombieapocalypse.fortification.FortificationManager;
import com.obvalor.zombieapocalypse.human.HumanNpcEntity;
import com.obvalor.zombieapocalypse.human.combat.HumanFriendlyFirePolicy;
import com.obvalor.zombieapocalypse.human.combat.HumanHostileMobEcology;
import com.obvalor.zombieapocalypse.human.encounter.HumanEncounterDefinitionManager;
import com.obvalor.zombieapocalypse.human.encounter.HumanEncounterManager;
import com.obvalor.zombieapocalypse.human.equipment.HumanEquipmentManager;
import com.obvalor.zombieapocalypse.human.faction.HumanFactionEvents;
import com.obvalor.zombieapocalypse.human.faction.HumanFactionManager;
import com.obvalor.zombieapocalypse.human.faction.HumanFactionService;
import com.obvalor.zombieapocalypse.human.lifecycle.HumanLifecycleEvents;
import com.obvalor.zombieapocalypse.human.loadout.HumanLoadoutManager;
import com.obvalor.zombieapocalypse.human.performance.HumanAiPerformanceManager;
import com.obvalor.zombieapocalypse.human.social.HumanSocialEvents;
import com.obvalor.zombieapocalypse.human.social.HumanSpeechBudget;
import com.obvalor.zombieapocalypse.human.squad.HumanSquadService;
import com.obvalor.zombieapocalypse.infection.ExposureType;
import com.obvalor.zombieapocalypse.infection.InfectionManager;
import com.obvalor.zombieapocalypse.infection.InfectionStage;
import com.obvalor.zombieapocalypse.infection.PlayerInfectionData;
import com.obvalor.zombieapocalypse.infestation.InfestationHotspotManager;
import com.obvalor.zombieapocalypse.infestation.RegionalInfestationManager;
import com.obvalor.zombieapocalypse.infestation.RegionalPopulationSavedData;
import com.obvalor.zombieapocalypse.integration.IntegrationManager;
import com.obvalor.zombieapocalypse.integration.explosionoverhaul.ExplosionOverhaulIntegration;
import com.obvalor.zombieapocalypse.integration.lrtactical.LrTacticalIntegration;
import com.obvalor.zombieapocalypse.integration.override.CombatOverrideManager;
import com.obvalor.zombieapocalypse.integration.tacz.TaczIntegration;
import com.obvalor.zombieapocalypse.migration.MigrationFieldManager;
import com.obvalor.zombieapocalypse.multiplayer.MultiplayerSessionManager;
import com.obvalor.zombieapocalypse.network.HudSyncManager;
import com.obvalor.zombieapocalypse.network.ModNetwork;
import com.obvalor.zombieapocalypse.noise.NoiseApi;
import com.obvalor.zombieapocalypse.noise.NoiseEvent;
import com.obvalor.zombieapocalypse.noise.NoiseManager;
import com.obvalor.zombieapocalypse.performance.PerformanceGovernor;
import com.obvalor.zombieapocalypse.performance.PerformanceProfiler;
import com.obvalor.zombieapocalypse.scent.ScentManager;
import com.obvalor.zombieapocalypse.scent.ScentSuppressionManager;
import com.obvalor.zombieapocalypse.sound.HordeAtmosphereManager;
import com.obvalor.zombieapocalypse.sound.InfectedSoundManager;
import com.obvalor.zombieapocalypse.stability.SessionStabilityMonitor;
import com.obvalor.zombieapocalypse.structure.LargeStructureNaturalGeneration;
import com.obvalor.zombieapocalypse.structure.SmallStructureNaturalGeneration;
import com.obvalor.zombieapocalypse.structure.StructureIntegrationManager;
import com.obvalor.zombieapocalypse.structure.infestation.StructureInfestationProfileManager;
import com.obvalor.zombieapocalypse.structure.infestation.StructureThreatManager;
import com.obvalor.zombieapocalypse.structure.loot.StructureLootProfileManager;
import com.obvalor.zombieapocalypse.structure.population.CampBedAnchorRegistry;
import com.obvalor.zombieapocalypse.structure.population.StructurePopulationManager;
import com.obvalor.zombieapocalypse.structure.population.StructurePopulationProfiles;
import com.obvalor.zombieapocalypse.survivor.SurvivorFootprintManager;
import com.obvalor.zombieapocalypse.threat.LocalThreatManager;
import com.obvalor.zombieapocalypse.visual.VisualAwarenessManager;
import com.obvalor.zombieapocalypse.worldevent.EmergentWorldEventManager;
import com.obvalor.zombieapocalypse.wound.PlayerWoundData;
import com.obvalor.zombieapocalypse.wound.WoundManager;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.block.piston.PistonStructureResolver;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.AddReloadListenerEvent;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.EntityLeaveLevelEvent;
import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.living.MobEffectEvent;
import net.minecraftforge.event.entity.living.MobSpawnEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.event.level.ChunkEvent;
import net.minecraftforge.event.level.ExplosionEvent;
import net.minecraftforge.event.level.PistonEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Subscribes every static handler below to the Forge event bus for the zombieapocalypse mod; the
 * private constructor keeps the class from being instantiated.
 */
@Mod.EventBusSubscriber(modid = "zombieapocalypse", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class ServerEvents {
    /**
     * Per player UUID, the game time before which no further walking or sprinting noise is
     * emitted; tickMovementNoise writes it, and entries go away on session reset or when config
     * turns movement noise off.
     */
    private static final Map<UUID, Long> NEXT_MOVEMENT_NOISE = new HashMap<>();
    /**
     * Per player UUID, the game time before which a non-escalating threat message is held back; it
     * is set only after the action bar accepts a message.
     */
    private static final Map<UUID, Long> NEXT_THREAT_FEEDBACK = new HashMap<>();
    /**
     * Per player UUID, the threat band last computed, with 0 meaning below threshold; it is fed
     * back into WorldPresenceClassifier.threatBand as the previous band and decides escalation and
     * easing messages.
     */
    private static final Map<UUID, Integer> THREAT_FEEDBACK_BAND = new HashMap<>();

    private ServerEvents() {
    }

    @SubscribeEvent
    public static void serverTick(TickEvent.ServerTickEvent event) {
        // The tick event fires in both START and END phases; acting only at END runs each manager
        // once per server tick.
        if (event.phase != TickEvent.Phase.END) {
            return;
        }
        // Managers tick in this fixed sequence every tick, RuntimeScheduler first and spawner
        // walker replacement last.
        RuntimeScheduler.tick(event.getServer());
        SessionStabilityMonitor.tick(event.getServer());
        SmallStructureNaturalGeneration.tick(event.getServer());
        LargeStructureNaturalGeneration.tick(event.getServer());
        StructurePopulationManager.tick(event.getServer());
        StructureThreatManager.tick(event.getServer());
        SpawnerWalkerReplacement.tick(event.getServer());
    }

    /**
     * Records presence for every player listed by server.m_6846_().m_11314_() once per configured
     * interval, and only while survivor footprints are enabled.
     */
    static void tickSurvivorFootprintPresence(MinecraftServer server, long gameTime) {
        if (!ApocalypseConfig.VALUES.survivorFootprintEnabled.get()) {
            return;
        }
        // Seconds become ticks at 20 per second with a floor of 100 ticks: 3 seconds gives 60,
        // raised to 100; 30 seconds gives 600.
        long interval = Math.max(100, ApocalypseConfig.VALUES.survivorFootprintPresenceIntervalSeconds.get() * 20L);
        // Fires only when gameTime is an exact multiple of the interval, so a game time that is
        // never passed to this method at a multiple means no presence is recorded for that
        // interval.
        if (gameTime % interval != 0L) {
            return;
        }
        for (ServerPlayer player : server.m_6846_().m_11314_()) {
            SurvivorFootprintManager.recordPresence(player);
        }
    }

    /**
     * Shows action-bar messages as a player's local threat crosses bands, with a reminder cooldown
     * while the band holds and an easing message when it falls back to 0.
     */
    static void tickThreatFeedback(MinecraftServer server) {
        if (!ApocalypseConfig.VALUES.localThreatEnabled.get()
                || !ApocalypseConfig.VALUES.localThreatFeedbackEnabled.get()) {
            // Turning off either config option wipes both maps, so re-enabling starts every player
            // at band 0 with no cooldown.
            NEXT_THREAT_FEEDBACK.clear();
            THREAT_FEEDBACK_BAND.clear();
            return;
        }
        for (ServerPlayer player : server.m_6846_().m_11314_()) {
            // Players failing m_6084_ or counted as harmless lose their band and cooldown, so they
            // start fresh once they qualify again.
            if (!player.m_6084_() || PlayerApocalypseRules.isHarmless(player)) {
                THREAT_FEEDBACK_BAND.remove(player.m_20148_());
                NEXT_THREAT_FEEDBACK.remove(player.m_20148_());
                continue;
            }
            long now = player.m_284548_().m_46467_();
            long configuredInterval = Math.max(1L, ApocalypseConfig.VALUES.localThreatFeedbackIntervalSeconds.get() * 20L);
            // The reminder interval can take effect immediately after config reload; ensure an
            // inherited future timestamp cannot suppress feedback for its old, longer lifetime.
            long reminderInterval = configuredInterval;
            // Example with the check below: a stored next time of now+500 after the interval drops
            // to 200 ticks exceeds now+200, so it is discarded and a message can show this tick.
            long nextFeedback = NEXT_THREAT_FEEDBACK.getOrDefault(player.m_20148_(), 0L);
            if (nextFeedback > now + reminderInterval) {
                NEXT_THREAT_FEEDBACK.remove(player.m_20148_());
                nextFeedback = 0L;
            }
            // The threat value comes from the LocalThreatManager of the player's level, read at
            // the player's m_20183_ position.
            double threat = LocalThreatManager.get(player.m_284548_()).getThreat(player.m_284548_(), player.m_20183_());
            double threshold = ApocalypseConfig.VALUES.localThreatFeedbackThreshold.get();
            // A player with no entry starts from band 0; the previous band goes to the classifier
            // so the new band is judged relative to it.
            int previousBand = THREAT_FEEDBACK_BAND.getOrDefault(player.m_20148_(), 0);
            int band = WorldPresenceClassifier.threatBand(
                    threat,
                    threshold,
                    ApocalypseConfig.VALUES.maxLocalThreat.get(),
                    previousBand
            );
            THREAT_FEEDBACK_BAND.put(player.m_20148_(), band);
            // Band 0 clears the cooldown, and if the player had been at band 1 or higher the
            // easing message goes out at priority 34, below both warning priorities.
            if (band == 0) {
                NEXT_THREAT_FEEDBACK.remove(player.m_20148_());
                if (previousBand > 0) {
                    WorldFeedbackBus.actionBar(player, Component.m_237115_("message.zombieapocalypse.threat_easing"), 34);
                }
                continue;
            }
            // Example: previous band 1 and new band 2 is an escalation and shows at once even
            // before nextFeedback; going from 2 to 1 or staying at 1 waits for the cooldown.
            boolean escalated = band > previousBand;
            if (!escalated && now < nextFeedback) {
                continue;
            }
            // Band 2 or above uses the critical text at priority 88; band 1 uses the rising text
            // at priority 64.
            Component message = Component.m_237115_(
                    band >= 2 ? "message.zombieapocalypse.threat_critical" : "message.zombieapocalypse.threat_rising"
            );
            int priority = band >= 2 ? 88 : 64;
            // An escalation skips the reminder cooldown; the cooldown restarts only once a
            // message has actually been shown.
            if (WorldFeedbackBus.actionBar(player, message, priority)) {
                NEXT_THREAT_FEEDBACK.put(player.m_20148_(), now + reminderInterval);
            }
        }
    }

    /**
     * Emits footstep or sprint noise at a player's position, throttled per player by separate walk
     * and sprint cooldowns from config.
     */
    static void tickMovementNoise(MinecraftServer server) {
        if (!ApocalypseConfig.VALUES.movementNoiseEnabled.get()) {
            // Turning movement noise off drops all stored cooldowns, so re-enabling starts without
            // stale waits.
            NEXT_MOVEMENT_NOISE.clear();
            return;
        }
        for (ServerPlayer player : server.m_6846_().m_11314_()) {
            // Skips players failing m_6084_, harmless players, those failing m_20096_, those with
            // m_6144_ set, and any whose m_20184_ vector has an m_165925_ value below 0.004.
            if (!player.m_6084_() || PlayerApocalypseRules.isHarmless(player) || !player.m_20096_() || player.m_6144_() || player.m_20184_().m_165925_() < 0.004) {
                continue;
            }
            boolean sprinting = player.m_20142_();
            // The cooldown follows the current gait, but the wait being checked was set by the
            // previous emission, so switching from walk to sprint still waits out the walk
            // cooldown.
            int cooldown = sprinting ? ApocalypseConfig.VALUES.sprintNoiseCooldownTicks.get() : ApocalypseConfig.VALUES.walkNoiseCooldownTicks.get();
            long now = player.m_284548_().m_46467_();
            long nextMovement = NEXT_MOVEMENT_NOISE.getOrDefault(player.m_20148_(), 0L);
            // The longer of the two cooldowns, at least 1, bounds a stored timestamp; anything
            // farther ahead is discarded. Example: walk 10 and sprint 20 give 20, so a stored
            // now+60 is reset and noise can emit this tick.
            int maximumMovementCooldown = Math.max(1, Math.max(
                    ApocalypseConfig.VALUES.walkNoiseCooldownTicks.get(),
                    ApocalypseConfig.VALUES.sprintNoiseCooldownTicks.get()
            ));
            if (nextMovement > now + maximumMovementCooldown) {
                NEXT_MOVEMENT_NOISE.remove(player.m_20148_());
                nextMovement = 0L;
            }
            if (now < nextMovement) {
                continue;
            }
            float intensity = sprinting ? ApocalypseConfig.VALUES.sprintNoiseIntensity.get().floatValue() : ApocalypseConfig.VALUES.walkNoiseIntensity.get().floatValue();
            double radius = sprinting ? ApocalypseConfig.VALUES.sprintNoiseRadius.get() : ApocalypseConfig.VALUES.walkNoiseRadius.get();
            // Sprinting emits PLAYER_ACTIVITY with 2 as the sixth argument and walking emits
            // FOOTSTEP with 1; the fifth argument is twice the cooldown with a floor of 16, so a
            // 5-tick cooldown gives 16 and a 20-tick cooldown gives 40; the player UUID goes last.
            NoiseApi.emit(player.m_284548_(), new NoiseEvent(player.m_20183_(), intensity, radius, sprinting ? NoiseEvent.Source.PLAYER_ACTIVITY : NoiseEvent.Source.FOOTSTEP, Math.max(16, cooldown * 2), sprinting ? 2 : 1, player.m_20148_()));
            // The next emission is allowed once the cooldown of the gait just used has passed.
            NEXT_MOVEMENT_NOISE.put(player.m_20148_(), now + cooldown);
        }
    }

    /**
     * At LOWEST priority and skipping events already cancelled, other handlers decide first; the
     * policy gets the entity type via m_6095_, the spawn type and the level's m_6018_ value, and a
     * true answer cancels the spawn.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST, receiveCanceled = false)
    public static void suppressConfiguredVanillaHostileSpawn(MobSpawnEvent.FinalizeSpawn event) {
        if (VanillaHostileReplacementPolicy.shouldSuppress(
                event.getEntity().m_6095_(),
                event.getSpawnType(),
                event.getLevel().m_6018_()
        )) {
            event.setSpawnCancelled(true);
        }
    }

    /**
     * On server levels only, each joining AbstractInfected is counted by the population tracker
     * and registered with the server's ZombieDirector, matching what the leave handler later
     * undoes.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void trackCustomInfectedJoin(EntityJoinLevelEvent event) {
        if (!(event.getLevel() instanceof ServerLevel level)) {
            return;
        }
        if (event.getEntity() instanceof AbstractInfected infected) {
            InfectedPopulationTracker.joined(infected);
            ZombieDirector.get(level.m_7654_()).registerExistingInfected(infected);
        }
    }

    @SubscribeEvent(priority = EventPriority.LOWEST, receiveCanceled = false)
    public static void trackSensoryEntityJoin(EntityJoinLevelEvent event) {
        // Every entity joining a level whose m_5776_ is false goes to the sensory manager, not
        // only infected.
        if (!event.getLevel().m_5776_()) {
            SensoryWarfareManager.onEntityJoin(event.getEntity());
        }
    }

    @SubscribeEvent
    public static void sensoryEffectAdded(MobEffectEvent.Added event) {
        // Only effects added to an AbstractInfected on a level whose m_5776_ is false reach the
        // sensory manager, together with the effect instance.
        if (event.getEntity().m_9236_().m_5776_()) {
            return;
        }
        if (event.getEntity() instanceof AbstractInfected infected) {
            SensoryWarfareManager.onEffectAdded(infected, event.getEffectInstance());
        }
    }

    /**
     * Undoes join-time registration when an entity leaves a level: sensory and TaCZ shooter state
     * for every entity, population count and horde membership for infected.
     */
    @SubscribeEvent
    public static void left(EntityLeaveLevelEvent event) {
        if (!event.getLevel().f_46443_) {
            if (event.getLevel() instanceof ServerLevel oldLevel) {
                SensoryWarfareManager.onEntityLeave(event.getEntity(), oldLevel);
            }
            // Shooter state is dropped by UUID for any leaving entity, not only players.
            TaczIntegration.forgetShooter(event.getEntity().m_20148_());
        }
        if (!event.getLevel().f_46443_ && event.getEntity() instanceof AbstractInfected infected) {
            InfectedPopulationTracker.left(infected, event.getLevel().m_46472_());
            // The removal reason decides horde cleanup: a reason whose m_146965_ is true, or a
            // dimension change, unregisters the infected from its horde; any other reason, or
            // null, leaves horde membership alone.
            Entity.RemovalReason reason = infected.m_146911_();
            // Destroyed infected and dimension transfers leave their horde.
            if (event.getLevel() instanceof ServerLevel oldLevel
                    && reason != null
                    && (reason.m_146965_() || reason == Entity.RemovalReason.CHANGED_DIMENSION)) {
                // Only DISCARDED removals of a flagged body return one body at its position;
                // clearing the flag afterwards keeps the same body from being returned again.
                if (reason == Entity.RemovalReason.DISCARDED && infected.isRegionalPopulationBody()) {
                    // A discarded regional population body goes back to the regional reserve.
                    RegionalPopulationSavedData.get(oldLevel).returnBodies(oldLevel, infected.m_20183_(), 1);
                    infected.setRegionalPopulationBody(false);
                }
                ZombieDirector.get(oldLevel.m_7654_()).unregisterHordeMember(oldLevel, infected);
                // Only a dimension change clears the infected's own horde link, after the director
                // has already unregistered it.
                if (reason == Entity.RemovalReason.CHANGED_DIMENSION) {
                    infected.clearHorde();
                }
            }
        }
    }

    @SubscribeEvent
    public static void hostileMobHumanTargeting(LivingEvent.LivingTickEvent event) {
        if (event.getEntity().m_9236_().f_46443_) {
            return;
        }
        // Every Mob ticking on a level whose f_46443_ flag is unset is handed to the hostile mob
        // ecology on each of its ticks.
        if (event.getEntity() instanceof Mob mob) {
            HumanHostileMobEcology.tick(mob);
        }
    }

    /**
     * Scales damage between allied human NPCs at the damage stage; livingHurt applies the same
     * policy earlier, at the hurt stage.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void protectFriendlyNpcFromLethalHit(LivingDamageEvent event) {
        if (event.getEntity().m_9236_().f_46443_) {
            return;
        }
        if (!(event.getEntity() instanceof HumanNpcEntity victim)
                || !isAlliedNpcHit(victim, event.getSource().m_7639_())) {
            return;
        }
        // The policy receives the victim's m_21223_ value and the incoming amount and returns the
        // amount to apply.
        event.setAmount(HumanFriendlyFirePolicy.adjustedDamage(victim.m_21223_(), event.getAmount()));
    }

    /**
     * True only when a different HumanNpcEntity caused the hit and the two share a faction id or
     * each counts the other as friendly; players, mobs, a null owner and self-hits all return
     * false.
     */
    private static boolean isAlliedNpcHit(HumanNpcEntity victim, Entity owner) {
        if (!(owner instanceof HumanNpcEntity attacker) || attacker == victim) {
            return false;
        }
        // A one-sided relation is not enough: if the attacker counts the victim as friendly but
        // the victim does not return it, the second branch fails.
        return HumanFactionService.factionId(attacker).equals(HumanFactionService.factionId(victim))
                || (HumanFactionService.friendly(attacker, victim) && HumanFactionService.friendly(victim, attacker));
    }

    /**
     * At LOWEST priority this runs after higher-priority hurt handlers and applies its steps in
     * order: friendly-fire scaling, mob retaliation, faction and NPC reactions, player wounds and
     * infection, trauma, horde contact, explosion memory, then melee memory and noise.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void livingHurt(LivingHurtEvent event) {
        if (event.getEntity().m_9236_().f_46443_) {
            return;
        }
        if (event.getEntity() instanceof HumanNpcEntity victim
                && isAlliedNpcHit(victim, event.getSource().m_7639_())) {
            // Scaling comes first so every later step sees the reduced amount; a result of 0 or
            // less cancels the hurt and nothing after it runs.
            float amount = HumanFriendlyFirePolicy.adjustedDamage(victim.m_21223_(), event.getAmount());
            if (amount <= 0.0F) {
                event.setCanceled(true);
                return;
            }
            event.setAmount(amount);
        }
        // Any Mob hurt by a living entity retaliates through the ecology, whatever the amount.
        if (event.getEntity() instanceof Mob mob
                && event.getSource().m_7639_() instanceof LivingEntity attacker) {
            HumanHostileMobEcology.retaliate(mob, attacker);
        }
        // Faction reactions see every hurt that got this far, including zero damage; the NPC
        // lifecycle and social handlers only see positive damage.
        HumanFactionEvents.onHurt(event.getEntity(), event.getSource(), event.getAmount());
        if (event.getAmount() > 0.0F && event.getEntity() instanceof HumanNpcEntity humanNpc) {
            HumanLifecycleEvents.onHurt(humanNpc, event.getSource(), event.getAmount());
            HumanSocialEvents.onHurt(humanNpc, event.getSource(), event.getAmount());
        }
        // An infected hitting a non-harmless player runs the wound step when bleeding, infection
        // or trauma is enabled; its result picks the discovery topics and supplies the exposure
        // type used for infection.
        if (event.getAmount() > 0.0F && event.getEntity() instanceof ServerPlayer player && !PlayerApocalypseRules.isHarmless(player)
                && event.getSource().m_7639_() instanceof AbstractInfected infected
                && (ApocalypseConfig.VALUES.enableBleeding.get() || ApocalypseGameRules.infectionEnabled() || ApocalypseConfig.VALUES.enableTrauma.get())) {
            WoundManager.InfectedHitResult wound = WoundManager.processInfectedHit(player, infected, event.getAmount());
            DiscoveryManager.offer(player, DiscoveryTopic.INFECTED_CONTACT);
            // Wound care is offered when bleeding started, severity is above 0 or exposure is
            // anything but SCRATCH; a plain scratch with no bleeding offers only infected contact.
            if (wound.bleedingStarted() || wound.bleedingSeverity() > 0 || wound.exposure() != ExposureType.SCRATCH) {
                DiscoveryManager.offer(player, DiscoveryTopic.WOUND_CARE);
            }
            // With infection off but bleeding or trauma on, the hit still wounds but cannot
            // infect.
            if (ApocalypseGameRules.infectionEnabled()) {
                InfectionManager.tryInfect(player, infected, wound.exposure());
            }
        }
        // Trauma applies to damage tagged DamageTypeTags.f_268415_ or whose m_19385_ id is "fall",
        // "flyIntoWall" or "stalagmite"; both flags go to the wound manager so it can tell which
        // case applied.
        if (event.getAmount() > 0.0F && event.getEntity() instanceof ServerPlayer traumaPlayer
                && !PlayerApocalypseRules.isHarmless(traumaPlayer) && ApocalypseConfig.VALUES.enableTrauma.get()) {
            boolean explosionTrauma = event.getSource().m_269533_(DamageTypeTags.f_268415_);
            String damageId = event.getSource().m_19385_();
            boolean fallTrauma = "fall".equals(damageId) || "flyIntoWall".equals(damageId) || "stalagmite".equals(damageId);
            if (explosionTrauma || fallTrauma) {
                WoundManager.processImpactTrauma(traumaPlayer, event.getAmount(), explosionTrauma, fallTrauma);
            }
        }
        // An infected hitting a player records horde contact at the player's position, not the
        // infected's.
        if (event.getAmount() > 0.0F
                && event.getEntity() instanceof ServerPlayer contactedPlayer
                && !PlayerApocalypseRules.isHarmless(contactedPlayer)
                && event.getSource().m_7639_() instanceof AbstractInfected hordeInfected
                && hordeInfected.m_9236_() instanceof ServerLevel hordeLevel) {
            RoamingHordeManager.recordHordeContact(hordeLevel, hordeInfected, contactedPlayer.m_20183_());
        }
        // Explosion damage to an infected counts as horde contact when a player owns the blast,
        // directly or through a projectile.
        if (event.getAmount() > 0.0F
                && event.getEntity() instanceof AbstractInfected blastVictim
                && blastVictim.m_9236_() instanceof ServerLevel blastLevel
                && event.getSource().m_269533_(DamageTypeTags.f_268415_)) {
            // Example: when a player's projectile carries the blast, playerOwner resolves the
            // projectile's m_19749_ owner; a blast with no player behind it yields null and
            // records nothing.
            ServerPlayer explosiveOwner = playerOwner(event.getSource().m_7639_(), event.getSource().m_7640_());
            if (explosiveOwner != null && !PlayerApocalypseRules.isHarmless(explosiveOwner)) {
                RoamingHordeManager.recordHordeContact(blastLevel, blastVictim, explosiveOwner.m_20183_());
                HordeCombatMemoryManager.recordExplosionImpact(blastLevel, blastVictim, explosiveOwner.m_20183_(), event.getAmount());
            }
        }
        // Close combat counts only when the player is both the m_7639_ and the m_7640_ entity of
        // the source, so player projectile hits are left out.
        if (event.getAmount() > 0.0F
                && event.getEntity() instanceof AbstractInfected victim
                && event.getSource().m_7639_() instanceof ServerPlayer attacker
                && !PlayerApocalypseRules.isHarmless(attacker)
                && event.getSource().m_7640_() == attacker
                && victim.m_9236_() instanceof ServerLevel level) {
            RoamingHordeManager.recordHordeContact(level, victim, attacker.m_20183_());
            HordeCombatMemoryManager.recordCloseCombat(level, victim, attacker.m_20183_(), event.getAmount());
            // When the LR Tactical bridge reports the hit handled, the default melee noise
            // (intensity 0.55, radius 16) is not emitted, so the two never both fire for one hit.
            boolean lrtacticalHandled = LrTacticalIntegration.bridge().handleMeleeHit(attacker, victim, event.getAmount());
            if (!lrtacticalHandled) {
                NoiseApi.emit(level, new NoiseEvent(victim.m_20183_(), 0.55F, 16.0D, NoiseEvent.Source.MELEE, 45, 3, attacker.m_20148_()));
            }
        }
    }

    @SubscribeEvent
    public static void livingJump(LivingEvent.LivingJumpEvent event) {
        if (event.getEntity().m_9236_().f_46443_) {
            return;
        }
        // Server-side jumps by players get the wound manager's jump penalty; playerJump separately
        // emits jump noise for the same event.
        if (event.getEntity() instanceof ServerPlayer player) {
            WoundManager.applyJumpPenalty(player);
        }
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void livingDeath(LivingDeathEvent event) {
        if (!event.getEntity().m_9236_().f_46443_) {
            HumanFactionEvents.onDeath(event.getEntity(), event.getSource());
            if (event.getEntity() instanceof HumanNpcEntity humanNpc) {
                HumanSquadService.onMemberDeath(humanNpc);
                HumanSocialEvents.onDeath(humanNpc, event.getSource());
                HumanLifecycleEvents.onDeath(humanNpc, event.getSource());
            }
        }
        if (!event.getEntity().m_9236_().f_46443_
                && event.getEntity().m_9236_() instanceof ServerLevel scentLevel
                && !(event.getEntity() instanceof AbstractInfected)
                && ApocalypseConfig.VALUES.corpseScentEnabled.get()) {
            // Corpse strength is 3 for players and villagers, 2 for animals and 1 for any other
            // non-infected living entity; infected deaths leave no corpse scent.
            int corpseStrength = event.getEntity() instanceof Player || event.getEntity() instanceof Villager
                    ? 3
                    : (event.getEntity() instanceof Animal ? 2 : 1);
            ScentManager.get(scentLevel).addCorpse(scentLevel, event.getEntity().m_20183_(), event.getEntity().m_20148_(), corpseStrength);
        }
        if (!event.getEntity().m_9236_().f_46443_
                && event.getEntity() instanceof AbstractInfected infected
                && infected.m_9236_() instanceof ServerLevel level) {
            // Cleared on death so the leave handler's DISCARDED branch, which needs this flag,
            // cannot also return this body to the regional reserve.
            infected.setRegionalPopulationBody(false);
            // Only a non-harmless player killer counts; for any other cause threat stays null, the
            // horde loss is recorded without a position and the kill bookkeeping below is skipped.
            ServerPlayer killerPlayer = event.getSource().m_7639_() instanceof ServerPlayer killer
                    && !PlayerApocalypseRules.isHarmless(killer) ? killer : null;
            BlockPos threat = killerPlayer == null ? null : killerPlayer.m_20183_();
            RoamingHordeManager.recordHordeLoss(level, infected, threat);
            ZombieDirector.get(level.m_7654_()).unregisterHordeMember(level, infected);
            if (threat != null) {
                LocalThreatManager manager = LocalThreatManager.get(level);
                // A player kill raises local threat at the infected's position by the configured
                // amount and updates kill records in local threat, regional infestation, regional
                // population and crisis tracking.
                manager.add(level, infected.m_20183_(), ApocalypseConfig.VALUES.threatPerInfectedKill.get(), "INFECTED_KILL");
                manager.recordKill(level, infected.m_20183_());
                RegionalInfestationManager.recordPlayerKill(level, infected.m_20183_());
                RegionalPopulationSavedData.get(level).recordPlayerKill(level, infected.m_20183_());
                CrisisEventManager.recordInfectedKill(level, infected.m_20183_(), killerPlayer);
            }
        }
        // A player killed by an infected marks a survivor down for that horde; when
        // InfectionManager.consumeFatalConversion returns true, the former-player infected is
        // spawned.
        if (event.getEntity() instanceof ServerPlayer player) {
            if (event.getSource().m_7639_() instanceof AbstractInfected infected
                    && infected.m_9236_() instanceof ServerLevel level) {
                RoamingHordeManager.recordHordeSurvivorDown(level, infected, player.m_20183_());
            }
            if (InfectionManager.consumeFatalConversion(player)) {
                InfectionManager.spawnFormerPlayerInfected(player);
            }
        }
    }

    @SubscribeEvent
    public static void playerClone(PlayerEvent.Clone event) {
        if (!(event.getOriginal() instanceof ServerPlayer original) || !(event.getEntity() instanceof ServerPlayer replacement)) {
            return;
        }
        // The original's level is handed to the session reset for combat signatures, and discovery
        // data is copied to the replacement whether or not the clone followed a death.
        clearTransientPlayerSession(replacement, original.m_284548_());
        InfectionManager.clearForcedTest(replacement);
        PlayerDiscoveryData.copy(original, replacement);
        if (event.isWasDeath()) {
            // Death resets infection, wounds and scent suppression.
            InfectionManager.setStage(replacement, InfectionStage.STAGE_0, false);
            WoundManager.clear(replacement);
            ScentSuppressionManager.clear(replacement);
        } else {
            // Non-death clones keep infection, wound and scent suppression state.
            PlayerInfectionData.copy(original, replacement);
            PlayerWoundData.copy(original, replacement);
            ScentSuppressionManager.copy(original, replacement);
        }
        // The replacement gets pressure grace from the director in both the death and non-death
        // cases.
        ZombieDirector.get(replacement.m_284548_().m_7654_()).grantPressureGrace(replacement);
    }

    @SubscribeEvent
    public static void playerLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            // Logout ends per-session state and any forced infection test; stored infection and
            // wound data are not touched here.
            clearTransientPlayerSession(player, player.m_284548_());
            InfectionManager.clearForcedTest(player);
        }
    }

    @SubscribeEvent
    public static void playerChangedDimension(PlayerEvent.PlayerChangedDimensionEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }
        // The level being left is looked up from the server by event.getFrom(); when m_20194_ is
        // null it stays null and the session reset receives null for combat signatures.
        ServerLevel oldLevel = player.m_20194_() == null
                ? null
                : player.m_20194_().m_129880_(event.getFrom());
        clearTransientPlayerSession(player, oldLevel);
        // Pressure grace is granted through the director found from the player's current level.
        ZombieDirector.get(player.m_284548_().m_7654_()).grantPressureGrace(player);
    }

    @SubscribeEvent
    public static void playerLogin(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            // No previous level applies at login, so null is passed; cooldowns and bands from an
            // earlier session are dropped before they can throttle this one.
            clearTransientPlayerSession(player, null);
            InfectionManager.clearForcedTest(player);
            ZombieDirector.get(player.m_284548_().m_7654_()).grantPressureGrace(player);
            InfectionStage stage = PlayerInfectionData.read(player).stage();
            // The infection status message is sent only for a stage other than STAGE_0; wounds are
            // reported only when the injuries and medicine rule is on and bleeding severity is
            // above 0 or trauma is present.
            if (stage != InfectionStage.STAGE_0) {
                player.m_5661_(Component.m_237110_("message.zombieapocalypse.login_infection", InfectionManager.status(player)), false);
            }
            if (ApocalypseGameRules.injuriesMedicineEnabled()) {
                PlayerWoundData loginWounds = PlayerWoundData.read(player);
                if (loginWounds.bleedingSeverity() > 0 || loginWounds.hasTrauma()) {
                    player.m_5661_(Component.m_237110_("message.zombieapocalypse.login_wounds", WoundManager.status(player)), false);
                }
            }
        }
    }

    @SubscribeEvent
    public static void playerJump(LivingEvent.LivingJumpEvent event) {
        if (!ApocalypseConfig.VALUES.jumpNoiseEnabled.get()) {
            return;
        }
        // Each jump by a non-harmless ServerPlayer emits JUMP noise with configured intensity and
        // radius and the fixed values 40 and 3, with no per-player cooldown.
        if (event.getEntity() instanceof ServerPlayer player && !PlayerApocalypseRules.isHarmless(player)) {
            NoiseApi.emit(player.m_284548_(), new NoiseEvent(
                    player.m_20183_(),
                    ApocalypseConfig.VALUES.jumpNoiseIntensity.get().floatValue(),
                    ApocalypseConfig.VALUES.jumpNoiseRadius.get(),
                    NoiseEvent.Source.JUMP,
                    40,
                    3,
                    player.m_20148_()
            ));
        }
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void blockBreak(BlockEvent.BreakEvent event) {
        // Breaks already cancelled and non-server levels do nothing; the fortification entry is
        // removed even when block noise is off or the player is harmless.
        if (event.isCanceled() || !(event.getLevel() instanceof ServerLevel level)) {
            return;
        }
        FortificationManager.remove(level, event.getPos());
        if (!ApocalypseConfig.VALUES.blockNoiseEnabled.get()) {
            return;
        }
        if (PlayerApocalypseRules.isHarmless(event.getPlayer())) {
            return;
        }
        double multiplier = ApocalypseConfig.VALUES.blockBreakNoiseMultiplier.get();
        if (multiplier <= 0.0) {
            return;
        }
        // A negative value from m_60800_ skips the noise entirely.
        float hardness = event.getState().m_60800_(level, event.getPos());
        if (hardness < 0.0F) {
            return;
        }
        // Example: hardness 1.5 with multiplier 1 gives material sqrt(1.7), about 1.30, radius 8 +
        // 7.82 = 15.82 and intensity 0.24 + 0.21 = 0.45; hardness 0 floors at sqrt(0.2), about
        // 0.45, for a radius near 10.7.
        double material = Math.sqrt(Math.max(0.05D, hardness + 0.2D));
        // Radius is capped at 34 blocks, while intensity caps its multiplier at 2 and itself at
        // 1.0, so multiplier 3 on a hardness-50 block gives radius 34 and intensity 1.0.
        double radius = Math.min(34.0D, (8.0D + material * 6.0D) * multiplier);
        float intensity = (float) Math.min(1.0D, (0.24D + material * 0.16D) * Math.min(2.0D, multiplier));
        NoiseApi.emit(level, new NoiseEvent(event.getPos(), intensity, radius, NoiseEvent.Source.BLOCK_BREAK, 65, 4, event.getPlayer().m_20148_()));
    }

    /**
     * Chunk load and unload events go unchanged to spawner walker replacement.
     */
    @SubscribeEvent
    public static void spawnerChunkLoad(ChunkEvent.Load event) {
        SpawnerWalkerReplacement.onChunkLoad(event);
    }

    @SubscribeEvent
    public static void spawnerChunkUnload(ChunkEvent.Unload event) {
        SpawnerWalkerReplacement.onChunkUnload(event);
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void blockPlace(BlockEvent.EntityPlaceEvent event) {
        if (event.isCanceled() || !(event.getLevel() instanceof ServerLevel level)) {
            return;
        }
        // A placement drops any fortification entry at the position and lets spawner walker
        // replacement inspect it, both before the noise config is checked.
        FortificationManager.remove(level, event.getPos());
        SpawnerWalkerReplacement.onPlaced(level, event.getPos());
        if (!ApocalypseConfig.VALUES.blockNoiseEnabled.get()) {
            return;
        }
        // Only a non-harmless ServerPlayer placer makes noise; placements by any other entity stay
        // silent.
        if (event.getEntity() instanceof ServerPlayer player && !PlayerApocalypseRules.isHarmless(player)) {
            NoiseApi.emit(level, new NoiseEvent(
                    event.getPos(),
                    ApocalypseConfig.VALUES.blockPlaceNoiseIntensity.get().floatValue(),
                    ApocalypseConfig.VALUES.blockPlaceNoiseRadius.get(),
                    NoiseEvent.Source.BLOCK_PLACE,
                    45,
                    3,
                    player.m_20148_()
            ));
        }
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void pistonMove(PistonEvent.Pre event) {
        if (event.isCanceled() || !(event.getLevel() instanceof ServerLevel level)) {
            return;
        }
        PistonStructureResolver resolver = event.getStructureHelper();
        // Nothing happens unless resolver.m_60422_() returns true.
        if (!resolver.m_60422_()) {
            return;
        }
        boolean extending = event.getPistonMoveType() == PistonEvent.PistonMoveType.EXTEND;
        // Each moved block clears fortification entries at its position and at the neighbour on
        // the travel side, the piston direction when extending and its m_122424_ when retracting;
        // blocks the resolver lists for destruction are cleared at their own position.
        for (BlockPos moved : resolver.m_60436_()) {
            FortificationManager.remove(level, moved);
            FortificationManager.remove(level, moved.m_121945_(extending ? event.getDirection() : event.getDirection().m_122424_()));
        }
        for (BlockPos destroyed : resolver.m_60437_()) {
            FortificationManager.remove(level, destroyed);
        }
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void explosion(ExplosionEvent.Detonate event) {
        if (!(event.getLevel() instanceof ServerLevel level)) {
            return;
        }
        // Affected blocks lose their fortification entries before any integration check, so this
        // happens even when another mod handles the blast noise.
        for (BlockPos affected : event.getAffectedBlocks()) {
            FortificationManager.remove(level, affected);
        }
        // A blast owned by LR Tactical emits no noise here, and when Explosion Overhaul reports it
        // emitted the noise the default is skipped too, so each blast gets noise from one source
        // at most.
        if (LrTacticalIntegration.bridge().ownsExplosion(event.getExplosion())) {
            return;
        }
        if (ExplosionOverhaulIntegration.bridge().emitExplosionNoise(level, event.getExplosion())) {
            return;
        }
        // The default noise sits at the block containing the explosion center, with intensity 1.0,
        // radius 72, the fixed values 160 and 9, and no player UUID.
        Vec3 center = event.getExplosion().getPosition();
        BlockPos pos = BlockPos.m_274561_(center.f_82479_, center.f_82480_, center.f_82481_);
        NoiseApi.emit(level, new NoiseEvent(pos, 1.0F, 72.0D, NoiseEvent.Source.EXPLOSION, 160, 9, null));
    }

    @SubscribeEvent
    public static void commands(RegisterCommandsEvent event) {
        ApocalypseCommands.register(event.getDispatcher());
    }

    /**
     * Adds these ten managers as reload listeners, in this order, whenever the event fires.
     */
    @SubscribeEvent
    public static void addReloadListeners(AddReloadListenerEvent event) {
        event.addListener(CombatOverrideManager.INSTANCE);
        event.addListener(HumanFactionManager.INSTANCE);
        event.addListener(HumanLoadoutManager.INSTANCE);
        event.addListener(HumanEquipmentManager.INSTANCE);
        event.addListener(HumanEncounterDefinitionManager.INSTANCE);
        event.addListener(StructureIntegrationManager.INSTANCE);
        event.addListener(StructureLootProfileManager.INSTANCE);
        event.addListener(StructurePopulationProfiles.INSTANCE);
        event.addListener(CampBedAnchorRegistry.INSTANCE);
        event.addListener(StructureInfestationProfileManager.INSTANCE);
    }

    /**
     * Drops one player's short-lived state: multiplayer transients using the given level for
     * combat signatures, the discovery session, and this class's three per-player entries; a null
     * player is ignored, and callers pass the original's level on clone, the old level on
     * dimension change and null at login.
     */
    private static void clearTransientPlayerSession(ServerPlayer player, ServerLevel combatSignatureLevel) {
        if (player == null) {
            return;
        }
        UUID id = player.m_20148_();
        MultiplayerSessionManager.clearTransient(player, combatSignatureLevel);
        DiscoveryManager.forgetSession(player);
        NEXT_MOVEMENT_NOISE.remove(id);
        NEXT_THREAT_FEEDBACK.remove(id);
        THREAT_FEEDBACK_BAND.remove(id);
    }

    /**
     * Finds the player behind damage by checking, in order, the source entity, the direct entity,
     * then the m_19749_ owner of a projectile source or projectile direct entity; the first match
     * wins and null means no player.
     */
    private static ServerPlayer playerOwner(Entity sourceEntity, Entity directEntity) {
        if (sourceEntity instanceof ServerPlayer player) {
            return player;
        }
        if (directEntity instanceof ServerPlayer player) {
            return player;
        }
        if (sourceEntity instanceof Projectile projectile && projectile.m_19749_() instanceof ServerPlayer player) {
            return player;
        }
        if (directEntity instanceof Projectile projectile && projectile.m_19749_() instanceof ServerPlayer player) {
            return player;
        }
        return null;
    }

    /**
     * Flushes combat signatures before CombatSignatureManager.clearAll further down wipes them,
     * stops the director, then clears runtime caches across the managers and this class's maps.
     */
    @SubscribeEvent
    public static void stopping(ServerStoppingEvent event) {
        CombatSignatureManager.flushAll(event.getServer());
        ZombieDirector.stop(event.getServer());
        InfectedPopulationTracker.clear();
        InfectedPerformanceManager.clearAll();
        CombatCrowdCoordinator.clearAll();
        AggroBroadcastLimiter.clearAll();
        PathRequestBudget.clearAll();
        PerformanceGovernor.clearAll();
        PerformanceProfiler.reset();
        SessionStabilityMonitor.clear();
        ZaTrace.clear();
        HumanAiPerformanceManager.clearAll();
        HumanSquadService.clearCaches();
        HumanSpeechBudget.clear();
        ModNetwork.resetDiagnostics();
        InfectedSoundManager.clearAll();
        HordeAtmosphereManager.clearAll();
        NoiseManager.clearAll();
        VisualAwarenessManager.clearAll();
        CombatSignatureManager.clearAll();
        HordeCombatMemoryManager.clearTransient();
        SensoryWarfareManager.clear();
        IntegrationManager.resetRuntimeState();
        TaczIntegration.clearTransientState();
        CombatOverrideManager.clear();
        ScentManager.clearAll();
        InfectionManager.clearForcedTests();
        LocalThreatManager.clearAll();
        InfestationHotspotManager.clearRuntime();
        CrisisEventManager.clearRuntime(event.getServer());
        MigrationFieldManager.clearAll();
        HudSyncManager.clearAll();
        HumanEncounterManager.clearRuntime();
        // Static maps belong to the loaded class rather than to one server, so without clearing,
        // timestamps and bands from one world would carry into the next server started in the same
        // process.
        NEXT_MOVEMENT_NOISE.clear();
        NEXT_THREAT_FEEDBACK.clear();
        THREAT_FEEDBACK_BAND.clear();
        WorldFeedbackBus.clearAll();
        DiscoveryManager.clearAll();
        EmergentWorldEventManager.clearRuntime();
        SmallStructureNaturalGeneration.clearRuntime();
        LargeStructureNaturalGeneration.clearRuntime();
    }
}
