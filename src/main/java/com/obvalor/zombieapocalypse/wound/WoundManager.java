/*
 * Turns hits from infected mobs and impacts into stored wound state: exposure type, bleeding,
 * lacerations, deep wounds, fractures and shock. A periodic server pass advances that state, and
 * medical items reduce wounds or change infection timers. Each changing operation reads the
 * player's PlayerWoundData, edits it and writes it back with save, so this class holds no state of
 * its own. processInfectedHit classifies the hit, records it, then rolls bleeding and trauma in
 * that order; tickAll drives tickBleeding and tickTrauma, which compare stored deadlines against
 * now. Most rolls take a configured base chance, multiply it by damage, attacker, exposure, repeat
 * and armor factors, then cap it.
 */
package com.obvalor.zombieapocalypse.wound;

import com.obvalor.zombieapocalypse.config.ApocalypseConfig;
import com.obvalor.zombieapocalypse.core.ApocalypseGameRules;
import com.obvalor.zombieapocalypse.core.ModEffects;
import com.obvalor.zombieapocalypse.core.PlayerApocalypseRules;
import com.obvalor.zombieapocalypse.entity.AbstractInfected;
import com.obvalor.zombieapocalypse.entity.BruteEntity;
import com.obvalor.zombieapocalypse.infection.ExposureType;
import com.obvalor.zombieapocalypse.infection.InfectionManager;
import com.obvalor.zombieapocalypse.infection.InfectionStage;
import com.obvalor.zombieapocalypse.infection.PlayerInfectionData;

import java.util.Locale;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.Attributes;

import org.jetbrains.annotations.Nullable;

public final class WoundManager {
    /**
     * Twenty ticks, the cadence tickAll is described as running at. It is also the floor for every
     * scheduled clot or recovery delay, and the step by which deadlines are pushed back while a
     * player is harmless.
     */
    private static final long WOUND_TICK_INTERVAL = 20L;

    /**
     * bleedingStarted is true only when this hit's own bleeding roll succeeded. bleedingSeverity
     * is re-read after the trauma step, so a deep wound that lifted bleeding to 2 shows here even
     * when bleedingStarted is false.
     */
    public record InfectedHitResult(ExposureType exposure, boolean bleedingStarted, int bleedingSeverity) {
    }

    private WoundManager() {
    }

    /**
     * Master switch checked by the public entry points. When it is off, queries return neutral
     * values (1.0 multipliers, false or 0) and tickAll wipes stored wound data.
     */
    private static boolean systemEnabled() {
        return ApocalypseGameRules.injuriesMedicineEnabled();
    }

    /**
     * With the system off, the exposure is still classified and returned, but nothing is stored
     * and no bleeding or trauma is rolled.
     */
    public static InfectedHitResult processInfectedHit(ServerPlayer player, @Nullable AbstractInfected attacker, float incomingDamage) {
        if (!systemEnabled()) {
            ExposureType exposure = classifyExposure(player, attacker, incomingDamage, false);
            return new InfectedHitResult(exposure, false, 0);
        }
        long now = player.m_284548_().m_46467_();
        PlayerWoundData data = PlayerWoundData.read(player);
        // The repeat window is 80 ticks. A previous exposure at 1000 with now at 1060 gives 60, so
        // rapidRepeat is true and the bite, bleed and trauma chances get their repeat boosts. The
        // >= 0 check keeps a stored time later than now from counting.
        boolean rapidRepeat = data.lastExposureType() != ExposureType.NONE
                && now - data.lastExposureGameTime() >= 0L
                && now - data.lastExposureGameTime() <= 80L;
        ExposureType exposure = classifyExposure(player, attacker, incomingDamage, rapidRepeat);
        // Saved before the bleeding and trauma steps, which each read the wound data afresh and
        // save it themselves.
        data.setLastExposure(exposure, now);
        data.save(player);

        // Only bites and deep bites get feedback; a scratch stays silent. The deep bite passes
        // 0.9F and 0.62F to the same sound call instead of 0.7F and 0.72F.
        if (ApocalypseConfig.VALUES.biteFeedbackEnabled.get()) {
            if (exposure == ExposureType.BITE) {
                player.m_5661_(Component.m_237115_("message.zombieapocalypse.wound.bite"), true);
                player.m_284548_().m_5594_(null, player.m_20183_(), SoundEvents.f_12323_, SoundSource.PLAYERS, 0.7F, 0.72F);
            } else if (exposure == ExposureType.DEEP_BITE) {
                player.m_5661_(Component.m_237115_("message.zombieapocalypse.wound.deep_bite"), true);
                player.m_284548_().m_5594_(null, player.m_20183_(), SoundEvents.f_12323_, SoundSource.PLAYERS, 0.9F, 0.62F);
            }
        }

        // Bleeding is rolled before trauma. A deep wound from the trauma step can still lift
        // bleeding to 2, and neither step lowers what the other set.
        boolean bleeding = tryCauseBleeding(player, attacker, incomingDamage, exposure, rapidRepeat);
        tryCauseTrauma(player, attacker, incomingDamage, exposure, rapidRepeat, false, false);
        // Re-read rather than taken from tryCauseBleeding, because the trauma step may have raised
        // bleeding after it.
        int severity = PlayerWoundData.read(player).bleedingSeverity();
        return new InfectedHitResult(exposure, bleeding, severity);
    }

    /**
     * Returns a protection fraction, capped by armorWoundProtectionCap, that callers turn into a
     * multiplier with max(floor, 1 - protection). The raw value counts armor points plus 0.6 per
     * toughness point, times perPoint, then scales by how many slots are filled. Example: 20
     * armor, 8 toughness and perPoint 0.02 give (20 + 4.8) × 0.02 = 0.496, kept whole by a full
     * set before the cap.
     */
    private static double armorProtection(ServerPlayer player, double perPoint, boolean biteProfile) {
        if (!ApocalypseConfig.VALUES.armorWoundProtectionEnabled.get()) {
            return 0.0D;
        }
        double pointProtection = Math.max(0.0D, perPoint);
        double armorPoints = Math.max(0, player.m_21230_());
        double toughness = Math.max(0.0D, player.m_21133_(Attributes.f_22285_));
        double raw = (armorPoints + toughness * 0.6D) * pointProtection;

        // Each worn armor slot adds coverage; bites and bleeding wounds weigh the slots differently.
        double coverage = 0.0D;
        if (!player.m_6844_(EquipmentSlot.HEAD).m_41619_()) coverage += biteProfile ? 0.34D : 0.22D;
        if (!player.m_6844_(EquipmentSlot.CHEST).m_41619_()) coverage += biteProfile ? 0.36D : 0.36D;
        if (!player.m_6844_(EquipmentSlot.LEGS).m_41619_()) coverage += biteProfile ? 0.20D : 0.29D;
        if (!player.m_6844_(EquipmentSlot.FEET).m_41619_()) coverage += biteProfile ? 0.10D : 0.13D;
        // Coverage maps linearly onto 0.30 to 1.00, so bare slots still keep 30% of the raw value.
        // A lone chest piece under the bite profile gives 0.30 + 0.36 × 0.70 = 0.552. Both
        // profiles sum to exactly 1.00 with all four slots filled.
        double coverageFactor = 0.30D + Math.min(1.0D, coverage) * 0.70D;
        return Math.min(ApocalypseConfig.VALUES.armorWoundProtectionCap.get(), raw * coverageFactor);
    }

    /**
     * Deeper exposures let less bite-profile protection through. Protection 0.4 on a BITE gives 1
     * - 0.208 = 0.792; on a DEEP_BITE it gives 1 - 0.096 = 0.904. The result never drops below
     * 0.05, and is 1.0 with the system off.
     */
    public static double exposureProtectionMultiplier(ServerPlayer player, ExposureType exposure) {
        if (!systemEnabled()) {
            return 1.0D;
        }
        double protection = armorProtection(player, ApocalypseConfig.VALUES.armorBiteProtectionPerPoint.get(), true);
        double effective = switch (exposure) {
            case NONE -> protection;
            case SCRATCH -> protection * 0.90D;
            case BITE -> protection * 0.52D;
            case DEEP_BITE -> protection * 0.24D;
        };
        return Math.max(0.05D, 1.0D - effective);
    }

