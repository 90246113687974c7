/*
 * Turns a sanitised projectile hit on an infected into a flinch, stagger or heavy stagger, and
 * keeps global counters plus details of the last hit for debugging. apply blends damage relative
 * to max health, base damage and projectile speed into a score. It adds the configured headshot
 * bonus, then scales the score by the impact's multiplier and a per-archetype sensitivity. The
 * tier comes from the two configured thresholds, and it drives the stun ticks and the push
 * strength passed to the infected. Runners, brutes and screamers then get their own interrupts.
 * All state is static and shared by every call, and debugSnapshot copies it into an immutable
 * record.
 */
package com.obvalor.zombieapocalypse.combat.ballistics;

import com.obvalor.zombieapocalypse.config.ApocalypseConfig;
import com.obvalor.zombieapocalypse.entity.AbstractInfected;
import com.obvalor.zombieapocalypse.entity.ArmoredInfectedEntity;
import com.obvalor.zombieapocalypse.entity.BruteEntity;
import com.obvalor.zombieapocalypse.entity.RunnerEntity;
import com.obvalor.zombieapocalypse.entity.ScreamerEntity;
import com.obvalor.zombieapocalypse.entity.TrackerEntity;

import java.util.Locale;
import java.util.concurrent.atomic.AtomicLong;

import net.minecraft.world.phys.Vec3;

public final class BallisticReactionManager {
    private static final AtomicLong IMPACTS = new AtomicLong();
    private static final AtomicLong HEADSHOTS = new AtomicLong();
    private static final AtomicLong FLINCHES = new AtomicLong();
    private static final AtomicLong STAGGERS = new AtomicLong();
    private static final AtomicLong HEAVY_STAGGERS = new AtomicLong();
    private static final AtomicLong SCREAM_INTERRUPTS = new AtomicLong();
    private static final AtomicLong BRUTE_INTERRUPTS = new AtomicLong();

    private static volatile String lastGun = "none";
    private static volatile String lastTarget = "none";
    private static volatile String lastTier = "none";
    private static volatile double lastScore;
    private static volatile float lastDamage;
    private static volatile boolean lastHeadshot;

    private BallisticReactionManager() {
    }

    public static void apply(AbstractInfected infected, BallisticImpact impact) {
        if (infected == null || impact == null || infected.m_9236_().m_5776_() || !infected.m_6084_()) {
            return;
        }

        // Runs before the config check, so a damaging hit can still cut a scream short when
        // ballistic reactions are disabled.
        if (infected instanceof ScreamerEntity screamer && impact.damage() > 0.0F && screamer.interruptScreamFromBallistics()) {
            SCREAM_INTERRUPTS.incrementAndGet();
        }

        if (!ApocalypseConfig.VALUES.ballisticReactionsEnabled.get()) {
            return;
        }

        IMPACTS.incrementAndGet();
        if (impact.headshot()) {
            HEADSHOTS.incrementAndGet();
        }

        // A hit whose resolved damage and base damage are both zero still counts as an impact and
        // headshot, but it gets no tier and is not recorded as the last hit.
        float resolvedDamage = infected.resolvedDamageThisTick(impact.damage());
        if (resolvedDamage <= 0.0F && impact.baseDamage() <= 0.0F) {
            return;
        }
        // The 1.0 floor keeps the ratio finite if max health reads as zero.
        double maxHealth = Math.max(1.0, infected.m_21233_());
        double healthDamageRatio = clamp(resolvedDamage / maxHealth, 0.0, 2.0);
        double baseDamageFactor = clamp(impact.baseDamage() / 24.0, 0.0, 1.25);
        double speedFactor = clamp(impact.projectileSpeed() / 8.0, 0.0, 1.0);

        // Damage relative to health dominates the score. For example, 6 damage on 20 max health
        // with base damage 12 and speed 4 gives 0.3 × 1.35 + 0.5 × 0.20 + 0.5 × 0.08 = 0.545. A
        // Tracker then scales that by 1.08 to about 0.589.
        double score = healthDamageRatio * 1.35 + baseDamageFactor * 0.20 + speedFactor * 0.08;
        if (impact.headshot()) {
            score += ApocalypseConfig.VALUES.ballisticHeadshotReactionBonus.get();
        }
        score *= impact.reactionMultiplier();
        score *= archetypeSensitivity(infected);

        double staggerThreshold = ApocalypseConfig.VALUES.ballisticStaggerThreshold.get();
        double heavyThreshold = ApocalypseConfig.VALUES.ballisticHeavyStaggerThreshold.get();
        BallisticReactionTier tier = score >= heavyThreshold
                ? BallisticReactionTier.HEAVY_STAGGER
                : score >= staggerThreshold
                ? BallisticReactionTier.STAGGER
                : BallisticReactionTier.FLINCH;

        // The 0.78 base is the intensity at score 0, and the clamp caps it at 1.55; the example
        // score of 0.589 gives about 1.12.
        float intensity = (float)clamp(0.78 + score * 0.58, 0.72, 1.55);
        int ticks = tier == BallisticReactionTier.HEAVY_STAGGER
                ? ApocalypseConfig.VALUES.ballisticHeavyStaggerTicks.get()
                : tier == BallisticReactionTier.STAGGER
                ? ApocalypseConfig.VALUES.ballisticStaggerTicks.get()
                : 0;
        // A flinch never pushes. Higher tiers scale with the score under the configured cap; the
        // example score of 0.589 gives 0.035 + 0.032 ≈ 0.067.
        double impulseScale = tier == BallisticReactionTier.FLINCH
                ? 0.0
                : Math.min(ApocalypseConfig.VALUES.ballisticMaxImpulse.get(), 0.035 + score * 0.055);

        Vec3 direction = normalizeHorizontal(impact.travelDirection());
        infected.applyBallisticReaction(tier, direction, intensity, ticks, impulseScale, impact.headshot());

        if (tier == BallisticReactionTier.FLINCH) {
            FLINCHES.incrementAndGet();
        } else if (tier == BallisticReactionTier.STAGGER) {
            STAGGERS.incrementAndGet();
        } else {
            HEAVY_STAGGERS.incrementAndGet();
        }

        // Only stagger or stronger breaks a runner's flank; flinches leave it alone.
        if (infected instanceof RunnerEntity runner && tier != BallisticReactionTier.FLINCH) {
            runner.interruptFlankFromBallistics();
        }
        if (infected instanceof BruteEntity brute && tier != BallisticReactionTier.FLINCH && brute.interruptForBallisticStagger()) {
            BRUTE_INTERRUPTS.incrementAndGet();
        }

        lastGun = impact.gunId();
        // The last* fields are each written separately, so a snapshot can combine values from two
        // hits that land at the same time.
        lastTarget = infected.getClass().getSimpleName();
        lastTier = tier.name();
        lastScore = score;
        lastDamage = resolvedDamage;
        lastHeadshot = impact.headshot();
    }

