/*
 * Picks, throttles and emits sound cues for infected entities on the server. The public play
 * method first applies a per-entity, per-cue gap. It then builds volume and pitch from the
 * entity's type, plus variation from AudioVariationPolicy seeded by the entity's UUID, its counter
 * and the cue. In dense crowds, idle and chase cues pass through a per-sector cooldown instead.
 * Output is either one level-wide sound or per-player packets muffled by a block raycast. Both
 * cooldown maps are shared static state, each locked on itself, and pruneExpired and clearAll trim
 * or empty them.
 */
package com.obvalor.zombieapocalypse.sound;

import com.obvalor.zombieapocalypse.config.ApocalypseConfig;
import com.obvalor.zombieapocalypse.entity.AbstractInfected;
import com.obvalor.zombieapocalypse.entity.ArmoredInfectedEntity;
import com.obvalor.zombieapocalypse.entity.BruteEntity;
import com.obvalor.zombieapocalypse.entity.LurkerEntity;
import com.obvalor.zombieapocalypse.entity.RunnerEntity;
import com.obvalor.zombieapocalypse.entity.ScreamerEntity;
import com.obvalor.zombieapocalypse.network.ModNetwork;
import com.obvalor.zombieapocalypse.query.InfectedQueryCache;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.protocol.game.ClientboundSoundPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public final class InfectedSoundManager {
	/**
	 * Ordinals feed the emission seed, so reordering constants changes every variation. The Runner
	 * and Lurker/Screamer switches have no default, so a new constant must be added there.
	 */
	public enum Cue {
		IDLE,
		ALERT,
		CHASE,
		ATTACK,
		HURT,
		DEATH
	}

	/**
	 * Inner map goes from a packed sector key to the level counter at that sector's last bed
	 * sound; read and written only while holding this map's lock.
	 */
	private static final Map<ServerLevel, Map<Long, Long>> CLUSTER_COOLDOWNS = new WeakHashMap<>();
	/**
	 * Stores the entity counter value at each cue's last accepted emission.
	 */
	private static final Map<AbstractInfected, EnumMap<Cue, Integer>> CUE_COOLDOWNS = new WeakHashMap<>();

	private InfectedSoundManager() {}

	public static void clearAll() {
		synchronized (CLUSTER_COOLDOWNS) {
			CLUSTER_COOLDOWNS.clear();
		}
		synchronized (CUE_COOLDOWNS) {
			CUE_COOLDOWNS.clear();
		}
	}

	/**
	 * Keeps entries for eight cooldowns, and never less than 200. Example: cooldowns 40 and 60
	 * give 60 and a retention of 480; both at 10 give 80, raised to 200. Entries ahead of the
	 * counter are dropped too.
	 */
	public static void pruneExpired(ServerLevel level) {
		if (level == null) {
			return;
		}
		long now = level.m_46467_();
		int cooldown = Math.max(ApocalypseConfig.VALUES.infectedAmbientCrowdCooldownTicks.get(), ApocalypseConfig.VALUES.hordeSoundClusterCooldownTicks.get());
		long retention = Math.max(200L, Math.max(1, cooldown) * 8L);
		synchronized (CLUSTER_COOLDOWNS) {
			Map<Long, Long> map = CLUSTER_COOLDOWNS.get(level);
			if (map == null) {
				return;
			}
			map.entrySet().removeIf(entry -> entry.getValue() > now || now - entry.getValue() > retention);
			if (map.isEmpty()) {
				CLUSTER_COOLDOWNS.remove(level);
			}
		}
	}

	public static void play(AbstractInfected infected, Cue cue) {
		if (!ApocalypseConfig.VALUES.infectedSoundPolishEnabled.get()) return;
		if (!(infected.m_9236_() instanceof ServerLevel level)) return;
		// A rejected cue returns before the crowd check, so clustered cues still use up the
		// entity's cue gap.
		if (!acquireCue(infected, cue)) {
			return;
		}
		// The same entity, counter and cue always give the same seed, so volume and pitch
		// variation stay consistent with each other.
		long emissionSeed = infected.m_20148_().getLeastSignificantBits() ^ ((long)infected.f_19797_ << 19) ^ ((long)cue.ordinal() << 7);
		float baseVolume = AudioVariationPolicy.clampVolume(volume(infected, cue) * AudioVariationPolicy.emissionVolumeMultiplier(emissionSeed));
		float pitch = AudioVariationPolicy.clampPitch(pitch(infected, cue) + AudioVariationPolicy.stableVoiceOffset(infected.m_20148_().getMostSignificantBits()) + AudioVariationPolicy.emissionPitchJitter(emissionSeed));
		// In crowds, idle and chase cues collapse into one shared ambient bed per sector
		if ((cue == Cue.IDLE || cue == Cue.CHASE) && shouldCluster(level, infected)) {
			if (!acquireCluster(level, infected)) {
				return;
			}
			// The bed sound depends only on Screamer or not; the pitch is 0.62 for Brute and 0.76
			// otherwise, before jitter and clamping.
			SoundEvent bed = infected instanceof ScreamerEntity ? SoundEvents.f_12615_ : SoundEvents.f_12598_;
			float bedPitch = (infected instanceof BruteEntity ? 0.62F : 0.76F) + AudioVariationPolicy.emissionPitchJitter(emissionSeed);
			play(level, infected, bed, 0.82F * AudioVariationPolicy.emissionVolumeMultiplier(emissionSeed), AudioVariationPolicy.clampPitch(bedPitch));
			return;
		}
		play(level, infected, sound(infected, cue), baseVolume, pitch);
	}

	/**
	 * A gap of zero or less disables throttling. Example with gap 40: last at 100, a call at 130
	 * differs by 30 and is refused; one at 140 is accepted and stores 140.
	 */
	private static boolean acquireCue(AbstractInfected infected, Cue cue) {
		int gap = AudioVariationPolicy.minimumCueGapTicks(cue);
		if (gap <= 0) {
			return true;
		}
		synchronized (CUE_COOLDOWNS) {
			EnumMap<Cue, Integer> map = CUE_COOLDOWNS.computeIfAbsent(infected, ignored -> new EnumMap<>(Cue.class));
			// A missing cue reads as MIN_VALUE/4, far enough back to pass any gap without
			// overflowing the subtraction.
			int previous = map.getOrDefault(cue, Integer.MIN_VALUE / 4);
			int now = infected.f_19797_;
			// A stored value ahead of the counter means the counter went back, so the stale entry
			// is discarded.
			if (previous > now) {
				map.remove(cue);
				previous = Integer.MIN_VALUE / 4;
			}
			if (now - previous < gap) {
				return false;
			}
			map.put(cue, now);
			return true;
		}
	}

	/**
	 * Clusters once the acoustic density within the configured radius reaches the threshold;
	 * equality counts.
	 */
	private static boolean shouldCluster(ServerLevel level, AbstractInfected infected) {
		int threshold = ApocalypseConfig.VALUES.infectedAmbientCrowdThreshold.get();
		double radius = ApocalypseConfig.VALUES.hordeSoundClusterRadius.get();
		int count = InfectedQueryCache.acousticDensity(level, infected.m_20183_(), radius);
		return count >= threshold;
	}

	private static boolean acquireCluster(ServerLevel level, AbstractInfected infected) {
		// Sectors are at least 6 blocks wide and at least 8 tall. Example: radius 12.4 rounds to
		// 12, so x = -1 falls in sector -1 through floorDiv rather than sharing sector 0.
		int sector = Math.max(6, (int)Math.round(ApocalypseConfig.VALUES.hordeSoundClusterRadius.get()));
		int sx = Math.floorDiv(infected.m_20183_().m_123341_(), sector);
		int sy = Math.floorDiv(infected.m_20183_().m_123342_(), Math.max(8, sector));
		int sz = Math.floorDiv(infected.m_20183_().m_123343_(), sector);
		long key = BlockPos.m_121882_(sx, sy, sz);
		long now = level.m_46467_();
		int cooldown = Math.max(ApocalypseConfig.VALUES.infectedAmbientCrowdCooldownTicks.get(), ApocalypseConfig.VALUES.hordeSoundClusterCooldownTicks.get());
		synchronized (CLUSTER_COOLDOWNS) {
			Map<Long, Long> map = CLUSTER_COOLDOWNS.computeIfAbsent(level, ignored -> new HashMap<>());
			long previous = map.getOrDefault(key, Long.MIN_VALUE / 4L);
			if (previous > now) {
				map.remove(key);
				previous = Long.MIN_VALUE / 4L;
			}
			if (now - previous < cooldown) {
				return false;
			}
			map.put(key, now);
			// Past 1024 sectors, entries older than eight cooldowns are dropped. Example: cooldown
			// 60 sets the cutoff at now minus 480, with no 200 floor here.
			if (map.size() > 1024) {
				long cutoff = now - cooldown * 8L;
				Iterator<Map.Entry<Long, Long>> it = map.entrySet().iterator();
				while (it.hasNext()) {
					if (it.next().getValue() < cutoff) {
						it.remove();
					}
				}
			}
			return true;
		}
	}


	private static void play(ServerLevel level, AbstractInfected infected, SoundEvent sound, float volume, float pitch) {
		if (!ApocalypseConfig.VALUES.infectedSoundOcclusionEnabled.get()) {
			level.m_5594_(null, infected.m_20183_(), sound, SoundSource.HOSTILE, volume, pitch);
			return;
		}
		// Per-listener packets so players behind blocks hear a muffled, lower version
		double vanillaRange = 16.0D * Math.max(1.0F, volume);
		double rangeSqr = vanillaRange * vanillaRange;
		Vec3 source = infected.m_146892_();
		for (ServerPlayer player : level.m_6907_()) {
			if (!player.m_6084_() || player.m_20280_(infected) > rangeSqr) {
				continue;
			}
			float listenerVolume = volume;
			float listenerPitch = pitch;
			// Any block collider hit between the two points counts as blocked; fluids never block.
			boolean blocked = level.m_45547_(new ClipContext(player.m_146892_(), source, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player)).m_6662_() != HitResult.Type.MISS;
			if (blocked) {
				listenerVolume *= ApocalypseConfig.VALUES.infectedSoundOccludedVolumeMultiplier.get().floatValue();
				// Example: pitch 0.50 drops to 0.42 and is raised to the 0.45 floor.
				listenerPitch = Math.max(0.45F, listenerPitch - 0.08F);
			}
			// Each directed packet is counted before it is sent.
			ModNetwork.recordDirectedSoundPacket();
			player.f_8906_.m_9829_(new ClientboundSoundPacket(BuiltInRegistries.f_256894_.m_263177_(sound), SoundSource.HOSTILE, infected.m_20185_(), infected.m_20186_(), infected.m_20189_(), listenerVolume, listenerPitch, level.f_46441_.m_188505_()));
		}
	}

	/**
	 * Type checks run in order, so an entity matching several classes takes the first branch;
	 * unmatched types use the final switch.
	 */
	private static SoundEvent sound(AbstractInfected infected, Cue cue) {
		if (infected instanceof RunnerEntity) {
			return switch (cue) {
				case HURT, ATTACK -> SoundEvents.f_12046_;
				case DEATH -> SoundEvents.f_12045_;
				case CHASE, ALERT, IDLE -> SoundEvents.f_12043_;
			};
		}
		if (infected instanceof LurkerEntity || infected instanceof ScreamerEntity) {
			return switch (cue) {
				case HURT, ATTACK -> SoundEvents.f_12646_;
				case DEATH -> SoundEvents.f_12645_;
				case CHASE, ALERT, IDLE -> SoundEvents.f_12615_;
			};
		}
		if (infected instanceof ArmoredInfectedEntity) {
			return switch (cue) {
				case ATTACK -> SoundEvents.f_12599_;
				case HURT -> SoundEvents.f_12608_;
				case DEATH -> SoundEvents.f_12603_;
				default -> SoundEvents.f_12598_;
			};
		}
		if (infected instanceof BruteEntity) {
			return switch (cue) {
				case ATTACK -> SoundEvents.f_12599_;
				case HURT -> SoundEvents.f_12046_;
				case DEATH -> SoundEvents.f_12045_;
				default -> SoundEvents.f_12043_;
			};
		}
		return switch (cue) {
			case HURT, ATTACK -> SoundEvents.f_12608_;
			case DEATH -> SoundEvents.f_12603_;
			default -> SoundEvents.f_12598_;
		};
	}

	/**
	 * The type multipliers are separate ifs and stack. Example: a Brute ALERT gives 0.92 × 1.22 =
	 * 1.1224, clamped later in play.
	 */
	private static float volume(AbstractInfected infected, Cue cue) {
		float base = switch (cue) {
			case HURT -> 0.88F;
			case DEATH -> 0.95F;
			case ATTACK -> 0.76F;
			case ALERT -> 0.92F;
			case CHASE -> 0.78F;
			default -> 0.70F;
		};
		if (infected instanceof ScreamerEntity) base *= 1.15F;
		if (infected instanceof BruteEntity) base *= 1.22F;
		if (infected instanceof ArmoredInfectedEntity) base *= 1.10F;
		return base;
	}

	/**
	 * The first matching type sets the base. Example: a Runner ALERT gives 1.16 + 0.07 = 1.23,
	 * before voice offset, jitter and clamping.
	 */
	private static float pitch(AbstractInfected infected, Cue cue) {
		float base;
		if (infected instanceof RunnerEntity) base = 1.16F;
		else if (infected instanceof ScreamerEntity) base = 1.36F;
		else if (infected instanceof LurkerEntity) base = 0.82F;
		else if (infected instanceof BruteEntity) base = 0.58F;
		else if (infected instanceof ArmoredInfectedEntity) base = 0.70F;
		else base = 0.92F;
		if (cue == Cue.ALERT) base += 0.07F;
		if (cue == Cue.DEATH) base -= 0.05F;
		return base;
	}
}