    /**
     * Two-stage roll: first bite versus scratch, then deep bite versus plain bite. A failed first
     * stage yields SCRATCH, so NONE is never returned. damageFactor rises by 1/16 per damage point
     * from 0.78 and caps at 1.45, near 10.7 damage. Example: biteChance 0.3, 6 damage (factor
     * 1.155) and protection 0.2 give 0.3 × 1.155 × 0.8 ≈ 0.277, under the 0.85 cap.
     */
    private static ExposureType classifyExposure(ServerPlayer player, @Nullable AbstractInfected attacker, float incomingDamage, boolean rapidRepeat) {
        double attackerMultiplier = attacker == null ? 1.0D : attacker.biteChanceMultiplier();
        double damageFactor = Math.min(1.45D, 0.78D + Math.max(0.0F, incomingDamage) / 16.0D);
        double biteProtection = armorProtection(player, ApocalypseConfig.VALUES.armorBiteProtectionPerPoint.get(), true);
        double repeatPressure = rapidRepeat ? 1.12D : 1.0D;
        double biteChance = Math.min(0.85D, ApocalypseConfig.VALUES.biteChance.get() * attackerMultiplier * damageFactor * repeatPressure * Math.max(0.05D, 1.0D - biteProtection));
        // The hit becomes a bite only when the value from m_188500_ falls below biteChance; a zero
        // or negative chance skips the draw entirely.
        if (biteChance <= 0.0D || player.m_284548_().m_213780_().m_188500_() >= biteChance) {
            return ExposureType.SCRATCH;
        }

        // Armor counts only three quarters against depth and cannot cut the deep chance below 10%
        // of its base. Hits of 7+ damage add ×1.70, and attackers with bleedingMultiplier of at
        // least 1.50 add ×1.35. With base 0.2 and protection 0.2, such a hit gives 0.2 × 0.85 ×
        // 1.70 × 1.35 ≈ 0.39, below the 0.75 cap.
        double deepChance = ApocalypseConfig.VALUES.deepBiteChance.get() * Math.max(0.10D, 1.0D - biteProtection * 0.75D);
        if (incomingDamage >= 7.0F) {
            deepChance *= 1.70D;
        }
        if (attacker != null && attacker.bleedingMultiplier() >= 1.50D) {
            deepChance *= 1.35D;
        }
        deepChance = Math.min(0.75D, deepChance);
        return deepChance > 0.0D && player.m_284548_().m_213780_().m_188500_() < deepChance ? ExposureType.DEEP_BITE : ExposureType.BITE;
    }

    /**
     * Rolls bleeding outside a classified hit. It always rolls as a SCRATCH with no repeat boost,
     * so the bite multipliers never apply.
     */
    public static boolean tryCauseBleeding(ServerPlayer player, @Nullable AbstractInfected attacker, float incomingDamage) {
        if (!systemEnabled()) return false;
        return tryCauseBleeding(player, attacker, incomingDamage, ExposureType.SCRATCH, false);
    }

    /**
     * Chance is the configured base times the attacker bleedingMultiplier (×1.18 for a bite, ×1.45
     * for a deep bite), times 0.70 + damage/10 capped at 1.55, times the repeat boost and the
     * bleed-profile armor multiplier, capped at 0.95. Nothing is written on a failed roll.
     */
    private static boolean tryCauseBleeding(ServerPlayer player, @Nullable AbstractInfected attacker, float incomingDamage, ExposureType exposure, boolean rapidRepeat) {
        if (!systemEnabled() || !ApocalypseConfig.VALUES.enableBleeding.get() || incomingDamage <= 0.0F) return false;
        PlayerWoundData data = PlayerWoundData.read(player);
        double multiplier = attacker == null ? 1.0D : attacker.bleedingMultiplier();
        if (exposure == ExposureType.BITE) multiplier *= 1.18D;
        else if (exposure == ExposureType.DEEP_BITE) multiplier *= 1.45D;

        double damageFactor = Math.min(1.55D, 0.70D + incomingDamage / 10.0D);
        double bleedProtection = armorProtection(player, ApocalypseConfig.VALUES.armorBleedProtectionPerPoint.get(), false);
        double repeatPressure = rapidRepeat ? 1.10D : 1.0D;
        double chance = Math.min(0.95D, ApocalypseConfig.VALUES.bleedingChance.get() * multiplier * damageFactor * repeatPressure * Math.max(0.05D, 1.0D - bleedProtection));
        if (chance <= 0.0D || player.m_284548_().m_213780_().m_188500_() >= chance) return false;

        int severity;
        // The first matching tier wins. A bite from a 1.0 attacker has multiplier 1.18 and lands
        // on 2 by its exposure. A scratch of 4+ damage, or one from an attacker at 1.20 or more,
        // also reaches 2.
        if (exposure == ExposureType.DEEP_BITE || incomingDamage >= 8.0F || multiplier >= 1.80D) severity = 3;
        else if (exposure == ExposureType.BITE || incomingDamage >= 4.0F || multiplier >= 1.20D) severity = 2;
        else severity = 1;
        // Never lowers an existing bleed: a severity-3 bleed hit by a severity-1 scratch stays at
        // 3, though its damage and clot timers restart from now.
        severity = Math.max(data.bleedingSeverity(), severity);

        long now = player.m_284548_().m_46467_();
        data.setBleedingSeverity(severity);
        data.setLastBleedDamageGameTime(now);
        scheduleNextClot(data, now, severity);
        data.save(player);
        refreshBleedingEffect(player, severity);
        player.m_5661_(Component.m_237110_("message.zombieapocalypse.bleeding.started", severity), true);
        return true;
    }


