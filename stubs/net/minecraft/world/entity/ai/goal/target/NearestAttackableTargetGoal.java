// Stand-in for the host's net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal: a plain stand-in, not the real class.
package net.minecraft.world.entity.ai.goal.target;

import java.util.Comparator;
import java.util.EnumSet;
import java.util.function.Predicate;

import javax.annotation.Nullable;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.player.Player;

/** Picks the nearest living entity of a class within follow range as the mob's target. */
public class NearestAttackableTargetGoal<T extends LivingEntity> extends Goal {
    protected final Mob mob;
    protected final Class<T> targetType;
    protected final int randomInterval;
    protected final boolean mustSee;
    @Nullable protected final Predicate<LivingEntity> selector;
    @Nullable protected LivingEntity target;

    public NearestAttackableTargetGoal(Mob mob, Class<T> targetType, int randomInterval, boolean mustSee,
                                       boolean mustReach, @Nullable Predicate<LivingEntity> selector) {
        // mustReach is ignored here; when it is true, the host's goal also drops candidates it
        // cannot path to.
        this.mob = mob;
        this.targetType = targetType;
        this.randomInterval = randomInterval;
        this.mustSee = mustSee;
        this.selector = selector;
        this.m_7021_(EnumSet.of(Flag.TARGET));
    }

    public NearestAttackableTargetGoal(Mob mob, Class<T> targetType, boolean mustSee) {
        this(mob, targetType, 10, mustSee, false, null);
    }

    protected double followDistance() {
        return mob.m_21133_(Attributes.f_22277_);
    }

    private boolean suitable(LivingEntity candidate) {
        if (candidate == mob || !candidate.m_6084_()) return false;
        if (candidate instanceof Player player && (player.m_5833_() || player.m_7500_())) return false;
        if (selector != null && !selector.test(candidate)) return false;
        return !mustSee || mob.m_142582_(candidate);
    }

    @Override
    public boolean m_8036_() {
        if (randomInterval > 0 && mob.m_217043_().m_188503_(randomInterval) != 0) {
            return false;
        }
        double range = followDistance();
        target = mob.m_9236_().m_6443_(targetType, mob.m_20191_().m_82377_(range, 4.0D, range), this::suitable)
                .stream()
                .filter(e -> e.m_20280_(mob) <= range * range)
                .min(Comparator.comparingDouble(e -> e.m_20280_(mob)))
                .orElse(null);
        return target != null;
    }

    @Override
    public boolean m_8045_() {
        // Unlike the host's goal, this never drops a target that stays out of sight while mustSee
        // is set, nor a player who turns invulnerable.
        LivingEntity current = mob.m_5448_();
        double range = followDistance();
        return current != null && current.m_6084_() && current.m_20280_(mob) <= range * range;
    }

    @Override
    public void m_8056_() {
        mob.m_6710_(target);
    }

    @Override
    public void m_8041_() {
        mob.m_6710_(null);
        target = null;
    }
}
