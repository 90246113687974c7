/*
 * Drives per-player horde ambience and screamer echoes as sounds sent to a single player only. On
 * a fixed tick cadence, each living, non-harmless player is rated into one of four pressure levels
 * from the infected around them and whether the director reports them at an active siege. A cue
 * plays when the level changes, or again once that player's cooldown has elapsed. The level and
 * the next ambient time are kept per UUID in static maps, and screamer responses keep their own
 * per-listener cooldown. Both paths end in the shared play routine, and forget or clearAll drop
 * the stored state.
 */
package com.obvalor.zombieapocalypse.sound;

import com.obvalor.zombieapocalypse.config.ApocalypseConfig;
import com.obvalor.zombieapocalypse.core.ModSounds;
import com.obvalor.zombieapocalypse.core.PlayerApocalypseRules;
import com.obvalor.zombieapocalypse.director.ZombieDirector;
import com.obvalor.zombieapocalypse.entity.AbstractInfected;
import com.obvalor.zombieapocalypse.entity.ScreamerEntity;
import com.obvalor.zombieapocalypse.network.ModNetwork;
import com.obvalor.zombieapocalypse.performance.AdaptiveSubsystemPolicy;
import com.obvalor.zombieapocalypse.performance.PerformanceGovernor;
import com.obvalor.zombieapocalypse.query.InfectedQueryCache;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.protocol.game.ClientboundSoundPacket;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public final class HordeAtmosphereManager {
    /**
     * Levels run from weakest to strongest, but SIEGE depends only on the director and not on the
     * infected counts.
     */
    private enum Pressure { CALM, DISTANT, PRESSURE, SIEGE }

    /**
     * nextAmbientAt is the game tick from which a repeat ambient cue may play; 0 lets it play on
     * the next evaluation.
     */
    private record PlayerState(Pressure pressure, long nextAmbientAt) {
    }

    /**
     * Keyed by player UUID. A player with no entry is read as CALM with no cooldown.
     */
    private static final Map<UUID, PlayerState> PLAYER_STATE = new HashMap<>();
    /**
     * Game tick per listener UUID before which screamer responses are skipped.
     */
    private static final Map<UUID, Long> NEXT_SCREAMER_RESPONSE = new HashMap<>();

    private HordeAtmosphereManager() {
    }

    /**
     * Does nothing except on ticks that fall on the configured interval. Per-player throttling
     * then stacks on top of that.
     */
    public static void tick(MinecraftServer server) {
        if (server == null) return;
        if (!ApocalypseConfig.VALUES.hordeAtmosphereEnabled.get()) {
            // Emptying both maps while disabled means that, once re-enabled, every player starts
            // from CALM with no cooldowns pending.
            if (!PLAYER_STATE.isEmpty() || !NEXT_SCREAMER_RESPONSE.isEmpty()) clearAll();
            return;
        }
        long now = server.m_129783_().m_46467_();
        // The interval never drops below 10 ticks; a configured 4 becomes 10, so work happens at
        // ticks 0, 10, 20 and so on.
        int baseInterval = Math.max(10, ApocalypseConfig.VALUES.hordeAtmosphereTickIntervalTicks.get());
        if (now % baseInterval != 0L) return;
        ZombieDirector director = ZombieDirector.get(server);
        for (ServerPlayer player : server.m_6846_().m_11314_()) {
            // Dropping a dead or harmless player's state means their next evaluation starts from
            // CALM and plays a transition cue.
            if (!player.m_6084_() || PlayerApocalypseRules.isHarmless(player)) {
                forget(player);
                continue;
            }
            // The player interval is a multiple of the base, so it lands on ticks that already
            // passed the check above. A multiplier of 3 with base 10 gives evaluations every 30
            // ticks.
            int interval = baseInterval * PerformanceGovernor.cadenceMultiplier(player.m_284548_(), AdaptiveSubsystemPolicy.Domain.OBSERVATION);
            if (now % interval != 0L) continue;
            evaluatePlayer(director, player, now);
        }
    }

    private static void evaluatePlayer(ZombieDirector director, ServerPlayer player, long now) {
        ServerLevel level = player.m_284548_();
        double radius = ApocalypseConfig.VALUES.hordeAtmosphereRadius.get();
        // Capped at the outer radius so the close count is always a subset of the total.
        double pressureRadius = Math.min(radius, ApocalypseConfig.VALUES.hordeAtmospherePressureRadius.get());
        // The query box is flattened vertically to half the radius, at most 24 blocks. A radius of
        // 64 gives ±24 and a radius of 32 gives ±16.
        AABB bounds = player.m_20191_().m_82377_(radius, Math.min(24.0D, radius * 0.5D), radius);
        List<AbstractInfected> nearby = InfectedQueryCache.alive(level, bounds);
        int total = 0; int close = 0;
        double pressureRadiusSqr = pressureRadius * pressureRadius;
        double px = 0.0D, py = 0.0D, pz = 0.0D;
        for (AbstractInfected infected : nearby) {
            double distanceSqr = infected.m_20280_(player);
            // The box corners reach past the radius, so this keeps only infected inside the
            // sphere.
            if (distanceSqr > radius * radius) continue;
            // Positions are summed to find the horde centroid that anchors the sound.
            total++; px += infected.m_20185_(); py += infected.m_20186_(); pz += infected.m_20189_();
            if (distanceSqr <= pressureRadiusSqr) close++;
        }
        Pressure pressure;
        // Checked from strongest to weakest, so a siege wins even when counts would also qualify
        // for a lower level.
        if (director.isPlayerAtActiveSiege(player)) pressure = Pressure.SIEGE;
        else if (close >= ApocalypseConfig.VALUES.hordePressureMinimumInfected.get()) pressure = Pressure.PRESSURE;
        else if (total >= ApocalypseConfig.VALUES.hordeApproachMinimumInfected.get()) pressure = Pressure.DISTANT;
        else pressure = Pressure.CALM;
        PlayerState previous = PLAYER_STATE.get(player.m_20148_());
        // A player with no stored state counts as CALM, so their first non-CALM rating is treated
        // as a transition.
        Pressure oldPressure = previous == null ? Pressure.CALM : previous.pressure();
        boolean transition = pressure != oldPressure;
        long nextAt = previous == null ? 0L : previous.nextAmbientAt();
        // CALM plays nothing and resets the cooldown to 0, so the next rise plays its transition
        // cue straight away.
        if (pressure == Pressure.CALM) { PLAYER_STATE.put(player.m_20148_(), new PlayerState(pressure, 0L)); return; }
        // Sound originates from the centroid of the nearby horde, or the player if none are counted
        BlockPos anchor = total > 0 ? BlockPos.m_274561_(px / total, py / total, pz / total) : player.m_20183_();
        // Any change plays the stronger cue for the new level, including a drop such as SIEGE to
        // PRESSURE, and restarts the cooldown. Seconds become ticks at 20 per second, so 30 s
        // gives now + 600.
        if (transition) {
            if (pressure == Pressure.SIEGE) { play(level, player, anchor, ModSounds.SIEGE_BEGIN.get(), 1.05F, 0.82F); nextAt = now + ApocalypseConfig.VALUES.siegeAtmosphereCooldownSeconds.get() * 20L; }
            else if (pressure == Pressure.PRESSURE) { play(level, player, anchor, ModSounds.HORDE_PRESSURE.get(), 0.92F, 0.82F); nextAt = now + ApocalypseConfig.VALUES.hordeAtmosphereCooldownSeconds.get() * 20L; }
            else if (pressure == Pressure.DISTANT) { play(level, player, anchor, ModSounds.HORDE_DISTANT.get(), 0.72F, 0.72F); nextAt = now + ApocalypseConfig.VALUES.hordeAtmosphereCooldownSeconds.get() * 20L; }
        } else if (now >= nextAt) {
            // With no change, a quieter repeat cue plays once the cooldown has passed.
            if (pressure == Pressure.SIEGE) { play(level, player, anchor, ModSounds.SIEGE_PRESSURE.get(), 0.82F, 0.76F); nextAt = now + ApocalypseConfig.VALUES.siegeAtmosphereCooldownSeconds.get() * 20L; }
            else if (pressure == Pressure.PRESSURE) { play(level, player, anchor, ModSounds.HORDE_PRESSURE.get(), 0.78F, 0.80F); nextAt = now + ApocalypseConfig.VALUES.hordeAtmosphereCooldownSeconds.get() * 20L; }
            else { play(level, player, anchor, ModSounds.HORDE_DISTANT.get(), 0.58F, 0.70F); nextAt = now + ApocalypseConfig.VALUES.hordeAtmosphereCooldownSeconds.get() * 20L; }
        }
        // The new level is stored even when no sound played, keeping the earlier nextAt.
        PLAYER_STATE.put(player.m_20148_(), new PlayerState(pressure, nextAt));
    }

    /**
     * Called for a listener who heard a screamer. It makes infected away from the screamer answer
     * from their average position.
     */
    public static void onScreamerScream(ServerLevel level, ScreamerEntity source, ServerPlayer listener) {
        if (level == null || source == null || listener == null || !ApocalypseConfig.VALUES.hordeAtmosphereEnabled.get() || !ApocalypseConfig.VALUES.screamerAtmosphereResponseEnabled.get()) return;
        // The cooldown is converted from seconds to ticks at 20 per second.
        long now = level.m_46467_(); long cooldown = ApocalypseConfig.VALUES.screamerAtmosphereResponseCooldownSeconds.get() * 20L;
        long readyAt = NEXT_SCREAMER_RESPONSE.getOrDefault(listener.m_20148_(), 0L);
        // A ready time further ahead than one full cooldown is stale (e.g. game time moved back)
        if (readyAt > now + cooldown) { NEXT_SCREAMER_RESPONSE.remove(listener.m_20148_()); readyAt = 0L; }
        // A listener is still on cooldown until now reaches readyAt.
        if (now < readyAt) return;
        double radius = ApocalypseConfig.VALUES.screamerAtmosphereResponseRadius.get();
        AABB bounds = source.m_20191_().m_82377_(radius, Math.min(20.0D, radius * 0.45D), radius);
        // Candidates are kept between 10 blocks (squared distance 100) and the radius from the
        // screamer, excluding the screamer itself.
        List<AbstractInfected> candidates = InfectedQueryCache.alive(level, bounds).stream().filter(candidate -> candidate != source && candidate.m_20280_(source) >= 100.0D && candidate.m_20280_(source) <= radius * radius).toList();
        if (candidates.isEmpty()) return;
        // Only the first eight candidates are averaged. With three candidates, the anchor is the
        // mean of those three positions.
        double x=0,y=0,z=0; int sample=Math.min(8,candidates.size());
        for (int i=0;i<sample;i++) { AbstractInfected infected=candidates.get(i); x+=infected.m_20185_(); y+=infected.m_20186_(); z+=infected.m_20189_(); }
        BlockPos anchor=BlockPos.m_274561_(x/sample,y/sample,z/sample);
        play(level, listener, anchor, ModSounds.SCREAMER_RESPONSE.get(), 0.88F, 0.88F);
        // The cooldown starts only after a sound is sent, so a scream with no candidates does not
        // use it up.
        NEXT_SCREAMER_RESPONSE.put(listener.m_20148_(), now + cooldown);
    }

    // Sends the sound only to the listener, muffled when terrain blocks the line of sight to the anchor
    private static void play(ServerLevel level,ServerPlayer listener,BlockPos anchor,SoundEvent sound,float volume,float pitch){if(!level.m_46805_(anchor))return;Vec3 from=listener.m_146892_();Vec3 to=Vec3.m_82512_(anchor);boolean blocked=level.m_45547_(new ClipContext(from,to,ClipContext.Block.COLLIDER,ClipContext.Fluid.NONE,listener)).m_6662_()!=HitResult.Type.MISS;if(blocked){volume*=ApocalypseConfig.VALUES.infectedSoundOccludedVolumeMultiplier.get().floatValue();pitch=Math.max(.45F,pitch-.05F);}long mixSeed=listener.m_20148_().getLeastSignificantBits()^anchor.m_121878_()^level.m_46467_()/20L;volume=AudioVariationPolicy.clampVolume(volume*AudioVariationPolicy.emissionVolumeMultiplier(mixSeed));pitch=AudioVariationPolicy.clampPitch(pitch+AudioVariationPolicy.emissionPitchJitter(mixSeed));ModNetwork.recordDirectedSoundPacket();listener.f_8906_.m_9829_(new ClientboundSoundPacket(BuiltInRegistries.f_256894_.m_263177_(sound),SoundSource.HOSTILE,anchor.m_123341_()+.5,anchor.m_123342_()+.5,anchor.m_123343_()+.5,volume,pitch,level.f_46441_.m_188505_()));}

    /**
     * Drops both kinds of state for one player; a null player is ignored.
     */
    public static void forget(ServerPlayer player) { if (player == null) return; PLAYER_STATE.remove(player.m_20148_()); NEXT_SCREAMER_RESPONSE.remove(player.m_20148_()); }
    /**
     * Empties both maps for every player.
     */
    public static void clearAll() { PLAYER_STATE.clear(); NEXT_SCREAMER_RESPONSE.clear(); }
}