    /**
     * Rolls up to four injuries and merges them into stored data. It does not check systemEnabled;
     * both callers do that first. The shared damageFactor is 0.55 + damage/7, capped at 1.90 near
     * 9.45 damage. attackerPressure uses the attacker's bleedingMultiplier, never below 0.65, with
     * ×1.28 extra for a BruteEntity.
     */
    private static void tryCauseTrauma(ServerPlayer player, @Nullable AbstractInfected attacker, float incomingDamage, ExposureType exposure, boolean rapidRepeat, boolean explosion, boolean fall) {
        if (!ApocalypseConfig.VALUES.enableTrauma.get() || incomingDamage <= 0.0F) {
            return;
        }
        PlayerWoundData data = PlayerWoundData.read(player);
        long now = player.m_284548_().m_46467_();
        double armor = armorProtection(player, ApocalypseConfig.VALUES.traumaArmorProtectionPerPoint.get(), false);
        // Armor can remove at most 92% of any trauma chance, a lower ceiling than the 95% allowed
        // for bites and bleeding.
        double protectionMultiplier = Math.max(0.08D, 1.0D - armor);
        double damageFactor = Math.min(1.90D, 0.55D + incomingDamage / 7.0D);
        double attackerPressure = attacker == null ? 1.0D : Math.max(0.65D, attacker.bleedingMultiplier());
        if (attacker instanceof BruteEntity) {
            attackerPressure *= 1.28D;
        }
        double repeatPressure = rapidRepeat ? 1.12D : 1.0D;
        boolean changed = false;
        boolean aggravated = false;

        // Each new value starts at 0, meaning no new injury of that kind; only values above 0 take
        // part in the merge below.
        int newLaceration = 0;
        int newDeep = 0;
        int newFracture = 0;
        int newShock = 0;

        // Lacerations and deep wounds come only from non-impact hits. An impact call with neither
        // flag set does reach them, as exposure NONE, using the default factors 0.65 and 0.20.
        if (!explosion && !fall) {
            double lacerationExposureFactor = switch (exposure) {
                case SCRATCH -> 1.00D;
                case BITE -> 1.35D;
                case DEEP_BITE -> 1.70D;
                default -> 0.65D;
            };
            double lacerationChance = Math.min(0.95D, ApocalypseConfig.VALUES.lacerationChance.get() * damageFactor * attackerPressure * lacerationExposureFactor * repeatPressure * protectionMultiplier);
            if (lacerationChance > 0.0D && player.m_284548_().m_213780_().m_188500_() < lacerationChance) {
                // Severity tiers: 7+ damage or a deep bite gives 3; 3.5+ damage or a bite gives 2;
                // anything else gives 1.
                int severity = incomingDamage >= 7.0F || exposure == ExposureType.DEEP_BITE ? 3 : (incomingDamage >= 3.5F || exposure == ExposureType.BITE ? 2 : 1);
                newLaceration = Math.max(newLaceration, severity);
            }

            double deepExposure = switch (exposure) {
                case SCRATCH -> 0.35D;
                case BITE -> 1.45D;
                case DEEP_BITE -> 3.00D;
                default -> 0.20D;
            };
            double deepChance = Math.min(0.85D, ApocalypseConfig.VALUES.deepWoundChance.get() * damageFactor * attackerPressure * deepExposure * repeatPressure * protectionMultiplier);
            // A deep bite of 6+ damage always causes a deep wound without a draw; otherwise
            // deepChance, capped at 0.85, decides. Severity is 3 for a deep bite or 8+ damage,
            // else 2, so a deep wound is never severity 1.
            if ((exposure == ExposureType.DEEP_BITE && incomingDamage >= 6.0F) || (deepChance > 0.0D && player.m_284548_().m_213780_().m_188500_() < deepChance)) {
                int severity = exposure == ExposureType.DEEP_BITE || incomingDamage >= 8.0F ? 3 : 2;
                newDeep = Math.max(newDeep, severity);
            }
        }

        // Source precedence: explosion, then fall, then a BruteEntity attacker, then any other or
        // null attacker. WoundPolishPolicy uses the source to decide fracture eligibility at this
        // damage, the chance multiplier and the severity.
        com.obvalor.zombieapocalypse.wound.WoundPolishPolicy.TraumaSource traumaSource = explosion
                ? com.obvalor.zombieapocalypse.wound.WoundPolishPolicy.TraumaSource.EXPLOSION
                : (fall ? com.obvalor.zombieapocalypse.wound.WoundPolishPolicy.TraumaSource.FALL
                : (attacker instanceof BruteEntity
                ? com.obvalor.zombieapocalypse.wound.WoundPolishPolicy.TraumaSource.BRUTE
                : com.obvalor.zombieapocalypse.wound.WoundPolishPolicy.TraumaSource.INFECTED));
        if (com.obvalor.zombieapocalypse.wound.WoundPolishPolicy.fractureEligible(incomingDamage, traumaSource)) {
            double fractureChance = Math.min(0.90D, ApocalypseConfig.VALUES.fractureChance.get() * damageFactor
                    * com.obvalor.zombieapocalypse.wound.WoundPolishPolicy.fractureSourceMultiplier(traumaSource)
                    * protectionMultiplier);
            if (fractureChance > 0.0D && player.m_284548_().m_213780_().m_188500_() < fractureChance) {
                int severity = com.obvalor.zombieapocalypse.wound.WoundPolishPolicy.fractureSeverity(
                        incomingDamage, traumaSource);
                newFracture = Math.max(newFracture, severity);
            }
        }

        // Load uses the worse of new and stored values: the larger of laceration and deep wound,
        // plus the fracture. Stored laceration 2, new deep wound 3 and new fracture 1 give 3 + 1 =
        // 4. That passes the 3 threshold and earns the ×1.35 shock profile even on a light hit.
        int traumaLoad = Math.max(Math.max(newLaceration, data.lacerationSeverity()), Math.max(newDeep, data.deepWoundSeverity()))
                + Math.max(newFracture, data.fractureSeverity());
        if (incomingDamage >= 4.0F || traumaLoad >= 3 || explosion) {
            double shockProfile = (explosion ? 1.65D : 1.0D) * (traumaLoad >= 4 ? 1.35D : 1.0D);
            double shockChance = Math.min(0.92D, ApocalypseConfig.VALUES.shockChance.get() * damageFactor * shockProfile * protectionMultiplier);
            if (shockChance > 0.0D && player.m_284548_().m_213780_().m_188500_() < shockChance) {
                // Shock tiers: 9+ damage or load 5+ gives 3; 5+ damage gives 2; otherwise 1. An
                // explosion raises only the chance, not the tier.
                int severity = incomingDamage >= 9.0F || traumaLoad >= 5 ? 3 : (incomingDamage >= 5.0F ? 2 : 1);
                newShock = Math.max(newShock, severity);
            }
        }

        // Every kind follows the same merge. A worse new injury replaces the stored one and
        // restarts its recovery from now. An equal one pushes the running deadline later. A milder
        // one is ignored.
        if (newLaceration > data.lacerationSeverity()) {
            data.setLacerationSeverity(newLaceration);
            scheduleTraumaRecovery(data, TraumaKind.LACERATION, now, newLaceration);
            player.m_5661_(Component.m_237110_("message.zombieapocalypse.trauma.laceration", newLaceration), true);
            changed = true;
        } else if (newLaceration > 0 && newLaceration == data.lacerationSeverity()) {
            aggravated |= extendTraumaRecovery(data, TraumaKind.LACERATION, now, newLaceration);
        }
        if (newDeep > data.deepWoundSeverity()) {
            data.setDeepWoundSeverity(newDeep);
            scheduleTraumaRecovery(data, TraumaKind.DEEP_WOUND, now, newDeep);
            // A new or worse deep wound forces bleeding up to at least 2 when bleeding is enabled,
            // with its own damage timer and clot schedule. Existing bleeding of 2 or more is left
            // as it is.
            if (ApocalypseConfig.VALUES.enableBleeding.get() && data.bleedingSeverity() < 2) {
                data.setBleedingSeverity(2);
                data.setLastBleedDamageGameTime(now);
                scheduleNextClot(data, now, 2);
                refreshBleedingEffect(player, 2);
            }
            player.m_5661_(Component.m_237110_("message.zombieapocalypse.trauma.deep_wound", newDeep), true);
            changed = true;
        } else if (newDeep > 0 && newDeep == data.deepWoundSeverity()) {
            aggravated |= extendTraumaRecovery(data, TraumaKind.DEEP_WOUND, now, newDeep);
        }
        if (newFracture > data.fractureSeverity()) {
            data.setFractureSeverity(newFracture);
            // A new or worse fracture undoes the splint, so one must be applied again for its
            // penalty reduction and faster recovery.
            data.setFractureSplinted(false);
            scheduleTraumaRecovery(data, TraumaKind.FRACTURE, now, newFracture);
            player.m_5661_(Component.m_237110_("message.zombieapocalypse.trauma.fracture", newFracture), true);
            changed = true;
        } else if (newFracture > 0 && newFracture == data.fractureSeverity()) {
            aggravated |= extendTraumaRecovery(data, TraumaKind.FRACTURE, now, newFracture);
        }
        if (newShock > data.shockSeverity()) {
            data.setShockSeverity(newShock);
            scheduleTraumaRecovery(data, TraumaKind.SHOCK, now, newShock);
            player.m_5661_(Component.m_237110_("message.zombieapocalypse.trauma.shock", newShock), true);
            changed = true;
        } else if (newShock > 0 && newShock == data.shockSeverity()) {
            aggravated |= extendTraumaRecovery(data, TraumaKind.SHOCK, now, newShock);
        }
        // The aggravated message appears only when nothing got worse, since each worsened injury
        // already sent its own message.
        if (aggravated && !changed) {
            player.m_5661_(Component.m_237115_("message.zombieapocalypse.trauma.aggravated"), true);
        }

        // When every roll missed or only milder injuries came up, nothing is saved.
        if (changed || aggravated) {
            data.save(player);
        }
    }

    /**
     * Impact entry with no attacker, exposure NONE and no repeat boost. With explosion or fall
     * set, only fracture and shock can result. Harmless players get nothing.
     */
    public static void processImpactTrauma(ServerPlayer player, float incomingDamage, boolean explosion, boolean fall) {
        if (!systemEnabled() || PlayerApocalypseRules.isHarmless(player)) return;
        tryCauseTrauma(player, null, incomingDamage, ExposureType.NONE, false, explosion, fall);
    }

    /**
     * Runs every 20 ticks from the runtime scheduler. Bleeding and trauma do their own interval
     * checks using game time.
     */
    public static void tickAll(MinecraftServer server) {
        if (!systemEnabled()) {
            // A disabled option must never leave persistent wound data behind.
            for (ServerPlayer player : server.m_6846_().m_11314_()) {
                if (PlayerWoundData.hasData(player) || player.m_21023_(ModEffects.BLEEDING.get())) {
                    clear(player);
                }
            }
            return;
        }
        // Players for whom m_6084_ is false are skipped, so their timers neither advance nor fire.
        // A disabled sub-system is cleared on each pass while the other keeps running.
        for (ServerPlayer player : server.m_6846_().m_11314_()) {
            if (!player.m_6084_()) continue;
            if (ApocalypseConfig.VALUES.enableBleeding.get()) {
                tickBleeding(player);
            } else {
                clearDisabledBleeding(player);
            }
            if (ApocalypseConfig.VALUES.enableTrauma.get()) {
                tickTrauma(player);
            } else {
                clearDisabledTrauma(player);
            }
        }
    }

    /**
     * Severity and clot timer are zeroed and saved only when something is set, so repeated passes
     * do not save again. The BLEEDING removal runs on every pass regardless.
     */
    private static void clearDisabledBleeding(ServerPlayer player) {
        PlayerWoundData data = PlayerWoundData.read(player);
        if (data.bleedingSeverity() > 0 || data.nextClotGameTime() > 0L) {
            data.setBleedingSeverity(0);
            data.setNextClotGameTime(0L);
            data.setLastBleedDamageGameTime(player.m_284548_().m_46467_());
            data.save(player);
        }
        player.m_21195_(ModEffects.BLEEDING.get());
    }

