/*
 * Per-tick melee driver for one NPC. Each tick() call first looks for a MeleeWeaponItem in the
 * human's m_21205_ stack and counts down the attack and repath timers. It then holds, closes in on
 * the target or swings, and returns the resulting combat state. The instance keeps its timers, hit
 * count and detail text between calls, and the timers count calls to tick(), so sharing one
 * instance between NPCs would mix their timers. Reach, pursuit speed and swing interval come from
 * HumanMeleePolicy, by weapon category or profile.
 */
package com.obvalor.zombieapocalypse.human.combat;

import com.obvalor.zombieapocalypse.human.HumanNpcEntity;
import com.obvalor.zombieapocalypse.human.performance.HumanAiPerformanceManager;
import com.obvalor.zombieapocalypse.item.MeleeWeaponItem;

import java.util.Locale;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

/**
 * Online-компонент рукопашной фазы. Без прямой видимости цели стоит на удержании,
 * иначе сближается и атакует с паузой восстановления между ударами.
 */
public final class HumanMeleeController {
    /**
     * Calls left before the next swing; after every swing, hit or miss, it is set from
     * attackIntervalTicks.
     */
    private int attackCooldownTicks;
    /**
     * Calls left before a new path toward the target may be requested.
     */
    private int repathTicks;
    /**
     * Running count of successful hits; reset() does not clear it.
     */
    private int attacks;
    /**
     * Text of the most recent decision, exposed through detail().
     */
    private String detail = "idle";

    public HumanCombatState tick(HumanNpcEntity human, LivingEntity target, boolean visible) {
        var weapon = meleeWeapon(human.m_21205_());
        // Without a melee weapon, the timers are cleared and ALERT is returned before any
        // countdown happens.
        if (weapon == null) {
            reset(human);
            detail = "no melee weapon";
            return HumanCombatState.ALERT;
        }
        // The timers count down even while the target is hidden, so a swing can be ready the
        // moment it becomes visible again.
        if (attackCooldownTicks > 0) attackCooldownTicks--;
        if (repathTicks > 0) repathTicks--;
        if (!visible) {
            human.m_21573_().m_26573_();
            human.m_6858_(false);
            detail = "melee holding: target not visible";
            return HumanCombatState.ALERT;
        }

        var distance = human.m_20270_(target);
        var reach = HumanMeleePolicy.reach(weapon.profile().category());
        faceTarget(human, target);
        // Example: a KNIFE has reach 2.45; at distance 6.0 the NPC closes in, and since 6.0 >
        // 5.45, m_6858_ is passed true.
        if (distance > reach) {
            // A path call is made only when the repath timer has run out and
            // HumanAiPerformanceManager.allowPath agrees; otherwise no path call happens this
            // tick.
            if (repathTicks <= 0 && HumanAiPerformanceManager.allowPath(human, 1)) {
                // Variable cadence предотвращает синхронную перепрокладку всего ударного боя.
                repathTicks = 8 + Math.floorMod(human.m_19879_(), 5);
                // Example: entity id 7 sets repathTicks to 8 + (7 mod 5) = 10.
                human.m_21573_().m_5624_(target, HumanMeleePolicy.pursuitSpeed(weapon.profile().category()));
            }
            // Спринт включается только на дальней дистанции: близкая погоня остаётся контролируемой.
            human.m_6858_(distance > reach + 3.0D);
            detail = "closing for melee " + String.format(Locale.ROOT, "%.1fm", distance);
            return HumanCombatState.ENGAGE;
        }

        // Within reach, the same calls as in the hidden-target branch run before the swing logic.
        human.m_21573_().m_26573_();
        human.m_6858_(false);
        // During recovery the state stays ATTACK, without a new swing.
        if (attackCooldownTicks > 0) {
            detail = "melee recovery " + attackCooldownTicks + "t";
            return HumanCombatState.ATTACK;
        }
        human.m_6674_(InteractionHand.MAIN_HAND);
        var hit = human.m_7327_(target);
        // The cooldown restarts on a miss too, so a missed swing costs the full interval.
        attackCooldownTicks = HumanMeleePolicy.attackIntervalTicks(weapon.profile());
        if (hit) attacks++;
        detail = hit ? "melee hit " + attacks : "melee swing missed";
        return HumanCombatState.ATTACK;
    }

    /**
     * Clears only the two timers and leaves attacks and detail as they are; a null human is
     * accepted.
     */
    public void reset(HumanNpcEntity human) {
        attackCooldownTicks = 0;
        repathTicks = 0;
        if (human != null) human.m_6858_(false);
    }

    public String detail() {
        return detail;
    }

    public int attacks() {
        return attacks;
    }

    public static boolean isMelee(ItemStack stack) {
        return meleeWeapon(stack) != null;
    }

    /**
     * Returns null for a null stack, for one where m_41619_ is true, or for a non-melee item;
     * otherwise it returns the MeleeWeaponItem itself.
     */
    public static MeleeWeaponItem meleeWeapon(ItemStack stack) {
        return stack == null || stack.m_41619_() || !(stack.m_41720_() instanceof MeleeWeaponItem melee) ? null : melee;
    }

    private static void faceTarget(HumanNpcEntity human, LivingEntity target) {
        // Голова смотрит на цель, тело поворачивается вслед за головой.
        human.m_21563_().m_24960_(target, 45.0F, 45.0F);
        var bodyYaw = human.m_6080_();
        human.m_146922_(bodyYaw);
        human.f_20883_ = bodyYaw;
    }
}
