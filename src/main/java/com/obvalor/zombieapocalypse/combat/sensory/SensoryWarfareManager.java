/*
 * Tracks LrTactical smoke grenade entities per server level and answers whether a cloud lies on an
 * infected's line of sight. It also makes a discarded stun grenade emit local and strategic noise,
 * and reacts to blinded and deafened effects by ending runner flanks and interrupting screamers.
 * onEntityJoin and onEntityLeave fill and empty a weak-keyed map of smoke entities, and tick
 * prunes it every 40. The vision queries copy the current level's map under its lock and then test
 * each active cloud with a segment–sphere check. Atomic counters record each outcome for
 * debugSnapshot and are reset by clear.
 */
package com.obvalor.zombieapocalypse.combat.sensory;

import com.obvalor.zombieapocalypse.config.ApocalypseConfig;
import com.obvalor.zombieapocalypse.entity.AbstractInfected;
import com.obvalor.zombieapocalypse.entity.RunnerEntity;
import com.obvalor.zombieapocalypse.entity.ScreamerEntity;
import com.obvalor.zombieapocalypse.integration.lrtactical.LrTacticalIntegration;
import com.obvalor.zombieapocalypse.noise.NoiseApi;
import com.obvalor.zombieapocalypse.noise.NoiseEvent;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;
import java.util.concurrent.atomic.AtomicLong;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Coordonne les primitives sensorielles de LrTactical : bruit des flashs,
 * effets aveugle/sourd, suivi des fumigenes et masquage de la vision.
 */
public final class SensoryWarfareManager {
    /**
     * Both effects are looked up in the Forge registry by these ids; if either is not registered,
     * hasEffect returns false and onEffectAdded never matches it.
     */
    private static final ResourceLocation BLINDED = ResourceLocation.fromNamespaceAndPath("lrtactical", "blinded");
    private static final ResourceLocation DEAFENED = ResourceLocation.fromNamespaceAndPath("lrtactical", "deafened");
    /**
     * Keying by level in a WeakHashMap lets a level that is no longer referenced elsewhere drop
     * its entry. The inner maps hold smoke entities by UUID, and every access synchronizes on this
     * outer map.
     */
    private static final Map<ServerLevel, Map<UUID, Entity>> SMOKE_BY_LEVEL = new WeakHashMap<>();

    private static final AtomicLong BLIND_APPLICATIONS = new AtomicLong();
    private static final AtomicLong DEAF_APPLICATIONS = new AtomicLong();
    private static final AtomicLong SMOKE_VISION_BLOCKS = new AtomicLong();
    private static final AtomicLong DEAFENED_NOISE_SKIPS = new AtomicLong();
    private static final AtomicLong FLASH_DETONATIONS = new AtomicLong();
    private static final AtomicLong SCREAM_INTERRUPTS = new AtomicLong();
    private static final AtomicLong RUNNER_FLANK_INTERRUPTS = new AtomicLong();

    private SensoryWarfareManager() {}

    public static boolean enabled() {
        // Requires both the config switch and a loaded LrTactical bridge. Smoke removal in
        // onEntityLeave, tick, clear and the counters do not check it.
        return ApocalypseConfig.VALUES.lrtacticalSensoryWarfareEnabled.get()
                && LrTacticalIntegration.bridge().loaded();
    }

    public static void onEntityJoin(Entity entity) {
        if (!enabled() || !(entity.m_9236_() instanceof ServerLevel level)) {
            return;
        }
        if (!LrTacticalIntegration.bridge().isSmokeGrenadeEntity(entity)) {
            return;
        }
        synchronized (SMOKE_BY_LEVEL) {
            // Keyed by entity UUID, so a second join for the same UUID replaces the earlier entry
            // instead of adding a duplicate.
            SMOKE_BY_LEVEL.computeIfAbsent(level, ignored -> new HashMap<>())
                    .put(entity.m_20148_(), entity);
        }
    }

