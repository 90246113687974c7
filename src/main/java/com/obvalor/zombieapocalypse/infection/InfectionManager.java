/*
 * Tracks a player's infection from the first exposure to a possible fatal outcome. tryInfect rolls
 * the odds from infectionChance, and on success beginInfection records the start in
 * PlayerInfectionData. For each player in the server's list, tickAll calls tick, which advances
 * progress by a combined speed, moves up one stage when the stage duration is reached, sends
 * one-time warnings and pulses symptoms on a random schedule. Each step reads the player's
 * PlayerInfectionData, changes it and saves it, so code re-reads it after a helper that saves. Two
 * static UUID sets carry state between calls: a one-shot forced hit and a pending fatal
 * conversion.
 */
package com.obvalor.zombieapocalypse.infection;

import com.obvalor.zombieapocalypse.config.ApocalypseConfig;
import com.obvalor.zombieapocalypse.core.ApocalypseGameRules;
import com.obvalor.zombieapocalypse.core.ModEffects;
import com.obvalor.zombieapocalypse.core.ModEntities;
import com.obvalor.zombieapocalypse.core.PlayerApocalypseRules;
import com.obvalor.zombieapocalypse.director.InfectedPopulationTracker;
import com.obvalor.zombieapocalypse.discovery.DiscoveryManager;
import com.obvalor.zombieapocalypse.discovery.DiscoveryTopic;
import com.obvalor.zombieapocalypse.entity.AbstractInfected;
import com.obvalor.zombieapocalypse.entity.WalkerEntity;
import com.obvalor.zombieapocalypse.wound.WoundManager;

import java.util.Locale;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.Difficulty;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.Nullable;

/**
 * Holds only static members, and the private constructor blocks instances; all per-player state
 * lives in PlayerInfectionData apart from the two sets below.
 */
public final class InfectionManager {
    /**
     * One-shot flags keyed by player UUID. A flag makes the next tryInfect with a non-null
     * attacker succeed. It is removed when used, by clearForcedTest or clearForcedTests, and
     * whenever tickAll finds infection disabled.
     */
    private static final Set<UUID> FORCE_NEXT_INFECTED_HIT = ConcurrentHashMap.newKeySet();

    /**
     * Players whose fatal kill has been issued. Because triggerFatalInfection adds first, the kill
     * runs once per player. The flag stays until consumeFatalConversion takes it, a cancelled kill
     * removes it, or beginInfection, setStage or regressStage reset it.
     */
    private static final Set<UUID> FATAL_CONVERSION_PENDING = ConcurrentHashMap.newKeySet();

    private InfectionManager() {
    }

    /**
     * Treats an exposure of unknown type as a scratch.
     */
    public static boolean tryInfect(ServerPlayer player, @Nullable AbstractInfected attacker) {
        return tryInfect(player, attacker, ExposureType.SCRATCH);
    }

    /**
     * Only a STAGE_0 player can be infected, so an infected player gets false with no roll and no
     * debug message. A pending forced flag also stays set in that case.
     */
    public static boolean tryInfect(ServerPlayer player, @Nullable AbstractInfected attacker, ExposureType exposure) {
        if (!ApocalypseGameRules.infectionEnabled()) {
            return false;
        }

        PlayerInfectionData data = PlayerInfectionData.read(player);

        if (data.stage() != InfectionStage.STAGE_0) {
            return false;
        }

        // The && short-circuits, so a hit with a null attacker never uses up the forced flag. When
        // the attacker is present, remove returns true only if the flag was there, and it consumes
        // the flag in the same step.
        boolean forced = attacker != null && FORCE_NEXT_INFECTED_HIT.remove(player.m_20148_());

        // A forced hit reports a chance of 1.0, so the debug line shows 100.0.
        double chance = forced ? 1.0D : infectionChance(player, attacker, exposure);

        // The draw from the level's random source must be strictly below chance. With chance 0.25,
        // a draw of 0.1 infects and a draw of 0.3 does not. A chance of 0 skips the draw.
        boolean infected = forced || chance > 0.0D && player.m_284548_().m_213780_().m_188500_() < chance;

        if (infected) {
            beginInfection(player, exposure, true);
        }

        // Sends the debug line for both success and failure. Locale.ROOT keeps the decimal point,
        // so a chance of 0.125 prints "12.5".
        if (ApocalypseConfig.VALUES.infectionDebugFeedback.get()) {
            String percent = String.format(Locale.ROOT, "%.1f", chance * 100.0D);
            player.m_5661_(Component.m_237110_(
                    infected
                            ? "message.zombieapocalypse.infection.roll_success"
                            : "message.zombieapocalypse.infection.roll_failed",
                    percent
            ), true);
        }

        return infected;
    }

