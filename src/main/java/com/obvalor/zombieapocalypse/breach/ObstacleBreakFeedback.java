/*
 * Turns each advance in an obstacle's crack stage into a sound and a burst of block particles, and
 * never changes the block itself. The two public entry points differ only in where the strength
 * comes from. onCrackStageAdvanced maps the obstacle's Category through normalizedStrength, and
 * onSiegeCrackStageAdvanced uses a fixed strength. Both hand off to emit, which derives volume,
 * pitch, particle count and spread from that strength and the stage.
 */
package com.obvalor.zombieapocalypse.breach;

import com.obvalor.zombieapocalypse.entity.AbstractInfected;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Cosmetic sound and particle feedback for obstacle crack stages. Nothing here modifies the block.
 */
public final class ObstacleBreakFeedback {
	private ObstacleBreakFeedback() {}

	public static void onCrackStageAdvanced(
		ServerLevel level,
		AbstractInfected infected,
		BlockPos pos,
		BlockState state,
		InfectedObstacleBreaker.Category category,
		int crackStage
	) {
		// Any null argument makes the call a silent no-op, so callers need no checks of their own.
		if (level == null || infected == null || pos == null || state == null || category == null) {
			return;
		}
		emit(level, infected, pos, state, normalizedStrength(category), crackStage);
	}

	public static void onSiegeCrackStageAdvanced(
		ServerLevel level,
		AbstractInfected infected,
		BlockPos pos,
		BlockState state,
		int crackStage
	) {
		if (level == null || infected == null || pos == null || state == null) {
			return;
		}
		// The fixed 0.62 sits between WOODEN_STRUCTURE (0.42) and LIGHT_MASONRY (0.72).
		emit(level, infected, pos, state, 0.62F, crackStage);
	}

	private static void emit(
		ServerLevel level,
		AbstractInfected infected,
		BlockPos pos,
		BlockState state,
		float strength,
		int crackStage
	) {
		SoundType soundType = state.getSoundType(level, pos, infected);
		// Volume runs from 0.24 to 0.46, and the pitch factor falls as strength rises. At 1.00 the
		// volume is 0.46 and the factor is 0.78. At 0.62 they are about 0.376 and 0.848. The
		// resulting pitch never drops below 0.52.
		float volume = 0.24F + strength * 0.22F;
		float pitch = Math.max(0.52F, soundType.m_56774_() * (0.96F - strength * 0.18F));
		level.m_5594_(null, pos, soundType.m_56778_(), SoundSource.HOSTILE, volume, pitch);

		// Count is 2 plus half the stage, capped at 6: stage 0 gives 2, stage 5 gives 4, stage 8
		// or more gives 6. A negative stage gives 2.
		int count = 2 + Math.min(4, Math.max(0, crackStage / 2));
		// Spread ranges from 0.18 to 0.26 and is used on all three axes.
		double spread = 0.18D + strength * 0.08D;
		level.m_8767_(
			new BlockParticleOption(ParticleTypes.f_123794_, state),
			pos.m_123341_() + 0.5D,
			pos.m_123342_() + 0.55D,
			pos.m_123343_() + 0.5D,
			count,
			spread,
			spread,
			spread,
			0.035D
		);
	}

	/**
	 * The switch has no default, so adding a Category constant fails to compile until it gets a
	 * strength here.
	 */
	private static float normalizedStrength(InfectedObstacleBreaker.Category category) {
		return switch (category) {
			case FRAGILE -> 0.05F;
			case WOODEN_ENTRY -> 0.20F;
			case WOODEN_BARRIER -> 0.28F;
			case SOFT_STRUCTURE -> 0.32F;
			case WOODEN_STRUCTURE -> 0.42F;
			case LIGHT_MASONRY -> 0.72F;
			case REINFORCED_MASONRY -> 1.00F;
		};
	}
}