    public static void onEntityLeave(Entity entity, ServerLevel level) {
        if (entity == null || level == null) {
            return;
        }
        // Smoke removal is not gated by enabled(), so entities tracked before the feature was
        // switched off are still released.
        if (LrTacticalIntegration.bridge().isSmokeGrenadeEntity(entity)) {
            synchronized (SMOKE_BY_LEVEL) {
                Map<UUID, Entity> smokes = SMOKE_BY_LEVEL.get(level);
                if (smokes != null) {
                    smokes.remove(entity.m_20148_());
                    // Empty inner maps are removed so later lookups return through the null check.
                    if (smokes.isEmpty()) {
                        SMOKE_BY_LEVEL.remove(level);
                    }
                }
            }
        }
        // Noise is produced only for stun grenades removed with RemovalReason.DISCARDED; any other
        // removal reason emits nothing.
        if (!enabled()
                || entity.m_146911_() != Entity.RemovalReason.DISCARDED
                || !LrTacticalIntegration.bridge().isStunGrenadeEntity(entity)) {
            return;
        }
        double radius = ApocalypseConfig.VALUES.lrtacticalFlashAcousticRadius.get();
        double weight = ApocalypseConfig.VALUES.lrtacticalFlashStrategicWeight.get();
        // The event is centred on the grenade's block position and carries the owner UUID from
        // ownerUuid, which may be null.
        NoiseEvent event = new NoiseEvent(
                entity.m_20183_(), 0.82F, radius, NoiseEvent.Source.EXTERNAL, 150, 10, ownerUuid(entity));
        NoiseApi.emitLocal(level, event);
        // The local emission always happens; the strategic one is skipped when the configured
        // weight is zero or negative.
        if (weight > 0.0) {
            NoiseApi.emitStrategic(level, event, weight);
        }
        FLASH_DETONATIONS.incrementAndGet();
    }

    private static UUID ownerUuid(Entity entity) {
        // Only a Projectile whose m_19749_ is non-null yields an owner; every other entity gets
        // null.
        if (entity instanceof Projectile projectile && projectile.m_19749_() != null) {
            return projectile.m_19749_().m_20148_();
        }
        return null;
    }

    public static void onEffectAdded(AbstractInfected infected, MobEffectInstance effect) {
        if (!enabled() || effect == null || infected.m_9236_().f_46443_) {
            return;
        }
        ResourceLocation id = ForgeRegistries.MOB_EFFECTS.getKey(effect.m_19544_());
        if (BLINDED.equals(id)) {
            BLIND_APPLICATIONS.incrementAndGet();
            // Blindness ends an active flank (any state other than FLANK_NONE) and also tries a
            // screamer interrupt. Deafness only tries the screamer interrupt. Effects with any
            // other id are ignored.
            if (infected instanceof RunnerEntity runner
                    && runner.runnerFlankState() != RunnerEntity.FLANK_NONE) {
                runner.endFlank();
                RUNNER_FLANK_INTERRUPTS.incrementAndGet();
            }
            maybeInterruptScreamer(infected);
        } else if (DEAFENED.equals(id)) {
            DEAF_APPLICATIONS.incrementAndGet();
            maybeInterruptScreamer(infected);
        }
    }

    private static void maybeInterruptScreamer(AbstractInfected infected) {
        if (!ApocalypseConfig.VALUES.lrtacticalFlashInterruptScreamers.get()) {
            return;
        }
        // Counted only when the screamer reports that it actually interrupted, and never when the
        // config switch is off.
        if (infected instanceof ScreamerEntity screamer && screamer.interruptScreamFromSensory()) {
            SCREAM_INTERRUPTS.incrementAndGet();
        }
    }

    public static boolean isBlinded(AbstractInfected infected) {
        return enabled() && infected != null && hasEffect(infected, BLINDED);
    }

    public static boolean isDeafened(AbstractInfected infected) {
        return enabled() && infected != null && hasEffect(infected, DEAFENED);
    }

    private static boolean hasEffect(AbstractInfected infected, ResourceLocation id) {
        MobEffect effect = ForgeRegistries.MOB_EFFECTS.getValue(id);
        return effect != null && infected.m_21023_(effect);
    }