    /**
     * Starts a new infection at the current game time. A deep bite gets a configured head start in
     * ticks: 10 seconds gives 10 * 20 = 200 ticks. Every other exposure gets 0.
     */
    private static void beginInfection(ServerPlayer player, ExposureType exposure, boolean notify) {
        long now = player.m_284548_().m_46467_();
        long headStart = exposure == ExposureType.DEEP_BITE
                ? ApocalypseConfig.VALUES.deepBiteHeadStartSeconds.get() * 20L : 0L;
        PlayerInfectionData data = PlayerInfectionData.read(player);
        data.beginInfection(exposure, now, headStart);
        // The next symptom time is set before save so that both are stored in one write.
        scheduleNextSymptom(player, data, now);
        data.save(player);
        // A new infection must not inherit a fatal conversion left over from an earlier one.
        FATAL_CONVERSION_PENDING.remove(player.m_20148_());
        applySymptoms(player, InfectionStage.STAGE_1);
        DiscoveryManager.offer(player, DiscoveryTopic.INFECTION);
        if (notify) {
            String exposureKey = switch (exposure) {
                case BITE -> "bite";
                case DEEP_BITE -> "deep_bite";
                // NONE has no message of its own and uses the scratch text.
                case NONE, SCRATCH -> "scratch";
            };
            player.m_5661_(Component.m_237115_(
                    "message.zombieapocalypse.infection.confirmed." + exposureKey
            ), false);
            player.m_284548_().m_5594_(null, player.m_20183_(),
                    SoundEvents.f_12609_, SoundSource.HOSTILE, 0.65F, 1.25F);
        }
    }

    /**
     * Arms a forced hit for this player. The flag is only consumed by a tryInfect that has a
     * non-null attacker.
     */
    public static void forceNextInfectedHit(ServerPlayer player) {
        FORCE_NEXT_INFECTED_HIT.add(player.m_20148_());
    }

    /**
     * Only checks the flag and leaves it in place.
     */
    public static boolean nextHitIsForced(ServerPlayer player) {
        return FORCE_NEXT_INFECTED_HIT.contains(player.m_20148_());
    }

    public static void clearForcedTest(ServerPlayer player) {
        FORCE_NEXT_INFECTED_HIT.remove(player.m_20148_());
    }

    /**
     * Clears the forced-hit flags and the pending fatal conversions of all players.
     */
    public static void clearForcedTests() {
        FORCE_NEXT_INFECTED_HIT.clear();
        FATAL_CONVERSION_PENDING.clear();
    }

    /**
     * With no player, the treatment, armor and difficulty factors are all 1.0, so only the base
     * chance, attacker and exposure count.
     */
    public static double infectionChance(@Nullable AbstractInfected attacker) {
        return infectionChance(null, attacker, ExposureType.SCRATCH);
    }

    public static double infectionChance(ServerPlayer player, @Nullable AbstractInfected attacker) {
        return infectionChance(player, attacker, ExposureType.SCRATCH);
    }

    /**
     * Multiplies the configured base chance by six factors and clamps the result to the range 0 to
     * 1. Base 0.2, attacker 1.5, bite 2.0, treatment 0.5, armor 1.0 and difficulty 1.0 give 0.3. A
     * product of 1.8 becomes 1.0 and a negative one becomes 0.
     */
    public static double infectionChance(@Nullable ServerPlayer player, @Nullable AbstractInfected attacker, ExposureType exposure) {
        double attackerMultiplier = attacker == null ? 1.0D : attacker.infectionMultiplier();
        double exposureMultiplier = switch (exposure) {
            case BITE -> ApocalypseConfig.VALUES.biteInfectionMultiplier.get();
            case DEEP_BITE -> ApocalypseConfig.VALUES.deepBiteInfectionMultiplier.get();
            case NONE, SCRATCH -> ApocalypseConfig.VALUES.scratchInfectionMultiplier.get();
        };
        double treatmentMultiplier = player == null
                ? 1.0D : WoundManager.infectionChanceMultiplier(player);
        double armorExposureMultiplier = player == null
                ? 1.0D : WoundManager.exposureProtectionMultiplier(player, exposure);
        double difficultyMultiplier = player == null
                ? 1.0D : InfectionPolishPolicy.chanceMultiplier(
                        difficultyBand(player.m_284548_().m_46791_()));

        return Math.min(1.0D, Math.max(0.0D,
                ApocalypseConfig.VALUES.infectionChance.get()
                        * attackerMultiplier * exposureMultiplier * treatmentMultiplier
                        * armorExposureMultiplier * difficultyMultiplier));
    }

