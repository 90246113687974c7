/*
 * Clears the cooperative horde role on every member, then hands out new roles only when the plan
 * is active and the config enables them. Roles go to living, non-retreating members in a sorted
 * order. The choice depends on entity class, with config caps on breachers and vanguards, and
 * runners and lurkers alternate between the two flanks. Members that the filter skips keep the
 * null role from the first pass.
 */
package com.obvalor.zombieapocalypse.director;

import com.obvalor.zombieapocalypse.config.ApocalypseConfig;
import com.obvalor.zombieapocalypse.entity.AbstractInfected;
import com.obvalor.zombieapocalypse.entity.ArmoredInfectedEntity;
import com.obvalor.zombieapocalypse.entity.BruteEntity;
import com.obvalor.zombieapocalypse.entity.LurkerEntity;
import com.obvalor.zombieapocalypse.entity.RunnerEntity;
import com.obvalor.zombieapocalypse.entity.ScreamerEntity;
import com.obvalor.zombieapocalypse.entity.TrackerEntity;
import com.obvalor.zombieapocalypse.siege.SiegeState;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.minecraft.world.entity.Entity;

/** Assigns transient cooperation roles to horde members. */
public final class HordeCooperation {
	private HordeCooperation() {
	}

	/** Clears every member's role, then assigns class-aware roles to living, non-retreating members of an active plan. */
	public static void assignTransientRoles(List<AbstractInfected> members, HordeCooperationPlan plan) {
		if (members == null) {
			return;
		}
		// Roles are cleared before the plan check, so an inactive plan or disabled config leaves
		// every member with no role rather than a stale one.
		for (AbstractInfected member : members) {
			if (member != null) {
				member.setCooperativeHordeRole(null);
			}
		}
		if (plan == null || !plan.active() || !ApocalypseConfig.VALUES.cooperativeSiegeRolesEnabled.get()) {
			return;
		}
		List<AbstractInfected> ordered = new ArrayList<>();
		for (AbstractInfected member : members) {
			// Members failing m_6084_ or already retreating are left out and stay role-less.
			if (member != null && member.m_6084_() && !member.isHordeRetreating()) {
				ordered.add(member);
			}
		}
		// Sorting by m_20148_ means the capped roles and the flank sides are handed out in that
		// key's order, not in the order of the incoming list.
		ordered.sort(Comparator.comparing(Entity::m_20148_));
		int breachers = 0;
		int vanguards = 0;
		int left = 0;
		int right = 0;
		int maxBreachers = ApocalypseConfig.VALUES.siegeMaxBreachers.get();
		int maxVanguards = ApocalypseConfig.VALUES.siegeMaxVanguards.get();
		for (AbstractInfected infected : ordered) {
			HordeRole role;
			// A brute becomes a breacher only once the state reaches INVESTIGATING_BLOCKAGE and
			// the breacher cap has room; otherwise it falls through and may take a vanguard slot.
			// With a cap of 2, a third brute becomes VANGUARD if vanguard slots remain, else CORE.
			if (infected instanceof BruteEntity && plan.state().atLeast(SiegeState.INVESTIGATING_BLOCKAGE) && breachers < maxBreachers) {
				role = HordeRole.BREACHER;
				breachers++;
			} else if (infected instanceof ScreamerEntity) {
				role = HordeRole.SUPPORT;
			} else if (infected instanceof TrackerEntity) {
				role = HordeRole.SCOUT;
			} else if ((infected instanceof ArmoredInfectedEntity || infected instanceof BruteEntity) && vanguards < maxVanguards) {
				role = HordeRole.VANGUARD;
				vanguards++;
			} else if (infected instanceof RunnerEntity || infected instanceof LurkerEntity) {
				// Ties go left, so flankers alternate: left=0,right=0 gives left; then
				// left=1,right=0 gives right.
				if (left <= right) {
					role = HordeRole.FLANK_LEFT;
					left++;
				} else {
					role = HordeRole.FLANK_RIGHT;
					right++;
				}
			} else {
				role = HordeRole.CORE;
			}
			infected.setCooperativeHordeRole(role);
		}
	}
}