    /**
     * Returns false early when the feature is off, either side is null, the two are in different
     * levels, or the observer is not in a ServerLevel. It also returns false when the target is
     * within the near-vision distance, so close targets are never hidden by smoke.
     */
    public static boolean smokeBlocksVision(AbstractInfected observer, Entity target) {
        if (!enabled() || observer == null || target == null
                || observer.m_9236_() != target.m_9236_()
                || !(observer.m_9236_() instanceof ServerLevel level)) {
            return false;
        }
        if (observer.m_20270_(target) <= ApocalypseConfig.VALUES.lrtacticalSmokeNearVisionDistance.get()) {
            return false;
        }
        Map<UUID, Entity> snapshot;
        synchronized (SMOKE_BY_LEVEL) {
            Map<UUID, Entity> current = SMOKE_BY_LEVEL.get(level);
            if (current == null || current.isEmpty()) {
                return false;
            }
            // The map is copied under the lock and the geometry runs on the copy, so joins and
            // leaves on other threads are not blocked during the checks.
            snapshot = new HashMap<>(current);
        }
        Vec3 start = observer.m_146892_();
        Vec3 end = target.m_146892_();
        double radius = ApocalypseConfig.VALUES.lrtacticalSmokeVisionRadius.get();
        int activation = ApocalypseConfig.VALUES.lrtacticalSmokeActivationTicks.get();
        for (Entity smoke : snapshot.values()) {
            // A smoke is ignored while removed, or while its f_19797_ is below the configured
            // activation ticks, so a freshly thrown grenade does not block sight yet.
            if (smoke == null || smoke.m_213877_() || smoke.f_19797_ < activation) {
                continue;
            }
            // Centre approximatif du nuage, decale depuis la position de la grenade.
            Vec3 center = smoke.m_20182_().m_82520_(0.0, 2.25, 0.0);
            if (segmentIntersectsSphere(start, end, center, radius)) {
                // The first blocking cloud ends the search, so the counter counts blocked queries,
                // not clouds.
                SMOKE_VISION_BLOCKS.incrementAndGet();
                return true;
            }
        }
        return false;
    }

    /**
     * Variante vers une position fixe, sans entite cible.
     */
    public static boolean smokeBlocksVision(AbstractInfected observer, Vec3 targetPosition) {
        // Same test as the entity overload, but aimed at a fixed point. There is no same-level
        // check, and the near distance is measured from the observer's m_146892_ point to the
        // target position.
        if (!enabled() || observer == null || targetPosition == null
                || !(observer.m_9236_() instanceof ServerLevel level)) {
            return false;
        }
        double near = ApocalypseConfig.VALUES.lrtacticalSmokeNearVisionDistance.get();
        if (observer.m_146892_().m_82554_(targetPosition) <= near) {
            return false;
        }
        Map<UUID, Entity> snapshot;
        synchronized (SMOKE_BY_LEVEL) {
            Map<UUID, Entity> current = SMOKE_BY_LEVEL.get(level);
            if (current == null || current.isEmpty()) {
                return false;
            }
            snapshot = new HashMap<>(current);
        }
        Vec3 start = observer.m_146892_();
        double radius = ApocalypseConfig.VALUES.lrtacticalSmokeVisionRadius.get();
        int activation = ApocalypseConfig.VALUES.lrtacticalSmokeActivationTicks.get();
        for (Entity smoke : snapshot.values()) {
            if (smoke == null || smoke.m_213877_() || smoke.f_19797_ < activation) {
                continue;
            }
            Vec3 center = smoke.m_20182_().m_82520_(0.0, 2.25, 0.0);
            if (segmentIntersectsSphere(start, targetPosition, center, radius)) {
                SMOKE_VISION_BLOCKS.incrementAndGet();
                return true;
            }
        }
        return false;
    }

    /**
     * Projects the sphere centre onto the segment, clamps the fraction t to 0..1, and compares the
     * squared distance from the nearest point to radius². Example: a segment from (0,0,0) to
     * (10,0,0) with a centre at (5,3,0) gives t = 50/100 = 0.5 and a nearest point of (5,0,0). The
     * distance² is 9, so the test is true for a radius of 4 and false for a radius of 2.
     */
    private static boolean segmentIntersectsSphere(Vec3 start, Vec3 end, Vec3 center, double radius) {
        Vec3 segment = end.m_82546_(start);
        double lengthSqr = segment.m_82556_();
        // A near-zero length would make the division for t unstable, so the segment is treated as
        // a single point.
        if (lengthSqr < 1.0e-8) {
            return start.m_82557_(center) <= radius * radius;
        }
        double t = center.m_82546_(start).m_82526_(segment) / lengthSqr;
        t = Math.max(0.0, Math.min(1.0, t));
        Vec3 closest = start.m_82549_(segment.m_82490_(t));
        return closest.m_82557_(center) <= radius * radius;
    }

