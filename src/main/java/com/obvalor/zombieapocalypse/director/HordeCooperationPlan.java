/*
 * Holds a siege state, an objective, an optional blockage and pressure points in an immutable plan
 * built from an optional siege snapshot. from() decides whether the plan is active. anchor() and
 * pressureAnchor() pick the positions members head for, and intensity() maps the state onto a
 * fixed scale. pressureAnchor hashes a member's UUID into a unit value, so a member keeps the same
 * point while the point list and the configured share stay the same.
 */
package com.obvalor.zombieapocalypse.director;

import com.obvalor.zombieapocalypse.config.ApocalypseConfig;
import com.obvalor.zombieapocalypse.siege.SiegeSnapshot;
import com.obvalor.zombieapocalypse.siege.SiegeState;

import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;

import org.jetbrains.annotations.Nullable;

/** Cooperation context derived from an optional siege snapshot. */
public record HordeCooperationPlan(
		SiegeState state,
		BlockPos objective,
		@Nullable BlockPos blockage,
		List<BlockPos> pressurePoints,
		boolean active) {
	public HordeCooperationPlan {
		// A null list becomes empty; otherwise List.copyOf makes an unmodifiable copy, so later
		// edits to the caller's list don't reach the plan, and null elements are rejected.
		pressurePoints = pressurePoints == null ? List.of() : List.copyOf(pressurePoints);
	}

	public static HordeCooperationPlan from(@Nullable SiegeSnapshot snapshot, BlockPos objective, boolean enabled) {
		return from(snapshot, objective, List.of(), enabled);
	}

	public static HordeCooperationPlan from(@Nullable SiegeSnapshot snapshot, BlockPos objective, List<BlockPos> pressurePoints, boolean enabled) {
		SiegeState state = snapshot == null ? SiegeState.NORMAL_PATHING : snapshot.state();
		BlockPos blockage = snapshot == null ? null : snapshot.blockage();
		// The snapshot's target overrides the passed objective; the passed one is used when there
		// is no snapshot or its target is null.
		BlockPos resolvedObjective = snapshot != null && snapshot.target() != null ? snapshot.target() : objective;
		// Being active needs all three: the enabled flag, a state at least REPATHING, and a
		// non-null objective.
		boolean active = enabled && state.atLeast(SiegeState.REPATHING) && resolvedObjective != null;
		return new HordeCooperationPlan(state, resolvedObjective, blockage, pressurePoints, active);
	}

	/** Primary investigation anchor: first pressure point, else the blockage, else the objective. */
	public BlockPos anchor() {
		return pressurePoints.isEmpty() ? blockage == null ? objective : blockage : pressurePoints.get(0);
	}

	/**
	 * Chooses a stable pressure point per member. A configured share of members goes to
	 * the primary point, raised for breachers and vanguards; the rest spread over the
	 * alternative points.
	 */
	public BlockPos pressureAnchor(UUID memberId, HordeRole role) {
		if (pressurePoints.isEmpty()) {
			return blockage == null ? objective : blockage;
		}
		// A null id can't be hashed, so it goes to the primary point.
		if (pressurePoints.size() == 1 || memberId == null) {
			return pressurePoints.get(0);
		}
		double configured = ApocalypseConfig.VALUES.siegeWeakPointPrimaryShare.get();
		// Breachers and vanguards get 0.14 more, capped at 0.92: a configured 0.6 gives 0.74, and
		// a configured 0.85 gives 0.92.
		double primaryShare = role == HordeRole.BREACHER || role == HordeRole.VANGUARD
				? Math.min(0.92, configured + 0.14) : configured;
		// A share of effectively 1 sends everyone to the primary point and keeps the divisor below
		// away from zero.
		if (primaryShare >= 0.999999) {
			return pressurePoints.get(0);
		}
		double unit = stableUnit(memberId);
		if (unit < primaryShare) {
			return pressurePoints.get(0);
		}
		int alternatives = pressurePoints.size() - 1;
		// Rescales the part of the unit above primaryShare into one bucket per alternative,
		// clamped to the last one. With share 0.6 and two alternatives, unit 0.85 gives
		// floor(0.25/0.4*2)=1, so index 2; unit 0.7 gives 0, so index 1.
		int index = 1 + Math.min(alternatives - 1,
				(int) Math.floor((unit - primaryShare) / Math.max(1.0e-9, 1.0 - primaryShare) * alternatives));
		return pressurePoints.get(index);
	}

	public double intensity() {
		return switch (state) {
			case NORMAL_PATHING -> 0.0;
			case REPATHING -> 0.55;
			case INVESTIGATING_BLOCKAGE -> 0.82;
			case SIEGE -> 1.0;
		};
	}

	/** Maps a UUID to a stable value in [0, 1). */
	private static double stableUnit(UUID id) {
		// Folds both UUID halves together, mixes the bits with shift-xor-multiply steps, then
		// masks off the sign bit so the numerator is non-negative before it is scaled by
		// Long.MAX_VALUE.
		long value = id.getMostSignificantBits() ^ Long.rotateLeft(id.getLeastSignificantBits(), 23);
		value ^= value >>> 33;
		value *= 0xff51afd7ed558ccdL;
		value ^= value >>> 33;
		return (value & Long.MAX_VALUE) / (double) Long.MAX_VALUE;
	}

	@Nullable
	public BlockPos blockage() {
		return blockage;
	}
}
