/*
 * Covers eight medical treatments in one item class, each with its own useTicks value returned by
 * m_8105_. m_7203_ starts use through m_6672_ only when
 * ApocalypseGameRules.injuriesMedicineEnabled() is true. m_5922_ then calls the matching
 * WoundManager method on the server. Only when that method reports success is the discovery
 * offered, one item removed and a cooldown set.
 */
package com.obvalor.zombieapocalypse.item;

import com.obvalor.zombieapocalypse.core.ApocalypseGameRules;
import com.obvalor.zombieapocalypse.discovery.DiscoveryManager;
import com.obvalor.zombieapocalypse.discovery.DiscoveryTopic;
import com.obvalor.zombieapocalypse.wound.WoundManager;

import java.util.List;
import java.util.Locale;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.UseAnim;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

public final class MedicalItem extends Item {
    /**
     * The numbers are tick counts returned by m_8105_; MEDKIT has the longest at 60 and GAUZE the
     * shortest at 18.
     */
    public enum Treatment {
        GAUZE(18),
        BANDAGE(32),
        ANTISEPTIC(40),
        ANTIBIOTICS(28),
        ANTIVIRAL(50),
        MEDKIT(60),
        SPLINT(46),
        PAINKILLERS(24);

        private final int useTicks;

        Treatment(int useTicks) {
            this.useTicks = useTicks;
        }

        public int useTicks() {
            return useTicks;
        }
    }

    private final Treatment treatment;

    public MedicalItem(Treatment treatment, Properties properties) {
        super(properties);
        this.treatment = treatment;
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        // With injuries and medicine turned off, the hand is never started, so m_5922_ is not
        // reached through this path.
        if (!ApocalypseGameRules.injuriesMedicineEnabled()) return InteractionResultHolder.m_19098_(stack);
        player.m_6672_(hand);
        return InteractionResultHolder.m_19096_(stack);
    }

    @Override
    public int m_8105_(ItemStack stack) {
        return treatment.useTicks();
    }

    @Override
    public UseAnim m_6164_(ItemStack stack) {
        // Every treatment uses the same BOW animation, whatever its useTicks.
        return UseAnim.BOW;
    }

    @Override
    public ItemStack m_5922_(ItemStack stack, Level level, LivingEntity entity) {
        if (!level.f_46443_ && entity instanceof ServerPlayer player) {
            // The switch expression must cover every Treatment constant, so adding a constant
            // without adding a case here fails to compile.
            boolean applied = switch (treatment) {
                case GAUZE -> WoundManager.applyGauze(player);
                case BANDAGE -> WoundManager.applyBandage(player);
                case ANTISEPTIC -> WoundManager.applyAntiseptic(player);
                case ANTIBIOTICS -> WoundManager.applyAntibiotics(player);
                case ANTIVIRAL -> WoundManager.applyAntiviral(player);
                case MEDKIT -> WoundManager.applyMedkit(player);
                case SPLINT -> WoundManager.applySplint(player);
                case PAINKILLERS -> WoundManager.applyPainkillers(player);
            };
            // A false result from WoundManager leaves the stack, the discovery state and the
            // cooldown untouched.
            if (applied) {
                DiscoveryManager.offer(player, DiscoveryTopic.MEDICINE);
                if (!player.m_150110_().f_35937_) stack.m_41774_(1);
                // MEDKIT gets a 50-tick cooldown and every other treatment gets 24.
                player.m_36335_().m_41524_(this, treatment == Treatment.MEDKIT ? 50 : 24);
            }
        }
        // The same stack is returned, one smaller if a treatment was applied by a player without
        // f_35937_.
        return stack;
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        // ANTIVIRAL, for example, gives "tooltip.zombieapocalypse.medical.antiviral".
        tooltip.add(Component.m_237115_("tooltip.zombieapocalypse.medical."
            + treatment.name().toLowerCase(Locale.ROOT)));
        super.m_7373_(stack, level, tooltip, flag);
    }
}