    private static double archetypeSensitivity(AbstractInfected infected) {
        // The checks run in order and the first match wins. Only the Tracker value is fixed rather
        // than read from config.
        if (infected instanceof BruteEntity) {
            return ApocalypseConfig.VALUES.ballisticBruteSensitivity.get();
        }
        if (infected instanceof ArmoredInfectedEntity) {
            return ApocalypseConfig.VALUES.ballisticArmoredSensitivity.get();
        }
        if (infected instanceof RunnerEntity) {
            return ApocalypseConfig.VALUES.ballisticRunnerSensitivity.get();
        }
        if (infected instanceof ScreamerEntity) {
            return ApocalypseConfig.VALUES.ballisticScreamerSensitivity.get();
        }
        if (infected instanceof TrackerEntity) {
            return 1.08;
        }
        return 1.0;
    }

    private static Vec3 normalizeHorizontal(Vec3 value) {
        if (value == null) {
            return Vec3.f_82478_;
        }
        // Drops the vertical part so the push stays level, and a near-zero horizontal vector
        // becomes zero instead of being normalised.
        Vec3 horizontal = new Vec3(value.f_82479_, 0.0, value.f_82481_);
        return horizontal.m_82556_() > 1.0e-6 ? horizontal.m_82541_() : Vec3.f_82478_;
    }

    private static double clamp(double value, double min, double max) {
        return Math.max(min, Math.min(max, value));
    }

    public static DebugSnapshot debugSnapshot() {
        return new DebugSnapshot(
                IMPACTS.get(), HEADSHOTS.get(), FLINCHES.get(), STAGGERS.get(), HEAVY_STAGGERS.get(),
                SCREAM_INTERRUPTS.get(), BRUTE_INTERRUPTS.get(), lastGun, lastTarget, lastTier,
                lastScore, lastDamage, lastHeadshot
        );
    }

    public record DebugSnapshot(
            long impacts,
            long headshots,
            long flinches,
            long staggers,
            long heavyStaggers,
            long screamInterrupts,
            long bruteInterrupts,
            String lastGun,
            String lastTarget,
            String lastTier,
            double lastScore,
            float lastDamage,
            boolean lastHeadshot
    ) {
        public String summary() {
            // Locale.ROOT keeps the decimal separator a dot regardless of the system locale.
            return String.format(Locale.ROOT,
                    "impacts=%d headshots=%d flinch=%d stagger=%d heavy=%d screamInterrupts=%d bruteInterrupts=%d last=%s/%s tier=%s score=%.2f damage=%.1f head=%s",
                    impacts, headshots, flinches, staggers, heavyStaggers, screamInterrupts, bruteInterrupts,
                    lastGun, lastTarget, lastTier, lastScore, lastDamage, lastHeadshot);
        }
    }
}