    /**
     * While infection is disabled, infected players keep their stage. Their progress clock is
     * paused and their effects are removed each tick, so turning infection back on resumes where
     * they stopped. Pending fatal conversions are not cleared here.
     */
    public static void tickAll(MinecraftServer server) {
        if (!ApocalypseGameRules.infectionEnabled()) {
            FORCE_NEXT_INFECTED_HIT.clear();
            for (ServerPlayer player : server.m_6846_().m_11314_()) {
                PlayerInfectionData data = PlayerInfectionData.read(player);
                if (data.stage() != InfectionStage.STAGE_0) {
                    data.pauseProgressClock(player.m_284548_().m_46467_());
                    data.save(player);
                    clearInfectionEffects(player);
                }
            }
            return;
        }
        for (ServerPlayer player : server.m_6846_().m_11314_()) {
            tick(player);
        }
    }

    /**
     * Runs one tick of progression for a single player. Uninfected players are skipped, and so are
     * players for whom m_6084_ returns false.
     */
    private static void tick(ServerPlayer player) {
        PlayerInfectionData data = PlayerInfectionData.read(player);

        if (data.stage() == InfectionStage.STAGE_0 || !player.m_6084_()) {
            return;
        }

        long now = player.m_284548_().m_46467_();
        // Harmless players freeze in place. The clock is paused and the effects are stripped on
        // every tick, without advancing progress or pulsing symptoms.
        if (PlayerApocalypseRules.isHarmless(player)) {
            data.pauseProgressClock(now);
            data.save(player);
            clearInfectionEffects(player);
            return;
        }

        // The speed is a product of factors, for example 1.0 * 0.5 * 1.2 = 0.6. At 0.6, a
        // 6000-tick stage takes 10000 game ticks.
        double speed = ApocalypseConfig.VALUES.infectionProgressionSpeed.get()
                * WoundManager.infectionProgressionSpeedMultiplier(player)
                * InfectionPolishPolicy.progressionMultiplier(
                        difficultyBand(player.m_284548_().m_46791_()));
        data.advanceProgress(now, speed);
        data.save(player);

        long stageTicks = stageDurationTicks(data.stage());
        double progress = data.stageProgressTicks();
        // Moves up at most one stage per tick, and STAGE_3 is never moved up. After setStage has
        // saved, data, progress and duration are read again so that the warnings below use the new
        // stage.
        if (data.stage() != InfectionStage.STAGE_3 && progress >= stageTicks) {
            setStage(player, InfectionStage.byId(data.stage().id() + 1), true);
            data = PlayerInfectionData.read(player);
            progress = data.stageProgressTicks();
            stageTicks = stageDurationTicks(data.stage());
        }
        updateDeteriorationWarnings(player, data, progress, stageTicks);
        // Re-read because the warning helper may have saved a new warning level.
        data = PlayerInfectionData.read(player);

        if (data.stage() == InfectionStage.STAGE_3) {
            updateTerminalWarnings(player, data, progress, stageTicks);
            data = PlayerInfectionData.read(player);
            // Only a fatal config ends the infection. Otherwise the player stays in STAGE_3 at
            // full progress and keeps getting pulses. After the fatal trigger, the return skips
            // symptoms on that tick.
            if (ApocalypseConfig.VALUES.infectionIsFatal.get() && progress >= stageTicks) {
                triggerFatalInfection(player);
                return;
            }
        }

        // Every 100 game ticks, re-applies effects that last 140 ticks. The 40-tick overlap keeps
        // them from lapsing between refreshes.
        if (now % 100L == 0L) {
            applySymptoms(player, data.stage());
        }
        // A stored time of 0 or less counts as unscheduled and pulses at once. The new schedule
        // starts from the current tick.
        if (data.nextSymptomGameTime() <= 0L || now >= data.nextSymptomGameTime()) {
            pulseSymptoms(player, data.stage());
            data = PlayerInfectionData.read(player);
            scheduleNextSymptom(player, data, now);
            data.save(player);
        }
    }