    /**
     * Order within a pass: harmless check, damage, then clotting. Data is saved once at the end,
     * and only if something moved.
     */
    private static void tickBleeding(ServerPlayer player) {
        PlayerWoundData data = PlayerWoundData.read(player);
        // While harmless, bleeding is frozen, not healed. The damage timer resets to now so no
        // backlog builds, and a pending clot deadline is pushed back by one pass. The
        // Long.MAX_VALUE check keeps that push from overflowing.
        if (PlayerApocalypseRules.isHarmless(player)) {
            if (data.bleedingSeverity() > 0) {
                long now = player.m_284548_().m_46467_();
                data.setLastBleedDamageGameTime(now);
                if (data.nextClotGameTime() > 0L && data.nextClotGameTime() < Long.MAX_VALUE) {
                    data.setNextClotGameTime(data.nextClotGameTime() + WOUND_TICK_INTERVAL);
                }
                data.save(player);
            }
            player.m_21195_(ModEffects.BLEEDING.get());
            return;
        }
        int severity = data.bleedingSeverity();
        if (severity <= 0) {
            player.m_21195_(ModEffects.BLEEDING.get());
            return;
        }

        long now = player.m_284548_().m_46467_();
        // Configured seconds ×20, but never under one pass: 3 seconds gives 60 ticks, and 0
        // seconds still gives 20.
        long interval = Math.max(WOUND_TICK_INTERVAL, ApocalypseConfig.VALUES.bleedingDamageIntervalSeconds.get() * 20L);
        boolean changed = false;

        // A clotting timer left over while natural clotting is disabled is cleared
        // instead of being kept as a stale timestamp.
        if (!ApocalypseConfig.VALUES.naturalClottingEnabled.get() && data.nextClotGameTime() > 0L) {
            data.setNextClotGameTime(0L);
            changed = true;
        }

        // Damage is bleedingDamagePerSeverity × severity, e.g. 0.5 × 3 = 1.5, times the sprint
        // multiplier for severity 2+ when m_20142_ is true. The timer is set to now, so a late
        // pass deals one hit, not a backlog. A timer placed in the future by
        // deferExternalBleedDamage keeps the difference negative until then.
        if (now - data.lastBleedDamageGameTime() >= interval) {
            float damage = ApocalypseConfig.VALUES.bleedingDamagePerSeverity.get().floatValue() * severity;
            if (severity >= 2 && player.m_20142_()) {
                damage *= ApocalypseConfig.VALUES.bleedingSprintDamageMultiplier.get().floatValue();
            }
            data.setLastBleedDamageGameTime(now);
            changed = true;
            player.m_6469_(player.m_269291_().m_269264_(), damage);
        }

        if (ApocalypseConfig.VALUES.naturalClottingEnabled.get()) {
            // A bleed with no clot deadline gets one here, so clotting starts a countdown instead
            // of firing at once.
            if (data.nextClotGameTime() <= 0L) {
                scheduleNextClot(data, now, severity);
                changed = true;
            } else if (now >= data.nextClotGameTime()) {
                severity = Math.max(0, severity - 1);
                data.setBleedingSeverity(severity);
                if (severity > 0) {
                    scheduleNextClot(data, now, severity);
                    refreshBleedingEffect(player, severity);
                    player.m_5661_(Component.m_237110_("message.zombieapocalypse.bleeding.clotting", severity), true);
                } else {
                    data.setNextClotGameTime(0L);
                    player.m_21195_(ModEffects.BLEEDING.get());
                    player.m_5661_(Component.m_237115_("message.zombieapocalypse.bleeding.stopped_naturally"), true);
                }
                changed = true;
            }
        }

        if (changed) data.save(player);

        // Keep the HUD effect synchronized with the persistent severity
        // without refreshing it every second.
        if (severity > 0 && (now % 100L) == 0L) {
            refreshBleedingEffect(player, severity);
        }
    }

    /**
     * Clears trauma and pain relief only when either is present, avoiding a save on every pass.
     */
    private static void clearDisabledTrauma(ServerPlayer player) {
        PlayerWoundData data = PlayerWoundData.read(player);
        if (!data.hasTrauma() && data.painReliefUntilGameTime() <= 0L) {
            return;
        }
        data.clearTrauma();
        data.save(player);
    }

