/*
 * Lists speech events, each with a count of numbered line variants, and builds a translatable
 * component for one randomly chosen variant. Keys take the form speech.zombieapocalypse.<lowercase
 * name>.<n>, so each translation file must define every suffix from 1 up to the declared count.
 */
package com.obvalor.zombieapocalypse.human.social;

import java.util.Locale;

import net.minecraft.network.chat.Component;
import net.minecraft.util.RandomSource;

/**
 * Every variant of a speech event has its own translation key, so a missing
 * translation shows only that single key.
 */
public enum HumanSpeechEvent {
    GREETING_ALLY(3), GREETING_FRIENDLY(3), GREETING_NEUTRAL(3),
    WARNING_SUSPICIOUS(3), WARNING_HOSTILE(3), CONTACT(3), RUNNER(3),
    RELOAD(3), RETREAT(3), COVER(2), WOUNDED(3), BLEEDING(2),
    MEDIC_AID(3), MEDIC_SUPPLIES_LOW(3), CAMP_FOOD_LOW(2), CAMP_WATER_LOW(2),
    CAMP_AMMO_LOW(2), SELF_TREATMENT(2), INFECTED(2), OUT_OF_AMMO(2),
    ALLY_DOWN(3), ALLY_DOWN_CALM(2), ALLY_DOWN_CAUTIOUS(2), ALLY_DOWN_BRAVE(2),
    ALLY_DOWN_AGGRESSIVE(2), ALLY_DOWN_LOYAL(2), GRUDGE_WARNING(3),
    TRUST_GREETING(2), CONTACT_CAUTIOUS(2), CONTACT_AGGRESSIVE(2),
    ORDER_ACK(3), HOLD_FIRE(2), FIRE_AT_WILL(2), REGROUP(2), PATROL(2),
    MORALE_SHAKEN(3), MORALE_ROUT(3), SURRENDER(3), MORALE_RALLY(2),
    NEED_COVER(3), FLANKING(3), MEDIC_COVER(3), LEADER_RETREAT(3),
    TACTICAL_ACK(4), AMMO_ACK(2), RETREAT_ACK(2), FLANK_ACK(2);

    private final int variants;
    /**
     * Counts below 1 are raised to 1, so the random bound in component stays positive.
     */
    HumanSpeechEvent(int variants) { this.variants = Math.max(1, variants); }

    public Component component(RandomSource random) {
        // A single-variant event skips the random draw and always uses suffix 1; otherwise the
        // suffix is 1 plus the m_188503_ result.
        int variant = variants == 1 ? 1 : 1 + random.m_188503_(variants);
        // Locale.ROOT keeps the lowercase key the same whatever the server's default locale is.
        return Component.m_237115_("speech.zombieapocalypse." + name().toLowerCase(Locale.ROOT) + "." + variant);
    }
}