    /**
     * Converts a stage's configured seconds to ticks, with a floor of 20 ticks. 300 seconds gives
     * 6000 ticks, and 0 seconds gives 20. STAGE_0 falls through to the general progression
     * setting.
     */
    public static long stageDurationTicks(InfectionStage stage) {
        int seconds = switch (stage) {
            case STAGE_1 -> ApocalypseConfig.VALUES.infectionStageOneSeconds.get();
            case STAGE_2 -> ApocalypseConfig.VALUES.infectionStageTwoSeconds.get();
            case STAGE_3 -> ApocalypseConfig.VALUES.infectionTerminalSeconds.get();
            default -> ApocalypseConfig.VALUES.infectionProgressionSeconds.get();
        };
        return Math.max(20L, seconds * 20L);
    }

    /**
     * Sets the next pulse time but does not save; each caller saves afterwards. The minimum is at
     * least 5 seconds, and the maximum is raised to the minimum if it is lower.
     */
    private static void scheduleNextSymptom(ServerPlayer player, PlayerInfectionData data, long now) {
        int min = Math.max(5, ApocalypseConfig.VALUES.symptomPulseMinSeconds.get());
        int max = Math.max(min, ApocalypseConfig.VALUES.symptomPulseMaxSeconds.get());
        // The random offset is drawn with a bound of max - min + 1, which is 31 for min 30 and max
        // 60. When both are equal, no draw is made.
        int seconds = min + (max == min ? 0 : player.m_284548_().m_213780_().m_188503_(max - min + 1));
        double factor = switch (data.stage()) {
            case STAGE_1 -> 1.0D;
            case STAGE_2 -> 0.78D;
            case STAGE_3 -> 0.58D;
            default -> 1.0D;
        };

        // Later stages pulse sooner. At STAGE_2, 40 seconds becomes round(40 * 20 * 0.78) = 624
        // ticks. The result is never less than 20 ticks.
        data.setNextSymptomGameTime(now + Math.max(20L, Math.round(seconds * 20.0D * factor)));
    }