    /**
     * Returns at once when hasTrauma is false, so pain relief alone is neither frozen nor saved
     * here.
     */
    private static void tickTrauma(ServerPlayer player) {
        PlayerWoundData data = PlayerWoundData.read(player);
        if (!data.hasTrauma()) {
            return;
        }
        long now = player.m_284548_().m_46467_();
        // For harmless players, each deadline still ahead, pain relief included, is pushed back by
        // one pass, freezing the time left. Deadlines already past are untouched.
        if (PlayerApocalypseRules.isHarmless(player)) {
            boolean changed = false;
            if (data.lacerationUntilGameTime() > now) {
                data.setLacerationUntilGameTime(data.lacerationUntilGameTime() + WOUND_TICK_INTERVAL);
                changed = true;
            }
            if (data.deepWoundUntilGameTime() > now) {
                data.setDeepWoundUntilGameTime(data.deepWoundUntilGameTime() + WOUND_TICK_INTERVAL);
                changed = true;
            }
            if (data.fractureUntilGameTime() > now) {
                data.setFractureUntilGameTime(data.fractureUntilGameTime() + WOUND_TICK_INTERVAL);
                changed = true;
            }
            if (data.shockUntilGameTime() > now) {
                data.setShockUntilGameTime(data.shockUntilGameTime() + WOUND_TICK_INTERVAL);
                changed = true;
            }
            if (data.painReliefUntilGameTime() > now) {
                data.setPainReliefUntilGameTime(data.painReliefUntilGameTime() + WOUND_TICK_INTERVAL);
                changed = true;
            }
            if (changed) data.save(player);
            return;
        }
        boolean changed = false;

        // Each kind is checked on its own; one pass can step down several kinds, each by at most
        // one level.
        changed |= recoverIfDue(player, data, TraumaKind.LACERATION, now);
        changed |= recoverIfDue(player, data, TraumaKind.DEEP_WOUND, now);
        changed |= recoverIfDue(player, data, TraumaKind.FRACTURE, now);
        changed |= recoverIfDue(player, data, TraumaKind.SHOCK, now);

        // Effects are reapplied only when now is a multiple of 20, using effective severities so
        // painkillers and a splint lower or remove them. Fracture 3 with a 1-level splint
        // reduction acts as 2, giving amplifier 1.
        if ((now % WOUND_TICK_INTERVAL) == 0L) {
            int fracture = effectiveFractureSeverity(data, now);
            int shock = effectiveShockSeverity(data, now);
            if (fracture > 0) {
                // Keep this short so Painkillers/Splint can immediately remove the
                // player from the movement penalty without waiting through the vanilla timer.
                player.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 30, Math.max(0, fracture - 1), true, false, true));
                int sprintBlock = ApocalypseConfig.VALUES.fractureSprintBlockSeverity.get();
                // A sprint-block setting of 0 or less never blocks; otherwise m_6858_(false) is
                // called at that fracture level and above. Shock does the same at a fixed level of
                // 3.
                if (sprintBlock > 0 && fracture >= sprintBlock) {
                    player.m_6858_(false);
                }
            }
            if (shock > 0) {
                player.m_7292_(new MobEffectInstance(MobEffects.f_19613_, 30, Math.max(0, shock - 1), true, false, true));
                if (shock >= 3) {
                    player.m_6858_(false);
                }
            }
        }

        // Only recovery changes are saved; the effects above are not part of the stored data.
        if (changed) data.save(player);
    }

    /**
     * Returns whether data changed. A kind with severity but no deadline gets a deadline from now
     * instead of recovering at once. A due kind drops one level and restarts at the lower level's
     * full duration, so severity 3 heals in three separate stretches.
     */
    private static boolean recoverIfDue(ServerPlayer player, PlayerWoundData data, TraumaKind kind, long now) {
        int severity = traumaSeverity(data, kind);
        if (severity <= 0) return false;
        long until = traumaUntil(data, kind);
        if (until <= 0L) {
            scheduleTraumaRecovery(data, kind, now, severity);
            return true;
        }
        if (now < until) return false;

        int remaining = Math.max(0, severity - 1);
        setTraumaSeverity(data, kind, remaining);
        if (remaining > 0) {
            scheduleTraumaRecovery(data, kind, now, remaining);
            player.m_5661_(Component.m_237110_("message.zombieapocalypse.trauma.improving", Component.m_237115_("hud.zombieapocalypse.trauma." + kind.translationKey()), remaining), true);
        } else {
            // Full recovery also clears the splint flag, so a later fracture starts unsplinted.
            setTraumaUntil(data, kind, 0L);
            if (kind == TraumaKind.FRACTURE) data.setFractureSplinted(false);
            player.m_5661_(Component.m_237110_("message.zombieapocalypse.trauma.recovered", Component.m_237115_("hud.zombieapocalypse.trauma." + kind.translationKey())), true);
        }
        return true;
    }


    /**
     * Duration is the configured seconds ×20, lengthened 25% per level above 1, with a one-pass
     * floor. 120 seconds at severity 3 gives 2400 × 1.5 = 3600 ticks. Severity 0 or less clears
     * the deadline.
     */
    private static void scheduleTraumaRecovery(PlayerWoundData data, TraumaKind kind, long now, int severity) {
        if (severity <= 0) {
            setTraumaUntil(data, kind, 0L);
            return;
        }
        int baseSeconds = switch (kind) {
            case LACERATION -> ApocalypseConfig.VALUES.lacerationRecoverySeconds.get();
            case DEEP_WOUND -> ApocalypseConfig.VALUES.deepWoundRecoverySeconds.get();
            case FRACTURE -> ApocalypseConfig.VALUES.fractureRecoverySeconds.get();
            case SHOCK -> ApocalypseConfig.VALUES.shockRecoverySeconds.get();
        };
        double severityFactor = 1.0D + Math.max(0, severity - 1) * 0.25D;
        long ticks = Math.max(WOUND_TICK_INTERVAL, (long) (baseSeconds * 20.0D * severityFactor));
        setTraumaUntil(data, kind, now + ticks);
    }

    /**
     * Re-injury at the same level adds a WoundPolishPolicy fraction of the full duration, capped
     * at now plus a multiple of it. With 3600 ticks, fraction 0.25 and cap factor 1.5, the
     * extension is 900 and the cap now + 5400. A deadline at now + 5000 moves to now + 5400; one
     * already there stays, returning false. Expired deadlines are never extended.
     */
    private static boolean extendTraumaRecovery(PlayerWoundData data, TraumaKind kind, long now, int severity) {
        if (severity <= 0) return false;
        long current = traumaUntil(data, kind);
        if (current <= now) return false;
        int baseSeconds = switch (kind) {
            case LACERATION -> ApocalypseConfig.VALUES.lacerationRecoverySeconds.get();
            case DEEP_WOUND -> ApocalypseConfig.VALUES.deepWoundRecoverySeconds.get();
            case FRACTURE -> ApocalypseConfig.VALUES.fractureRecoverySeconds.get();
            case SHOCK -> ApocalypseConfig.VALUES.shockRecoverySeconds.get();
        };
        double severityFactor = 1.0D + Math.max(0, severity - 1) * 0.25D;
        long baseTicks = Math.max(WOUND_TICK_INTERVAL, (long) (baseSeconds * 20.0D * severityFactor));
        long extension = Math.max(WOUND_TICK_INTERVAL, (long) (baseTicks
                * com.obvalor.zombieapocalypse.wound.WoundPolishPolicy.reinjuryExtensionFraction(kind.translationKey())));
        long cap = now + Math.max(WOUND_TICK_INTERVAL, (long) (baseTicks
                * com.obvalor.zombieapocalypse.wound.WoundPolishPolicy.reinjuryDeadlineCapFactor()));
        long next = Math.min(cap, current + extension);
        if (next <= current) return false;
        setTraumaUntil(data, kind, next);
        return true;
    }

    /**
     * The four helpers map a TraumaKind onto its PlayerWoundData fields; a new kind must be added
     * to all four.
     */
    private static int traumaSeverity(PlayerWoundData data, TraumaKind kind) {
        return switch (kind) {
            case LACERATION -> data.lacerationSeverity();
            case DEEP_WOUND -> data.deepWoundSeverity();
            case FRACTURE -> data.fractureSeverity();
            case SHOCK -> data.shockSeverity();
        };
    }

    private static long traumaUntil(PlayerWoundData data, TraumaKind kind) {
        return switch (kind) {
            case LACERATION -> data.lacerationUntilGameTime();
            case DEEP_WOUND -> data.deepWoundUntilGameTime();
            case FRACTURE -> data.fractureUntilGameTime();
            case SHOCK -> data.shockUntilGameTime();
        };
    }

    private static void setTraumaSeverity(PlayerWoundData data, TraumaKind kind, int value) {
        switch (kind) {
            case LACERATION -> data.setLacerationSeverity(value);
            case DEEP_WOUND -> data.setDeepWoundSeverity(value);
            case FRACTURE -> data.setFractureSeverity(value);
            case SHOCK -> data.setShockSeverity(value);
        }
    }

    private static void setTraumaUntil(PlayerWoundData data, TraumaKind kind, long value) {
        switch (kind) {
            case LACERATION -> data.setLacerationUntilGameTime(value);
            case DEEP_WOUND -> data.setDeepWoundUntilGameTime(value);
            case FRACTURE -> data.setFractureUntilGameTime(value);
            case SHOCK -> data.setShockUntilGameTime(value);
        }
    }

    /**
     * Relief subtracts painkillerPenaltyReduction levels only while now is before the deadline;
     * the deadline tick itself gives no relief.
     */
    private static int painReduction(PlayerWoundData data, long now) {
        return now < data.painReliefUntilGameTime() ? ApocalypseConfig.VALUES.painkillerPenaltyReduction.get() : 0;
    }

    /**
     * Penalty severity, not stored severity. A fracture of 3 with painkiller reduction 1 and
     * splint reduction 1 acts as 1, and the result never goes below 0.
     */
    public static int effectiveFractureSeverity(PlayerWoundData data, long now) {
        if (!systemEnabled()) return 0;
        int reduction = painReduction(data, now);
        if (data.fractureSplinted()) {
            reduction += ApocalypseConfig.VALUES.splintPenaltyReduction.get();
        }
        return Math.max(0, data.fractureSeverity() - reduction);
    }

    public static int effectiveShockSeverity(PlayerWoundData data, long now) {
        if (!systemEnabled()) return 0;
        return Math.max(0, data.shockSeverity() - painReduction(data, now));
    }

    /**
     * Scales the middle component of m_20184_ by 1 - fractureJumpPenaltyPerSeverity × effective
     * fracture, floored at 0.35. A penalty of 0.2 at fracture 2 leaves 0.6; 0.3 at fracture 3
     * would give 0.1, so the floor holds at 0.35. The other two components pass through unchanged.
     */
    public static void applyJumpPenalty(ServerPlayer player) {
        if (!systemEnabled() || !ApocalypseConfig.VALUES.enableTrauma.get() || PlayerApocalypseRules.isHarmless(player)) return;
        PlayerWoundData data = PlayerWoundData.read(player);
        int fracture = effectiveFractureSeverity(data, player.m_284548_().m_46467_());
        if (fracture <= 0) return;
        double reduction = ApocalypseConfig.VALUES.fractureJumpPenaltyPerSeverity.get() * fracture;
        double multiplier = Math.max(0.35D, 1.0D - reduction);
        player.m_20334_(player.m_20184_().f_82479_, player.m_20184_().f_82480_ * multiplier, player.m_20184_().f_82481_);
    }

    /**
     * translationKey is appended to "hud.zombieapocalypse.trauma." for messages and passed to
     * WoundPolishPolicy.reinjuryExtensionFraction. setTraumaForTest matches the upper-cased
     * constant names instead.
     */
    private enum TraumaKind {
        LACERATION("laceration"),
        DEEP_WOUND("deep_wound"),
        FRACTURE("fracture"),
        SHOCK("shock");

        private final String translationKey;

        TraumaKind(String translationKey) {
            this.translationKey = translationKey;
        }

        String translationKey() {
            return translationKey;
        }
    }

    /**
     * Delay is clottingSecondsPerSeverity ×20, lengthened 35% per level above 1, with a one-pass
     * floor: 30 seconds at severity 3 gives 600 × 1.7 = 1020 ticks. A deadline of 0 means no clot
     * is pending.
     */
    private static void scheduleNextClot(PlayerWoundData data, long now, int severity) {
        if (ApocalypseConfig.VALUES.naturalClottingEnabled.get() && severity > 0) {
            long base = ApocalypseConfig.VALUES.clottingSecondsPerSeverity.get() * 20L;
            double severityFactor = 1.0D + (severity - 1) * 0.35D;
            data.setNextClotGameTime(now + Math.max(WOUND_TICK_INTERVAL, (long) (base * severityFactor)));
        } else {
            data.setNextClotGameTime(0L);
        }
    }

    /**
     * Grants 140 ticks at amplifier severity - 1, so severity 1 shows as amplifier 0. If not
     * renewed, the effect lapses while stored bleeding continues.
     */
    private static void refreshBleedingEffect(ServerPlayer player, int severity) {
        player.m_7292_(new MobEffectInstance(ModEffects.BLEEDING.get(), 140, Math.max(0, severity - 1), true, false, true));
    }

    /**
     * Lowers bleeding by exactly one level and restarts both timers at the new level, so the next
     * bleed damage waits a full interval. Returns false with no change when there is no bleed.
     */
    public static boolean applyGauze(ServerPlayer player) {
        if (!systemEnabled()) return false;
        PlayerWoundData data = PlayerWoundData.read(player);
        int current = data.bleedingSeverity();
        if (current <= 0) {
            player.m_5661_(Component.m_237115_("message.zombieapocalypse.medical.no_bleeding"), true);
            return false;
        }

        long now = player.m_284548_().m_46467_();
        int remaining = Math.max(0, current - 1);
        data.setBleedingSeverity(remaining);
        data.setLastBleedDamageGameTime(now);
        if (remaining > 0) {
            scheduleNextClot(data, now, remaining);
            refreshBleedingEffect(player, remaining);
            player.m_5661_(Component.m_237110_("message.zombieapocalypse.medical.gauze_partial", remaining), true);
        } else {
            data.setNextClotGameTime(0L);
            player.m_21195_(ModEffects.BLEEDING.get());
            player.m_5661_(Component.m_237115_("message.zombieapocalypse.medical.gauze_used"), true);
        }
        data.save(player);
        playTreatmentSound(player);
        return true;
    }

    /**
     * Accepted for bleeding or a laceration. Bleeding drops by bandageSeverityReduction levels and
     * the laceration by one, each restarting its own timer. With reduction 2, bleeding 3 becomes 1
     * and laceration 1 heals outright. The bleed damage timer is left as it was.
     */
    public static boolean applyBandage(ServerPlayer player) {
        if (!systemEnabled()) return false;
        PlayerWoundData data = PlayerWoundData.read(player);
        int current = data.bleedingSeverity();
        int laceration = data.lacerationSeverity();
        if (current <= 0 && laceration <= 0) {
            player.m_5661_(Component.m_237115_("message.zombieapocalypse.medical.no_bandage_needed"), true);
            return false;
        }
        long now = player.m_284548_().m_46467_();
        if (current > 0) {
            int reduction = ApocalypseConfig.VALUES.bandageSeverityReduction.get();
            int remaining = Math.max(0, current - reduction);
            data.setBleedingSeverity(remaining);
            if (remaining > 0) {
                scheduleNextClot(data, now, remaining);
                refreshBleedingEffect(player, remaining);
            } else {
                data.setNextClotGameTime(0L);
                player.m_21195_(ModEffects.BLEEDING.get());
            }
        }
        if (laceration > 0) {
            int remainingLaceration = Math.max(0, laceration - 1);
            data.setLacerationSeverity(remainingLaceration);
            if (remainingLaceration > 0) {
                scheduleTraumaRecovery(data, TraumaKind.LACERATION, now, remainingLaceration);
            } else {
                data.setLacerationUntilGameTime(0L);
            }
        }
        data.save(player);
        player.m_5661_(Component.m_237115_("message.zombieapocalypse.medical.bandage_used"), true);
        playTreatmentSound(player);
        return true;
    }

    /**
     * True while at least 75% of a full dose remains, which blocks reapplication. With a 1200-tick
     * duration, 900 ticks left blocks and 899 allows. Expired deadlines and non-positive durations
     * never block.
     */
    private static boolean effectMostlyActive(long untilGameTime, long now, long fullDurationTicks) {
        if (untilGameTime <= now || fullDurationTicks <= 0L) return false;
        long remaining = untilGameTime - now;
        return remaining >= (long) (fullDurationTicks * 0.75D);
    }

    /**
     * Accepted when a bleed, laceration or deep wound exists, the player is infected, or the last
     * exposure is within the early-treatment window. Fracture and shock alone do not count.
     */
    public static boolean applyAntiseptic(ServerPlayer player) {
        if (!systemEnabled()) return false;
        PlayerWoundData data = PlayerWoundData.read(player);
        PlayerInfectionData infection = PlayerInfectionData.read(player);
        boolean infected = infection.stage() != InfectionStage.STAGE_0;
        long now = player.m_284548_().m_46467_();
        boolean recentExposure = data.lastExposureType() != ExposureType.NONE
                && now - data.lastExposureGameTime() <= ApocalypseConfig.VALUES.antisepticEarlyTreatmentWindowSeconds.get() * 20L;

        if (data.bleedingSeverity() <= 0
                && data.lacerationSeverity() <= 0
                && data.deepWoundSeverity() <= 0
                && !infected
                && !recentExposure) {
            player.m_5661_(Component.m_237115_("message.zombieapocalypse.medical.no_wound_to_clean"), true);
            return false;
        }

        long duration = ApocalypseConfig.VALUES.antisepticDurationSeconds.get() * 20L;
        // Infected players may reapply even while the previous dose is mostly active.
        if (effectMostlyActive(data.antisepticUntilGameTime(), now, duration) && !infected) {
            player.m_5661_(Component.m_237115_("message.zombieapocalypse.medical.antiseptic_still_active"), true);
            return false;
        }

        // The max keeps a longer running dose from being shortened by a fresh one.
        data.setAntisepticUntilGameTime(Math.max(data.antisepticUntilGameTime(), now + duration));

        boolean curedEarly = false;
        // Early cure is possible only at STAGE_1 and within the window since infection began,
        // scaled by the causing wound. A base of 0.6 becomes 0.45 for a BITE and 0.27 for a
        // DEEP_BITE. A cure resets the stage and grants temporary immunity.
        if (infected && infection.stage() == InfectionStage.STAGE_1) {
            long infectionAge = Math.max(0L, now - infection.infectionStartedGameTime());
            long window = ApocalypseConfig.VALUES.antisepticEarlyTreatmentWindowSeconds.get() * 20L;
            double exposurePenalty = switch (infection.originExposure()) {
                case BITE -> 0.75D;
                case DEEP_BITE -> 0.45D;
                default -> 1.00D;
            };
            double earlyCureChance = ApocalypseConfig.VALUES.antisepticEarlyCureChance.get() * exposurePenalty;
            if (infectionAge <= window && earlyCureChance > 0.0D && player.m_284548_().m_213780_().m_188500_() < earlyCureChance) {
                InfectionManager.setStage(player, InfectionStage.STAGE_0, false);
                grantTemporaryImmunity(data, now);
                curedEarly = true;
            }
        }
        // An uncured infection only has its progression delayed, while an uninfected player gets
        // temporary immunity. A cured player already got immunity above.
        if (!curedEarly && infected) {
            InfectionManager.delayProgression(player, ApocalypseConfig.VALUES.antisepticDelaySeconds.get() * 20L);
        } else if (!infected) {
            grantTemporaryImmunity(data, now);
        }

        data.save(player);
        player.m_5661_(Component.m_237115_(curedEarly
                ? "message.zombieapocalypse.medical.antiseptic_cured_early"
                : "message.zombieapocalypse.medical.antiseptic_used"), true);
        playTreatmentSound(player);
        return true;
    }

    /**
     * Refused at STAGE_0 and while a dose is mostly active. Otherwise it only extends the
     * antibiotics deadline read by infectionProgressionSpeedMultiplier and symptomsSuppressed; the
     * stage is not changed here.
     */
    public static boolean applyAntibiotics(ServerPlayer player) {
        if (!systemEnabled()) return false;
        PlayerInfectionData infection = PlayerInfectionData.read(player);
        if (infection.stage() == InfectionStage.STAGE_0) {
            player.m_5661_(Component.m_237115_("message.zombieapocalypse.medical.no_infection"), true);
            return false;
        }
        long now = player.m_284548_().m_46467_();
        PlayerWoundData data = PlayerWoundData.read(player);
        long duration = ApocalypseConfig.VALUES.antibioticsDurationSeconds.get() * 20L;
        if (effectMostlyActive(data.antibioticsUntilGameTime(), now, duration)) {
            player.m_5661_(Component.m_237115_("message.zombieapocalypse.medical.antibiotics_still_active"), true);
            return false;
        }
        data.setAntibioticsUntilGameTime(Math.max(data.antibioticsUntilGameTime(), now + duration));
        data.save(player);
        player.m_5661_(Component.m_237115_("message.zombieapocalypse.medical.antibiotics_used"), true);
        playTreatmentSound(player);
        return true;
    }

    public static boolean applyAntiviral(ServerPlayer player) {
        if (!systemEnabled()) return false;
        PlayerInfectionData infection = PlayerInfectionData.read(player);
        InfectionStage current = infection.stage();
        if (current == InfectionStage.STAGE_0) {
            player.m_5661_(Component.m_237115_("message.zombieapocalypse.medical.no_infection"), true);
            return false;
        }
        // Success moves the infection one stage down via byId(id - 1), so STAGE_3 goes to STAGE_2.
        // Any other stage has chance 0 and always fails. Reaching STAGE_0 grants temporary
        // immunity, and a failure delays progression yet still returns true.
        double successChance = switch (current) {
            case STAGE_1 -> ApocalypseConfig.VALUES.antiviralSuccessStageOne.get();
            case STAGE_2 -> ApocalypseConfig.VALUES.antiviralSuccessStageTwo.get();
            case STAGE_3 -> ApocalypseConfig.VALUES.antiviralSuccessStageThree.get();
            default -> 0.0D;
        };
        boolean success = successChance > 0.0D && player.m_284548_().m_213780_().m_188500_() < successChance;
        if (success) {
            InfectionStage target = InfectionStage.byId(current.id() - 1);
            InfectionManager.regressStage(player, target, true);
            if (target == InfectionStage.STAGE_0) {
                PlayerWoundData data = PlayerWoundData.read(player);
                grantTemporaryImmunity(data, player.m_284548_().m_46467_());
                data.save(player);
            }
            player.m_5661_(Component.m_237115_("message.zombieapocalypse.medical.antiviral_success"), true);
        } else {
            InfectionManager.delayProgression(player, ApocalypseConfig.VALUES.antiviralFailureDelaySeconds.get() * 20L);
            player.m_5661_(Component.m_237115_("message.zombieapocalypse.medical.antiviral_failed"), true);
        }
        playTreatmentSound(player);
        return true;
    }

    /**
     * Needed for bleeding, a laceration, deep wound or shock, an infection, or when m_21223_ is
     * below m_21233_. A fracture alone does not count and is never touched. Use clears the other
     * four injuries with their timers, passes medkitHealAmount to m_5634_ and only delays an
     * infection.
     */
    public static boolean applyMedkit(ServerPlayer player) {
        if (!systemEnabled()) return false;
        PlayerWoundData data = PlayerWoundData.read(player);
        boolean infected = PlayerInfectionData.read(player).stage() != InfectionStage.STAGE_0;
        boolean traumaUseful = data.lacerationSeverity() > 0 || data.deepWoundSeverity() > 0 || data.shockSeverity() > 0;
        boolean useful = data.bleedingSeverity() > 0 || traumaUseful || player.m_21223_() < player.m_21233_() || infected;
        if (!useful) {
            player.m_5661_(Component.m_237115_("message.zombieapocalypse.medical.no_medkit_needed"), true);
            return false;
        }

        data.setBleedingSeverity(0);
        data.setNextClotGameTime(0L);
        data.setLacerationSeverity(0);
        data.setLacerationUntilGameTime(0L);
        data.setDeepWoundSeverity(0);
        data.setDeepWoundUntilGameTime(0L);
        data.setShockSeverity(0);
        data.setShockUntilGameTime(0L);
        data.save(player);
        player.m_21195_(ModEffects.BLEEDING.get());
        player.m_5634_(ApocalypseConfig.VALUES.medkitHealAmount.get().floatValue());

        if (infected) {
            // The medkit is a general treatment, not a true cure. It only delays
            // the progression of a current infection.
            InfectionManager.delayProgression(player, ApocalypseConfig.VALUES.medkitInfectionDelaySeconds.get() * 20L);
        }
        player.m_5661_(Component.m_237115_("message.zombieapocalypse.medical.medkit_used"), true);
        playTreatmentSound(player);
        return true;
    }

    /**
     * Refused without a fracture or when already splinted. The time left, or the full configured
     * time with no deadline running, is scaled by splintRecoveryMultiplier with a 1200-tick floor.
     * 6000 ticks at 0.5 becomes 3000, while 1500 becomes 1200 rather than 750.
     */
    public static boolean applySplint(ServerPlayer player) {
        if (!systemEnabled()) return false;
        PlayerWoundData data = PlayerWoundData.read(player);
        if (data.fractureSeverity() <= 0) {
            player.m_5661_(Component.m_237115_("message.zombieapocalypse.medical.no_fracture"), true);
            return false;
        }
        if (data.fractureSplinted()) {
            player.m_5661_(Component.m_237115_("message.zombieapocalypse.medical.fracture_already_splinted"), true);
            return false;
        }

        long now = player.m_284548_().m_46467_();
        data.setFractureSplinted(true);
        long remaining = data.fractureUntilGameTime() > now
                ? data.fractureUntilGameTime() - now
                : ApocalypseConfig.VALUES.fractureRecoverySeconds.get() * 20L;
        // The configured splint multiplier scales the remaining recovery time,
        // which is held to a fixed minimum of one minute.
        long accelerated = Math.max(1200L,
                (long) (remaining * ApocalypseConfig.VALUES.splintRecoveryMultiplier.get()));
        data.setFractureUntilGameTime(now + accelerated);
        data.save(player);
        player.m_5661_(Component.m_237115_("message.zombieapocalypse.medical.splint_used"), true);
        playTreatmentSound(player);
        return true;
    }

    /**
     * Needs a fracture or shock and is refused while 75% of a dose remains. Relief lowers
     * effective fracture and shock by painkillerPenaltyReduction until it ends.
     */
    public static boolean applyPainkillers(ServerPlayer player) {
        if (!systemEnabled()) return false;
        PlayerWoundData data = PlayerWoundData.read(player);
        if (data.fractureSeverity() <= 0 && data.shockSeverity() <= 0) {
            player.m_5661_(Component.m_237115_("message.zombieapocalypse.medical.no_pain_relief_needed"), true);
            return false;
        }
        long now = player.m_284548_().m_46467_();
        long duration = ApocalypseConfig.VALUES.painkillerDurationSeconds.get() * 20L;
        if (effectMostlyActive(data.painReliefUntilGameTime(), now, duration)) {
            player.m_5661_(Component.m_237115_("message.zombieapocalypse.medical.painkillers_still_active"), true);
            return false;
        }
        data.setPainReliefUntilGameTime(Math.max(data.painReliefUntilGameTime(), now + duration));
        data.save(player);
        player.m_5661_(Component.m_237115_("message.zombieapocalypse.medical.painkillers_used"), true);
        playTreatmentSound(player);
        return true;
    }

    /**
     * Returns the bleeding left afterwards: the unchanged value for a non-positive reduction, and
     * 0 when not bleeding or with the system off. A reduction of 1 on severity 3 leaves 2, with
     * both timers restarted at now.
     */
    public static int applyExternalBleedingTreatment(ServerPlayer player, int severityReduction) {
        if (!systemEnabled()) return 0;
        if (severityReduction <= 0) return PlayerWoundData.read(player).bleedingSeverity();
        PlayerWoundData data = PlayerWoundData.read(player);
        int current = data.bleedingSeverity();
        if (current <= 0) return 0;
        int remaining = Math.max(0, current - severityReduction);
        data.setBleedingSeverity(remaining);
        long now = player.m_284548_().m_46467_();
        data.setLastBleedDamageGameTime(now);
        if (remaining > 0) {
            scheduleNextClot(data, now, remaining);
            refreshBleedingEffect(player, remaining);
        } else {
            data.setNextClotGameTime(0L);
            player.m_21195_(ModEffects.BLEEDING.get());
        }
        data.save(player);
        return remaining;
    }


    /**
     * Moves the bleed damage timer into the future, so damage waits ticks plus one interval. Ticks
     * 100 with a 60-tick interval put the next damage at now + 160; clotting is unaffected.
     */
    public static void deferExternalBleedDamage(ServerPlayer player, long ticks) {
        if (!systemEnabled()) return;
        if (ticks <= 0L) return;
        PlayerWoundData data = PlayerWoundData.read(player);
        if (data.bleedingSeverity() <= 0) return;
        long now = player.m_284548_().m_46467_();
        data.setLastBleedDamageGameTime(now + ticks);
        data.save(player);
        refreshBleedingEffect(player, data.bleedingSeverity());
    }

    /**
     * Extends antibiotics without the dose check of applyAntibiotics and without requiring an
     * infection; the max never shortens a longer dose.
     */
    public static void applyExternalAntibioticSupport(ServerPlayer player, long durationTicks) {
        if (!systemEnabled()) return;
        if (durationTicks <= 0L) return;
        long now = player.m_284548_().m_46467_();
        PlayerWoundData data = PlayerWoundData.read(player);
        data.setAntibioticsUntilGameTime(Math.max(data.antibioticsUntilGameTime(), now + durationTicks));
        data.save(player);
    }

    /**
     * Silent form of applyPainkillers: it needs trauma enabled and a fracture or shock, skips the
     * 75% check, and never shortens existing relief.
     */
    public static void applyExternalPainRelief(ServerPlayer player, long durationTicks) {
        if (!systemEnabled() || durationTicks <= 0L || !ApocalypseConfig.VALUES.enableTrauma.get()) return;
        PlayerWoundData data = PlayerWoundData.read(player);
        if (data.fractureSeverity() <= 0 && data.shockSeverity() <= 0) return;
        long now = player.m_284548_().m_46467_();
        data.setPainReliefUntilGameTime(Math.max(data.painReliefUntilGameTime(), now + durationTicks));
        data.save(player);
    }


    /**
     * The symptom relief deadline written here is read by symptomsSuppressed and status; a longer
     * running one is kept.
     */
    public static void applyExternalSymptomRelief(ServerPlayer player, long durationTicks) {
        if (!systemEnabled()) return;
        if (durationTicks <= 0L) return;
        long now = player.m_284548_().m_46467_();
        PlayerWoundData data = PlayerWoundData.read(player);
        data.setSymptomReliefUntilGameTime(Math.max(data.symptomReliefUntilGameTime(), now + durationTicks));
        data.save(player);
    }

    /**
     * Brings the BLEEDING effect back in line with stored severity, adding it or removing it as
     * needed.
     */
    public static void refreshPersistentWoundEffect(ServerPlayer player) {
        if (!systemEnabled()) return;
        int severity = PlayerWoundData.read(player).bleedingSeverity();
        if (severity > 0) {
            refreshBleedingEffect(player, severity);
        } else {
            player.m_21195_(ModEffects.BLEEDING.get());
        }
    }

    /**
     * Immunity runs temporaryImmunitySeconds ×20 from now but never cuts short a longer running
     * immunity.
     */
    private static void grantTemporaryImmunity(PlayerWoundData data, long now) {
        long ticks = ApocalypseConfig.VALUES.temporaryImmunitySeconds.get() * 20L;
        data.setInfectionImmunityUntilGameTime(Math.max(data.infectionImmunityUntilGameTime(), now + ticks));
    }

    public static boolean hasTemporaryInfectionImmunity(ServerPlayer player) {
        if (!systemEnabled()) return false;
        return player.m_284548_().m_46467_() < PlayerWoundData.read(player).infectionImmunityUntilGameTime();
    }

    /**
     * Immunity outranks antiseptic: while immune the chance is 0, whatever the antiseptic
     * multiplier is.
     */
    public static double infectionChanceMultiplier(ServerPlayer player) {
        if (!systemEnabled()) return 1.0D;
        PlayerWoundData data = PlayerWoundData.read(player);
        long now = player.m_284548_().m_46467_();
        if (now < data.infectionImmunityUntilGameTime()) {
            return 0.0D;
        }
        if (now < data.antisepticUntilGameTime()) {
            return ApocalypseConfig.VALUES.antisepticInfectionChanceMultiplier.get();
        }
        return 1.0D;
    }

    public static double infectionProgressionSpeedMultiplier(ServerPlayer player) {
        if (!systemEnabled()) return 1.0D;
        PlayerWoundData data = PlayerWoundData.read(player);
        if (player.m_284548_().m_46467_() < data.antibioticsUntilGameTime()) {
            return ApocalypseConfig.VALUES.antibioticsProgressionMultiplier.get();
        }
        return 1.0D;
    }

    /**
     * Either running antibiotics or running symptom relief is enough to suppress symptoms.
     */
    public static boolean symptomsSuppressed(ServerPlayer player) {
        if (!systemEnabled()) return false;
        PlayerWoundData data = PlayerWoundData.read(player);
        long now = player.m_284548_().m_46467_();
        return now < data.antibioticsUntilGameTime() || now < data.symptomReliefUntilGameTime();
    }

    /**
     * No systemEnabled check, so tickAll can wipe data after the system is switched off.
     */
    public static void clear(ServerPlayer player) {
        PlayerWoundData.clear(player);
        player.m_21195_(ModEffects.BLEEDING.get());
    }

    /**
     * Timers show as whole seconds left, rounded down and never negative. The exposure age uses -1
     * for NONE and is then left out of the text. Armor shows as a percentage, so protection 0.496
     * prints as -50%.
     */
    public static String status(ServerPlayer player) {
        if (!systemEnabled()) return "injury/medicine system disabled";
        PlayerWoundData data = PlayerWoundData.read(player);
        long now = player.m_284548_().m_46467_();
        long antiseptic = Math.max(0L, data.antisepticUntilGameTime() - now) / 20L;
        long antibiotics = Math.max(0L, data.antibioticsUntilGameTime() - now) / 20L;
        long relief = Math.max(0L, data.symptomReliefUntilGameTime() - now) / 20L;
        long painRelief = Math.max(0L, data.painReliefUntilGameTime() - now) / 20L;
        long immunity = Math.max(0L, data.infectionImmunityUntilGameTime() - now) / 20L;
        long exposureAge = data.lastExposureType() == ExposureType.NONE ? -1L : Math.max(0L, now - data.lastExposureGameTime()) / 20L;
        long clot = data.bleedingSeverity() > 0 && data.nextClotGameTime() > 0L ? Math.max(0L, data.nextClotGameTime() - now) / 20L : 0L;
        double biteArmor = armorProtection(player, ApocalypseConfig.VALUES.armorBiteProtectionPerPoint.get(), true) * 100.0D;
        double bleedArmor = armorProtection(player, ApocalypseConfig.VALUES.armorBleedProtectionPerPoint.get(), false) * 100.0D;
        return String.format(Locale.ROOT,
                "bleeding=%d | trauma L/D/F/S=%d/%d/%d/%d%s | painRelief=%ds | clotting=%ds | last wound=%s%s | antiseptic=%ds | antibiotics=%ds | symptom relief=%ds | immunity=%ds | armor: bite -%.0f%%, bleeding -%.0f%%",
                data.bleedingSeverity(),
                data.lacerationSeverity(),
                data.deepWoundSeverity(),
                data.fractureSeverity(),
                data.shockSeverity(),
                data.fractureSplinted() ? " splinted" : "",
                painRelief,
                clot,
                data.lastExposureType().name(),
                exposureAge < 0L ? "" : " " + exposureAge + "s ago",
                antiseptic,
                antibiotics,
                relief,
                immunity,
                biteArmor,
                bleedArmor);
    }

    /**
     * Writes severity unclamped. A value of 0 or less clears the clot timer and the effect; a
     * positive value starts timers at now as a real bleed would.
     */
    public static void setBleedingForTest(ServerPlayer player, int severity) {
        if (!systemEnabled()) return;
        PlayerWoundData data = PlayerWoundData.read(player);
        long now = player.m_284548_().m_46467_();
        data.setBleedingSeverity(severity);
        data.setLastBleedDamageGameTime(now);
        scheduleNextClot(data, now, severity);
        data.save(player);
        if (severity <= 0) {
            player.m_21195_(ModEffects.BLEEDING.get());
        } else {
            refreshBleedingEffect(player, severity);
        }
    }

    /**
     * Sets the exposure time to now, which counts toward the 80-tick repeat window and the
     * antiseptic early-treatment window.
     */
    public static void setExposureForTest(ServerPlayer player, ExposureType exposure) {
        if (!systemEnabled()) return;
        PlayerWoundData data = PlayerWoundData.read(player);
        data.setLastExposure(exposure, player.m_284548_().m_46467_());
        data.save(player);
    }

    /**
     * rawType must name a TraumaKind in any case, such as "deep_wound"; other text makes valueOf
     * throw IllegalArgumentException. A positive severity gets a fresh deadline, while 0 or less
     * clears it and, for a fracture, the splint.
     */
    public static void setTraumaForTest(ServerPlayer player, String rawType, int severity) {
        if (!systemEnabled()) return;
        TraumaKind kind = TraumaKind.valueOf(rawType.toUpperCase(Locale.ROOT));
        PlayerWoundData data = PlayerWoundData.read(player);
        long now = player.m_284548_().m_46467_();
        setTraumaSeverity(data, kind, severity);
        if (severity > 0) {
            scheduleTraumaRecovery(data, kind, now, severity);
        } else {
            setTraumaUntil(data, kind, 0L);
        }
        if (kind == TraumaKind.FRACTURE && severity <= 0) {
            data.setFractureSplinted(false);
        }
        data.save(player);
    }

    /**
     * Played by every applyX treatment that returns true; the external treatments play no sound.
     */
    private static void playTreatmentSound(ServerPlayer player) {
        player.m_284548_().m_5594_(null, player.m_20183_(), SoundEvents.f_12642_, SoundSource.PLAYERS, 0.7F, 1.10F);
    }
}
