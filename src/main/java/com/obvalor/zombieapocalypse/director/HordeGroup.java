/*
 * Keeps the mutable state of one horde: its id, dimension, member UUIDs, target, expiry, and the
 * times of the last retarget and detailed update. Membership changes maintain a leader. The first
 * added member becomes leader, removing the leader clears it, and chooseLeaderIfMissing refills it
 * from the set. Expiry only moves forward through extend.
 */
package com.obvalor.zombieapocalypse.director;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

public final class HordeGroup {
	private final UUID id;
	private final ResourceKey<Level> dimension;
	private final Set<UUID> members = new HashSet<>();
	private BlockPos target;
	private long expiresAt;
	private long lastRetargetAt;
	private UUID leaderId;
	private long lastDetailedUpdateAt;

	public HordeGroup(UUID id, ResourceKey<Level> dimension, BlockPos target, long expiresAt) {
		this.id = id;
		this.dimension = dimension;
		// The target is always stored through m_7949_, here and in updateTarget.
		this.target = target.m_7949_();
		this.expiresAt = expiresAt;
	}

	public UUID id() {
		return id;
	}

	public ResourceKey<Level> dimension() {
		return dimension;
	}

	/**
	 * Returns the live set; edits made through it skip the leader handling in add and remove,
	 * which chooseLeaderIfMissing later covers.
	 */
	public Set<UUID> members() {
		return members;
	}

	public BlockPos target() {
		return target;
	}

	public long expiresAt() {
		return expiresAt;
	}

	public long lastRetargetAt() {
		return lastRetargetAt;
	}

	@Nullable
	public UUID leaderId() {
		return leaderId;
	}

	public long lastDetailedUpdateAt() {
		return lastDetailedUpdateAt;
	}

	public void add(UUID member) {
		members.add(member);
		if (leaderId == null) {
			leaderId = member;
		}
	}

	public void remove(UUID member) {
		members.remove(member);
		// Removing the leader clears it without choosing a replacement; call chooseLeaderIfMissing
		// afterwards.
		if (member.equals(leaderId)) {
			leaderId = null;
		}
	}

	public void chooseLeaderIfMissing() {
		if (leaderId == null || !members.contains(leaderId)) {
			// HashSet iteration order decides the new leader, not insertion order; the leader is
			// null if the set is empty.
			leaderId = members.stream().findFirst().orElse(null);
		}
	}

	public void updateTarget(BlockPos value) {
		this.target = value.m_7949_();
	}

	public void extend(long value) {
		// Taking the max keeps expiry from moving earlier: extend(100) with expiresAt 200 leaves
		// 200.
		this.expiresAt = Math.max(this.expiresAt, value);
	}

	public void markRetarget(long now) {
		this.lastRetargetAt = now;
	}

	public void markDetailedUpdate(long now) {
		this.lastDetailedUpdateAt = now;
	}
}