    /**
     * Only increments the counter; deciding when a noise is skipped is left to the caller.
     */
    public static void recordDeafenedNoiseSkip() {
        DEAFENED_NOISE_SKIPS.incrementAndGet();
    }

    public static void tick(MinecraftServer server) {
        long now = server.m_129783_().m_46467_();
        // The prune runs only when now is a multiple of 40; for example, 80 runs and 81 returns at
        // once.
        if (now % 40L != 0L) {
            return;
        }
        synchronized (SMOKE_BY_LEVEL) {
            for (ServerLevel level : server.m_129785_()) {
                Map<UUID, Entity> smokes = SMOKE_BY_LEVEL.get(level);
                if (smokes == null) {
                    continue;
                }
                // Drops entries that are null, flagged by m_213877_, or whose current level is no
                // longer this level. Levels not returned by m_129785_ are not visited here.
                smokes.values().removeIf(entity -> entity == null
                        || entity.m_213877_()
                        || entity.m_9236_() != level);
                if (smokes.isEmpty()) {
                    SMOKE_BY_LEVEL.remove(level);
                }
            }
        }
    }

    public static void clear() {
        // Clears every level's tracked smoke and resets all seven counters.
        synchronized (SMOKE_BY_LEVEL) {
            SMOKE_BY_LEVEL.clear();
        }
        BLIND_APPLICATIONS.set(0L);
        DEAF_APPLICATIONS.set(0L);
        SMOKE_VISION_BLOCKS.set(0L);
        DEAFENED_NOISE_SKIPS.set(0L);
        FLASH_DETONATIONS.set(0L);
        SCREAM_INTERRUPTS.set(0L);
        RUNNER_FLANK_INTERRUPTS.set(0L);
    }

    public static DebugSnapshot debugSnapshot(ServerLevel level) {
        int tracked = 0;
        int active = 0;
        int activation = ApocalypseConfig.VALUES.lrtacticalSmokeActivationTicks.get();
        synchronized (SMOKE_BY_LEVEL) {
            Map<UUID, Entity> smokes = SMOKE_BY_LEVEL.get(level);
            if (smokes != null) {
                tracked = smokes.size();
                for (Entity smoke : smokes.values()) {
                    // Uses the same activity test as the vision checks, so active counts the
                    // clouds that can currently block sight, and tracked counts every stored
                    // entry.
                    if (smoke != null && !smoke.m_213877_() && smoke.f_19797_ >= activation) {
                        active++;
                    }
                }
            }
        }
        return new DebugSnapshot(enabled(), tracked, active,
                BLIND_APPLICATIONS.get(), DEAF_APPLICATIONS.get(), SMOKE_VISION_BLOCKS.get(),
                DEAFENED_NOISE_SKIPS.get(), FLASH_DETONATIONS.get(), SCREAM_INTERRUPTS.get(),
                RUNNER_FLANK_INTERRUPTS.get());
    }

    public record DebugSnapshot(boolean enabled,
                                int trackedSmoke,
                                int activeSmoke,
                                long blindApplications,
                                long deafApplications,
                                long smokeVisionBlocks,
                                long deafenedNoiseSkips,
                                long flashDetonations,
                                long screamInterrupts,
                                long runnerFlankInterrupts) {
        public String summary() {
            // Smoke is shown as active/tracked, for example smoke=1/3.
            return "enabled=" + enabled
                    + " smoke=" + activeSmoke + "/" + trackedSmoke
                    + " blind=" + blindApplications
                    + " deaf=" + deafApplications
                    + " smokeBlocks=" + smokeVisionBlocks
                    + " deafNoiseSkips=" + deafenedNoiseSkips
                    + " flash=" + flashDetonations
                    + " screamInterrupts=" + screamInterrupts
                    + " flankInterrupts=" + runnerFlankInterrupts;
        }
    }
}
