package com.obvalor.zombieapocalypse.item;

/** Side-effect-free rules for survival utility item modes and cooldowns. */
public final class SurvivalUtilityPolicy {
    private SurvivalUtilityPolicy() {
    }

    /**
     * The mode is exactly the sneak state: sneaking selects the detailed read.
     */
    public static boolean detailedRead(boolean sneaking) {
        return sneaking;
    }

    /**
     * Fortification inspection is likewise chosen only while sneaking.
     */
    public static boolean inspectFortification(boolean sneaking) {
        return sneaking;
    }

    /**
     * This value is shared so the throw cooldown is set in one place, as NoiseMakerItem does.
     */
    public static int noiseMakerThrowCooldownTicks() {
        return 8;
    }
}