    /**
     * Applies the effects for a stage, each for 140 ticks. Every instance is flagged ambient and
     * without particles, which is the pattern removeOwnedVanillaSymptom checks for when it cleans
     * up.
     */
    private static void applySymptoms(ServerPlayer player, InfectionStage stage) {
        if (stage == InfectionStage.STAGE_0) {
            return;
        }

        if (ApocalypseConfig.VALUES.showInfectionStatusEffect.get()) {
            // The amplifier is the stage id minus 1, floored at 0, so STAGE_3 shows amplifier 2.
            player.m_7292_(new MobEffectInstance(
                    ModEffects.INFECTION.get(),
                    140,
                    Math.max(0, stage.id() - 1),
                    true,
                    false,
                    true
            ));
        }

        // Antibiotic suppression drops fever and some effects, but not all. f_19613_ stays from
        // STAGE_2 on, only at a lower amplifier in STAGE_3, and f_19597_ always applies in
        // STAGE_3.
        boolean suppressed = WoundManager.symptomsSuppressed(player);
        switch (stage) {
            case STAGE_1 -> {
                if (!suppressed) {
                    player.m_7292_(new MobEffectInstance(MobEffects.f_19613_, 140, 0, true, false, false));
                }
            }
            case STAGE_2 -> {
                if (!suppressed) {
                    player.m_7292_(new MobEffectInstance(ModEffects.FEVER.get(), 140, 0, true, false, true));
                }
                player.m_7292_(new MobEffectInstance(MobEffects.f_19613_, 140, 0, true, false, false));
                if (!suppressed) {
                    player.m_7292_(new MobEffectInstance(MobEffects.f_19612_, 140, 0, true, false, false));
                }
            }
            case STAGE_3 -> {
                if (!suppressed) {
                    player.m_7292_(new MobEffectInstance(ModEffects.FEVER.get(), 140, 1, true, false, true));
                }
                player.m_7292_(new MobEffectInstance(MobEffects.f_19613_, 140, suppressed ? 0 : 1, true, false, false));
                player.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 140, 0, true, false, false));
                if (!suppressed) {
                    player.m_7292_(new MobEffectInstance(MobEffects.f_19612_, 140, 0, true, false, false));
                }
            }
            default -> {
            }
        }
    }

    /**
     * Sends the random symptom pulse. STAGE_1 fires only on a 45% draw, while STAGE_2 and STAGE_3
     * fire on every pulse. Each later stage plays its sound louder and at a lower pitch.
     */
    private static void pulseSymptoms(ServerPlayer player, InfectionStage stage) {
        if (stage == InfectionStage.STAGE_0) {
            return;
        }
        boolean suppressed = WoundManager.symptomsSuppressed(player);
        ServerLevel level = player.m_284548_();

        switch (stage) {
            case STAGE_1 -> {
                if (level.m_213780_().m_188501_() < 0.45F) {
                    player.m_5661_(Component.m_237115_(
                            suppressed
                                    ? "message.zombieapocalypse.infection.symptom_suppressed"
                                    : "message.zombieapocalypse.infection.symptom_stage_1"), true);
                    // Suppression mutes the STAGE_1 sound, but the STAGE_2 and STAGE_3 sounds play
                    // either way.
                    if (!suppressed) {
                        level.m_5594_(null, player.m_20183_(), SoundEvents.f_12323_, SoundSource.PLAYERS, 0.25F, 0.82F);
                    }
                }
            }
            case STAGE_2 -> {
                player.m_5661_(Component.m_237115_(
                        suppressed
                                ? "message.zombieapocalypse.infection.symptom_suppressed"
                                : "message.zombieapocalypse.infection.symptom_stage_2"), true);
                if (!suppressed) {
                    player.m_7292_(new MobEffectInstance(MobEffects.f_19604_, 90, 0, true, false, false));
                }
                level.m_5594_(null, player.m_20183_(), SoundEvents.f_12323_, SoundSource.PLAYERS, 0.35F, 0.72F);
            }
            case STAGE_3 -> {
                player.m_5661_(Component.m_237115_(
                        suppressed
                                ? "message.zombieapocalypse.infection.symptom_suppressed"
                                : "message.zombieapocalypse.infection.symptom_stage_3"), true);
                // Suppression shortens this STAGE_3 effect from 150 to 70 ticks instead of
                // removing it.
                player.m_7292_(new MobEffectInstance(MobEffects.f_19604_, suppressed ? 70 : 150, 0, true, false, false));
                // Damage applies only when symptoms are not suppressed and the configured amount
                // is above zero.
                if (!suppressed && ApocalypseConfig.VALUES.stageThreeSymptomDamage.get() > 0.0D) {
                    player.m_6469_(player.m_269291_().m_269425_(), ApocalypseConfig.VALUES.stageThreeSymptomDamage.get().floatValue());
                }
                level.m_5594_(null, player.m_20183_(), SoundEvents.f_12323_, SoundSource.PLAYERS, 0.45F, 0.62F);
            }
            default -> {
            }
        }
    }

    /**
     * Sends each deterioration milestone once for stages 1 and 2. A milestone is sent only when it
     * is higher than the stored level, which rules out repeats within a stage. With suppression
     * active, ".suppressed" is added to the key, giving for example
     * "...stage_2.level_3.suppressed".
     */
    private static void updateDeteriorationWarnings(ServerPlayer player,
            PlayerInfectionData data, double progress, long stageTicks) {
        if (data.stage() == InfectionStage.STAGE_0 || data.stage() == InfectionStage.STAGE_3) {
            return;
        }
        int milestone = InfectionPolishPolicy.deteriorationMilestone(progress, stageTicks);
        if (milestone <= data.deteriorationWarningLevel()) {
            return;
        }
        data.setDeteriorationWarningLevel(milestone);
        data.save(player);
        boolean suppressed = WoundManager.symptomsSuppressed(player);
        String suffix = suppressed ? ".suppressed" : "";
        player.m_5661_(Component.m_237115_(
                "message.zombieapocalypse.infection.deterioration.stage_"
                        + data.stage().id() + ".level_" + milestone + suffix), false);
    }

    /**
     * Sends terminal warnings at 50%, 75% and 90% of the terminal duration, each once and only
     * rising.
     */
    private static void updateTerminalWarnings(ServerPlayer player,
            PlayerInfectionData data, double progress, long terminalTicks) {
        // Callers pass stageDurationTicks, which is at least 20, so this guard only protects
        // against other inputs.
        if (terminalTicks <= 0L) {
            return;
        }
        // Example: with 6000 terminal ticks and progress 4600, the fraction is 0.767, which is
        // warning level 2.
        double fraction = Math.min(1.0D, progress / terminalTicks);
        int warning = fraction >= 0.90D ? 3
                : fraction >= 0.75D ? 2
                : fraction >= 0.50D ? 1 : 0;
        if (warning <= data.terminalWarningLevel()) {
            return;
        }
        double speed = ApocalypseConfig.VALUES.infectionProgressionSpeed.get()
                * WoundManager.infectionProgressionSpeedMultiplier(player)
                * InfectionPolishPolicy.progressionMultiplier(
                        difficultyBand(player.m_284548_().m_46791_()));
        // The remaining time uses the current speed, with a floor of 0.01 so it never divides by
        // zero. At speed 0.5, (6000 - 4600) / 0.5 / 20 gives 140 seconds.
        long remainingSeconds = Math.max(0L, Math.round(
                (terminalTicks - progress) / Math.max(0.01D, speed) / 20.0D));
        data.setTerminalWarningLevel(warning);
        data.save(player);
        player.m_5661_(Component.m_237110_(
                "message.zombieapocalypse.infection.terminal_warning_" + warning,
                remainingSeconds), false);
    }

    /**
     * Kills the player once, with a message, a sound and two particle bursts 1 block above the
     * feet.
     */
    private static void triggerFatalInfection(ServerPlayer player) {
        UUID id = player.m_20148_();
        // add returns false if a conversion is already pending, so later ticks at full progress do
        // not repeat the kill.
        if (!FATAL_CONVERSION_PENDING.add(id)) {
            return;
        }

        player.m_5661_(Component.m_237115_("message.zombieapocalypse.infection.terminal"), false);
        ServerLevel level = player.m_284548_();
        level.m_5594_(null, player.m_20183_(), SoundEvents.f_12609_, SoundSource.HOSTILE, 1.0F, 0.62F);
        level.m_8767_(ParticleTypes.f_123783_,
                player.m_20185_(), player.m_20186_() + 1.0D, player.m_20189_(),
                30, 0.4D, 0.8D, 0.4D, 0.025D);
        level.m_8767_(ParticleTypes.f_123798_,
                player.m_20185_(), player.m_20186_() + 1.0D, player.m_20189_(),
                8, 0.3D, 0.55D, 0.3D, 0.08D);
        player.m_6074_();

        // The kill was cancelled, so no conversion is pending.
        if (player.m_6084_()) {
            // Dropping the flag lets a later tick try the fatal kill again.
            FATAL_CONVERSION_PENDING.remove(id);
        }
    }

    /**
     * setStage first clears any pending flag, so the fatal trigger below is never skipped because
     * of an earlier run.
     */
    public static void forceFatalForTest(ServerPlayer player) {
        setStage(player, InfectionStage.STAGE_3, true);
        triggerFatalInfection(player);
    }

    /**
     * Returns true at most once per pending conversion, because it removes the flag it reports.
     */
    public static boolean consumeFatalConversion(ServerPlayer player) {
        return FATAL_CONVERSION_PENDING.remove(player.m_20148_());
    }

    /**
     * Spawns a walker in the player's place when the config allows it. It is given the player's
     * position, rotation, name and non-empty equipment, plus a 0.0F value per filled slot.
     */
    public static void spawnFormerPlayerInfected(ServerPlayer player) {
        if (!ApocalypseConfig.VALUES.turnIntoInfectedOnDeath.get()) {
            return;
        }

        ServerLevel level = player.m_284548_();
        WalkerEntity infected = ModEntities.WALKER.get().m_20615_(level);

        // If entity creation gives null, nothing is spawned.
        if (infected == null) {
            return;
        }

        infected.m_7678_(
                player.m_20185_(),
                player.m_20186_(),
                player.m_20189_(),
                player.m_146908_(),
                player.m_146909_()
        );

        infected.m_6863_(false);

        // Links the walker to the player's UUID and profile name, and uses that name again in the
        // display name.
        infected.markFormerPlayer(player.m_20148_(), player.m_36316_().getName());

        infected.m_6593_(Component.m_237110_(
                "entity.zombieapocalypse.former_player",
                player.m_36316_().getName()
        ));

        infected.m_20340_(true);
        infected.m_21553_(false);

        for (EquipmentSlot slot : EquipmentSlot.values()) {
            ItemStack visualCopy = player.m_6844_(slot).m_41777_();

            if (!visualCopy.m_41619_()) {
                infected.m_8061_(slot, visualCopy);
                infected.m_21409_(slot, 0.0F);
            }
        }

        if (level.m_7967_(infected)) {
            level.m_5594_(
                    null,
                    infected.m_20183_(),
                    SoundEvents.f_12598_,
                    SoundSource.HOSTILE,
                    1.15F,
                    0.72F
            );

            level.m_8767_(
                    ParticleTypes.f_123783_,
                    infected.m_20185_(),
                    infected.m_20186_() + 1.0D,
                    infected.m_20189_(),
                    16,
                    0.3D,
                    0.65D,
                    0.3D,
                    0.015D
            );
        } else {
            // When the level does not accept the walker, it is reported to the population tracker
            // as having left.
            InfectedPopulationTracker.left(infected, level.m_46472_());
        }
    }

    /**
     * Pushes progress back by the given number of ticks. It does nothing for zero or negative
     * ticks and for uninfected players.
     */
    public static void delayProgression(ServerPlayer player, long ticks) {
        if (ticks <= 0L) {
            return;
        }
        PlayerInfectionData data = PlayerInfectionData.read(player);
        if (data.stage() == InfectionStage.STAGE_0) {
            return;
        }
        data.delayProgress(ticks);
        data.save(player);
    }

    /**
     * Re-applies only the two mod effects and leaves the vanilla symptoms alone. Fever is removed
     * in STAGE_1 or while symptoms are suppressed, and it is amplifier 1 in STAGE_3.
     */
    public static void refreshPersistentInfectionEffects(ServerPlayer player) {
        PlayerInfectionData data = PlayerInfectionData.read(player);
        InfectionStage stage = data.stage();
        if (stage == InfectionStage.STAGE_0) {
            player.m_21195_(ModEffects.INFECTION.get());
            player.m_21195_(ModEffects.FEVER.get());
            return;
        }

        if (ApocalypseConfig.VALUES.showInfectionStatusEffect.get()) {
            player.m_7292_(new MobEffectInstance(
                    ModEffects.INFECTION.get(), 140, Math.max(0, stage.id() - 1), true, false, true));
        }
        if ((stage == InfectionStage.STAGE_2 || stage == InfectionStage.STAGE_3)
                && !WoundManager.symptomsSuppressed(player)) {
            player.m_7292_(new MobEffectInstance(
                    ModEffects.FEVER.get(), 140, stage == InfectionStage.STAGE_3 ? 1 : 0, true, false, true));
        } else {
            player.m_21195_(ModEffects.FEVER.get());
        }
    }

    /**
     * The two mod effects are always removed. The four vanilla effects are removed only if they
     * match the symptom pattern, so the same effects from another source that show particles or
     * are not ambient are kept.
     */
    public static void clearInfectionEffects(ServerPlayer player) {
        player.m_21195_(ModEffects.INFECTION.get());
        player.m_21195_(ModEffects.FEVER.get());
        removeOwnedVanillaSymptom(player, MobEffects.f_19613_);
        removeOwnedVanillaSymptom(player, MobEffects.f_19612_);
        removeOwnedVanillaSymptom(player, MobEffects.f_19597_);
        removeOwnedVanillaSymptom(player, MobEffects.f_19604_);
    }

    // Only removes ambient, particle-less instances, as applied by the infection symptoms.
    private static void removeOwnedVanillaSymptom(ServerPlayer player, MobEffect effect) {
        MobEffectInstance current = player.m_21124_(effect);
        if (current != null && current.m_19571_() && !current.m_19572_()) {
            player.m_21195_(effect);
        }
    }

    /**
     * Lowers the stage through PlayerInfectionData.regressStage. It then clears every symptom and
     * applies the target stage's symptoms again, so effects from a higher stage do not linger.
     */
    public static void regressStage(ServerPlayer player, InfectionStage stage, boolean notify) {
        PlayerInfectionData data = PlayerInfectionData.read(player);
        data.regressStage(stage, player.m_284548_().m_46467_());
        if (stage != InfectionStage.STAGE_0) {
            scheduleNextSymptom(player, data, player.m_284548_().m_46467_());
        }
        data.save(player);
        FATAL_CONVERSION_PENDING.remove(player.m_20148_());
        clearInfectionEffects(player);
        if (stage != InfectionStage.STAGE_0) {
            applySymptoms(player, stage);
        }
        if (notify) {
            // The stage id is passed as the message argument for both keys.
            player.m_5661_(Component.m_237110_(stage == InfectionStage.STAGE_0
                            ? "message.zombieapocalypse.infection.cleared"
                            : "message.zombieapocalypse.infection.regressed", stage.id()),
                    false);
        }
    }

    /**
     * Moves the infection to any stage. Going from STAGE_0 to STAGE_1 goes through beginInfection
     * as a scratch, so the start time and exposure are recorded.
     */
    public static void setStage(ServerPlayer player, InfectionStage stage, boolean notify) {
        if (stage == InfectionStage.STAGE_1 && PlayerInfectionData.read(player).stage() == InfectionStage.STAGE_0) {
            beginInfection(player, ExposureType.SCRATCH, notify);
            return;
        }
        PlayerInfectionData data = PlayerInfectionData.read(player);
        data.setStage(stage, player.m_284548_().m_46467_());
        if (stage != InfectionStage.STAGE_0) {
            scheduleNextSymptom(player, data, player.m_284548_().m_46467_());
        }
        data.save(player);
        FATAL_CONVERSION_PENDING.remove(player.m_20148_());
        // Clears before applying so that effects from the previous stage do not remain. Setting
        // STAGE_0 only clears, with no message or sound.
        clearInfectionEffects(player);
        if (stage != InfectionStage.STAGE_0) {
            applySymptoms(player, stage);

            if (notify) {
                player.m_5661_(Component.m_237115_("message.zombieapocalypse.infection.stage_" + stage.id()), false);
                player.m_284548_().m_5594_(null, player.m_20183_(), SoundEvents.f_12609_, SoundSource.HOSTILE, 0.65F, 1.25F);
            }
        }
    }

    private static InfectionPolishPolicy.DifficultyBand difficultyBand(Difficulty difficulty) {
        // A null difficulty counts as NORMAL.
        if (difficulty == null) {
            return InfectionPolishPolicy.DifficultyBand.NORMAL;
        }
        return switch (difficulty) {
            case PEACEFUL -> InfectionPolishPolicy.DifficultyBand.PEACEFUL;
            case EASY -> InfectionPolishPolicy.DifficultyBand.EASY;
            case NORMAL -> InfectionPolishPolicy.DifficultyBand.NORMAL;
            case HARD -> InfectionPolishPolicy.DifficultyBand.HARD;
        };
    }

    /**
     * Builds a one-line debug summary. The remaining time uses the current speed: duration 6000,
     * progress 3000 and speed 1.5 give 3000 / 1.5 / 20 = 100 seconds.
     */
    public static String status(ServerPlayer player) {
        PlayerInfectionData data = PlayerInfectionData.read(player);

        if (data.stage() == InfectionStage.STAGE_0) {
            return "STAGE_0 | no active infection";
        }

        long now = player.m_284548_().m_46467_();

        double speed = ApocalypseConfig.VALUES.infectionProgressionSpeed.get()
                * WoundManager.infectionProgressionSpeedMultiplier(player)
                * InfectionPolishPolicy.progressionMultiplier(
                        difficultyBand(player.m_284548_().m_46791_()));
        long duration = stageDurationTicks(data.stage());
        long remaining = Math.max(0L, Math.round(
                (duration - data.stageProgressTicks()) / Math.max(0.01D, speed) / 20.0D));
        // Age counts whole seconds of game time since the infection started and is never negative.
        long totalAge = Math.max(0L, now - data.infectionStartedGameTime()) / 20L;

        return String.format(Locale.ROOT,
                "%s | source=%s | age=%ds | next stage/terminal≈%ds | %s",
                data.stage().name(), data.originExposure().name(), totalAge, remaining,
                WoundManager.symptomsSuppressed(player) ? "symptoms reduced by antibiotics" : "active symptoms");
    }
}
