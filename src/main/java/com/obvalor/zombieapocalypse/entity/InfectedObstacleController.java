/*
 * Drives one infected mob's progress in breaking a single block that stands between it and its
 * target, then destroys that block once enough work has built up. The owner calls tick on each of
 * its ticks. The controller keeps the tracked block position, that block's state id, the
 * accumulated work and the last crack stage shown. It resets all four through clear whenever the
 * mob stops qualifying, the obstruction moves or the block's state changes. On fortified blocks,
 * FortificationManager absorbs work before any of it reaches the block itself.
 */
package com.obvalor.zombieapocalypse.entity;

import com.obvalor.zombieapocalypse.breach.InfectedObstacleBreaker;
import com.obvalor.zombieapocalypse.breach.ObstacleBreakFeedback;
import com.obvalor.zombieapocalypse.config.ApocalypseConfig;
import com.obvalor.zombieapocalypse.fortification.FortificationManager;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.block.Block;

import org.jetbrains.annotations.Nullable;

final class InfectedObstacleController {
   @Nullable
   private BlockPos obstacleBreakPos;
   /**
    * -1 marks that no block is tracked; it is also the value clear and a finished break restore.
    */
   private int obstacleBreakStateId = -1;
   private double obstacleBreakWork;
   private int obstacleBreakLastCrackStage = -1;

   void tick(AbstractInfected owner, @Nullable LivingEntity target) {
      if (!(owner.m_9236_() instanceof ServerLevel level)) return;

      InfectedObstacleBreaker.Profile profile = InfectedObstacleBreaker.profile(owner);
      if (!ApocalypseConfig.VALUES.infectedObstacleBreakingEnabled.get()
         || profile == InfectedObstacleBreaker.Profile.NONE
         || target == null
         || !target.m_6084_()
         || owner.isBallisticallyStaggered()) {
         this.clear(owner, level);
         return;
      }

      if (owner instanceof BruteEntity brute && brute.isBruteActionAnimating()) {
         this.clear(owner, level);
         return;
      }

      if (owner instanceof ScreamerEntity screamer && screamer.isScreamAnimating()) {
         this.clear(owner, level);
         return;
      }

      int sampleTicks = Math.max(1, ApocalypseConfig.VALUES.infectedObstacleBreakSampleTicks.get());
      // The body runs once per sampleTicks ticks, offset by owner.m_19879_() so different mobs can
      // sample on different ticks; e.g. sampleTicks 4, f_19797_ 10, m_19879_ 2 gives 12 mod 4 = 0,
      // so it proceeds.
      if (Math.floorMod(owner.f_19797_ + owner.m_19879_(), sampleTicks) != 0) return;

      if (owner.m_142582_(target)) {
         this.clear(owner, level);
         return;
      }

      BlockPos candidate = InfectedObstacleBreaker.firstLocalObstruction(level, owner, target);
      if (candidate == null) {
         this.clear(owner, level);
         return;
      }

      InfectedObstacleBreaker.Check check = InfectedObstacleBreaker.evaluate(level, owner, candidate, profile, false);
      if (!check.allowed()) {
         this.clear(owner, level);
         return;
      }

      int stateId = Block.m_49956_(level.m_8055_(candidate));
      // A different position or a changed state id at the same position discards earlier progress,
      // so work never carries over to another block.
      if (this.obstacleBreakPos == null || !this.obstacleBreakPos.equals(candidate) || this.obstacleBreakStateId != stateId) {
         this.clear(owner, level);
         this.obstacleBreakPos = candidate.m_7949_();
         this.obstacleBreakStateId = stateId;
         this.obstacleBreakWork = 0.0;
         this.obstacleBreakLastCrackStage = -1;
      }

      // The result is scaled by sampleTicks because the body runs only once per sample, which
      // keeps the per-tick rate of the profile.
      double work = profile.workPerTick * sampleTicks;
      FortificationManager.Snapshot fortification = FortificationManager.snapshot(level, candidate);
      if (fortification.fortified()) {
         // Fortification takes the work first and only remainingWork reaches the block; while it
         // absorbs everything, the block's own work is zeroed and its crack display is sent -1.
         FortificationManager.DamageResult structuralDamage = FortificationManager.damage(level, candidate, work);
         work = structuralDamage.remainingWork();
         level.m_6801_(owner.m_19879_(), candidate, -1);
         if (work <= 1.0E-6) {
            this.obstacleBreakWork = 0.0;
            // The arm swings only on even values of f_19797_ / sampleTicks, so it swings on
            // alternate samples.
            if (((owner.f_19797_ / sampleTicks) & 1) == 0) {
               owner.m_21011_(InteractionHand.MAIN_HAND, true);
            }
            return;
         }
      }
      this.obstacleBreakWork += work;
      if (((owner.f_19797_ / sampleTicks) & 1) == 0) {
         owner.m_21011_(InteractionHand.MAIN_HAND, true);
      }

      // Maps progress to stage 0–9, with required work floored at 1 to avoid dividing by zero;
      // e.g. 30 of 80 gives floor(3.75) = 3.
      int crackStage = Math.min(9, Math.max(0, (int)Math.floor(this.obstacleBreakWork / Math.max(1.0, check.requiredWork()) * 10.0)));
      level.m_6801_(owner.m_19879_(), candidate, crackStage);

      // Feedback fires once per stage increase, not on every sample.
      if (crackStage > this.obstacleBreakLastCrackStage) {
         ObstacleBreakFeedback.onCrackStageAdvanced(level, owner, candidate, level.m_8055_(candidate), check.category(), crackStage);
         this.obstacleBreakLastCrackStage = crackStage;
      }
      // The 1.0E-6 tolerance lets accumulated floating-point work count as complete when it lands
      // just short of requiredWork.
      if (this.obstacleBreakWork + 1.0E-6 < check.requiredWork()) return;

      // Rechecks with the final flag set and compares the state id again, so a block that changed
      // during the work is not destroyed.
      InfectedObstacleBreaker.Check finalCheck = InfectedObstacleBreaker.evaluate(level, owner, candidate, profile, true);
      if (!finalCheck.allowed() || Block.m_49956_(level.m_8055_(candidate)) != this.obstacleBreakStateId) {
         this.clear(owner, level);
         return;
      }

      level.m_6801_(owner.m_19879_(), candidate, -1);
      boolean drops = ApocalypseConfig.VALUES.infectedObstacleBreakingDropsBlocks.get();
      boolean destroyed = level.m_7740_(candidate, drops, owner, 512);
      // The fortification record is dropped only when m_7740_ reports the block destroyed.
      if (destroyed) FortificationManager.remove(level, candidate);
      this.obstacleBreakPos = null;
      this.obstacleBreakStateId = -1;
      this.obstacleBreakWork = 0.0;
      this.obstacleBreakLastCrackStage = -1;
   }

   void clear(AbstractInfected owner, ServerLevel level) {
      // The crack display is sent -1 only if a block was tracked, and this happens before the
      // position is forgotten.
      if (this.obstacleBreakPos != null) {
         level.m_6801_(owner.m_19879_(), this.obstacleBreakPos, -1);
      }
      this.obstacleBreakPos = null;
      this.obstacleBreakStateId = -1;
      this.obstacleBreakWork = 0.0;
      this.obstacleBreakLastCrackStage = -1;
   }

   boolean isBreaching() {
      return this.obstacleBreakPos != null;
   }
}
