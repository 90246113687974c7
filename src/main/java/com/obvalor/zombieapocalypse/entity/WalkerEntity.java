/*
 * An infected that can break into a short sprint, a pack surge, toward a living target at mid
 * range when allies are close. Two server-side counters, the surge ticks left and a cooldown, are
 * decremented in the per-tick update. The surge check takes its distance bounds and final decision
 * from InfectedVarietyPolicy. Where a multiplier override checks isFormerSurvivor, it returns a
 * fixed value for former survivors and per-variant values otherwise.
 */
package com.obvalor.zombieapocalypse.entity;

import com.obvalor.zombieapocalypse.entity.ai.InfectedVarietyPolicy;
import com.obvalor.zombieapocalypse.visual.VisualStimulus;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.level.Level;

public final class WalkerEntity extends AbstractInfected {
    /**
     * Ticks left in the current surge; while this is above zero the regular surge check is
     * skipped.
     */
    private int packSurgeTicks;
    /**
     * Ticks until another surge may start; this keeps counting down during a surge.
     */
    private int packSurgeCooldown;

    public WalkerEntity(EntityType<? extends Zombie> type, Level level) {
        super(type, level);
        this.f_21364_ = 5;
    }

    @Override
    public void m_8107_() {
        super.m_8107_();
        // Client copies skip all surge logic.
        if (this.m_9236_().f_46443_) {
            return;
        }
        if (this.packSurgeCooldown > 0) {
            this.packSurgeCooldown--;
        }
        if (this.packSurgeTicks > 0) {
            this.packSurgeTicks--;
            // While the target is alive and the walker is not staggered, both flags are set again
            // each tick; sprinting is switched off only on the tick the counter reaches zero.
            if (this.m_5448_() != null && this.m_5448_().m_6084_() && !this.isBallisticallyStaggered()) {
                this.m_21561_(true);
                this.m_6858_(true);
            }
            if (this.packSurgeTicks == 0) {
                this.m_6858_(false);
            }
            return;
        }
        // Checks run once per 20 ticks, offset by entity id to spread the work: id 45 checks when
        // the tick count mod 20 is 5. floorMod keeps the offset within 0–19 for negative ids.
        if (this.packSurgeCooldown > 0 || (this.f_19797_ % 20) != Math.floorMod(this.m_19879_(), 20)
                || !(this.m_9236_() instanceof ServerLevel level)
                || this.m_5448_() == null
                || !this.m_5448_().m_6084_()) {
            return;
        }
        // Squared distance is compared against squared bounds, which avoids a square root.
        double distanceSquared = this.m_20280_(this.m_5448_());
        if (distanceSquared < InfectedVarietyPolicy.WALKER_SURGE_MIN_DISTANCE_SQR
                || distanceSquared > InfectedVarietyPolicy.WALKER_SURGE_MAX_DISTANCE_SQR) {
            return;
        }
        // Counts living infected other than self within the walker's box grown 4 blocks each side;
        // the cooldown passed to the policy is always zero at this point.
        int allies = level.m_6443_(AbstractInfected.class, this.m_20191_().m_82400_(4.0D),
                other -> other != this && other.m_6084_()).size();
        if (InfectedVarietyPolicy.walkerCanPackSurge(allies, distanceSquared, this.packSurgeCooldown)) {
            // Both counters start on the same tick, so the next surge can be checked about 180
            // ticks after this one begins.
            this.packSurgeTicks = 26;
            this.packSurgeCooldown = 180;
        }
    }

    public static AttributeSupplier.Builder attributes() {
        return Zombie.m_34328_()
                .m_22268_(Attributes.f_22276_, 24.0D)
                .m_22268_(Attributes.f_22279_, 0.19D)
                .m_22268_(Attributes.f_22281_, 4.0D)
                .m_22268_(Attributes.f_22287_, 0.0D)
                .m_22268_(Attributes.f_22277_, 34.0D);
    }

    @Override public double hearingMultiplier() {
        // Former survivors hear at a fixed 1.10 whatever their variant; infection, bleeding and
        // bite below use 1.15 the same way.
        if (this.isFormerSurvivor()) {
            return 1.10D;
        }
        return switch (this.visualVariant()) {
            case 1, 4 -> 1.12D;
            case 2, 5 -> 0.96D;
            case 3 -> 1.04D;
            default -> 1.0D;
        };
    }

    @Override public double infectionMultiplier() {
        if (this.isFormerSurvivor()) {
            return 1.15D;
        }
        return switch (this.visualVariant()) {
            case 2, 5 -> 1.08D;
            case 3 -> 1.04D;
            default -> 1.0D;
        };
    }

    @Override public double bleedingMultiplier() {
        if (this.isFormerSurvivor()) {
            return 1.15D;
        }
        return switch (this.visualVariant()) {
            case 0, 3 -> 1.05D;
            default -> 1.0D;
        };
    }

    @Override public double biteChanceMultiplier() {
        if (this.isFormerSurvivor()) {
            return 1.15D;
        }
        return switch (this.visualVariant()) {
            case 2, 5 -> 1.08D;
            case 3 -> 1.02D;
            default -> 0.98D;
        };
    }

    /**
     * Investigation, migration and visual awareness ignore the former-survivor flag.
     */
    @Override public double investigationSpeed() {
        return switch (this.visualVariant()) {
            case 1, 4 -> 1.02D;
            case 2, 5 -> 0.90D;
            case 3 -> 0.98D;
            default -> 0.95D;
        };
    }

    @Override public double hordeMigrationSpeed() {
        return switch (this.visualVariant()) {
            case 3 -> 0.98D;
            case 2, 5 -> 0.94D;
            default -> 1.0D;
        };
    }

    /**
     * MOVEMENT for variant 2 gives 1.04 × 0.94 = 0.9776.
     */
    @Override public double visualAwarenessMultiplier(VisualStimulus.Type type) {
        double base = switch (type) {
            case LIGHT -> 1.0D;
            case MOVEMENT -> 1.04D;
            case SURVIVOR -> 1.0D;
        };
        return base * switch (this.visualVariant()) {
            case 3 -> 1.03D;
            case 1, 4 -> 1.08D;
            case 2, 5 -> 0.94D;
            default -> 1.0D;
        };
    }
}
