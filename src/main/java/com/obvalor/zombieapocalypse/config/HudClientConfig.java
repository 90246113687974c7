/*
 * Builds the client HUD config spec once in a static initializer and keeps both the built spec and
 * its value handles as constants. The handles live in Values, whose constructor defines every
 * entry under a status_hud section. save writes back to disk the loaded client config that uses
 * this spec.
 */
package com.obvalor.zombieapocalypse.config;

import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.fml.config.ConfigTracker;
import net.minecraftforge.fml.config.ModConfig;

public final class HudClientConfig {
    public static final ForgeConfigSpec SPEC;
    public static final Values VALUES;

    static {
        // Values must be constructed before build, because only entries defined before build
        // become part of SPEC.
        ForgeConfigSpec.Builder builder = new ForgeConfigSpec.Builder();
        VALUES = new Values(builder);
        SPEC = builder.build();
    }

    /**
     * Private, so the class is used only through its static members.
     */
    private HudClientConfig() {}

    /** Saves client-only HUD settings immediately. */
    public static void save() {
        // Scans every config Forge tracks and saves only a client config of this mod backed by
        // this exact SPEC instance; if none matches, for example before the spec is registered,
        // nothing is saved.
        for (ModConfig config : ConfigTracker.INSTANCE.fileMap().values()) {
            if (config.getType() == ModConfig.Type.CLIENT && "zombieapocalypse".equals(config.getModId()) && config.getSpec() == SPEC) {
                config.save();
                // Returns at the first match, so each call writes at most one file.
                return;
            }
        }
    }

    public static final class Values {
        public final ForgeConfigSpec.BooleanValue enabled;
        public final ForgeConfigSpec.BooleanValue showApocalypse;
        public final ForgeConfigSpec.BooleanValue showThreat;
        public final ForgeConfigSpec.BooleanValue showInfection;
        public final ForgeConfigSpec.BooleanValue showBleeding;
        public final ForgeConfigSpec.BooleanValue background;
        public final ForgeConfigSpec.BooleanValue textShadow;
        public final ForgeConfigSpec.BooleanValue statusColors;
        public final ForgeConfigSpec.BooleanValue highContrast;
        public final ForgeConfigSpec.EnumValue<HudAnchor> anchor;
        public final ForgeConfigSpec.DoubleValue scale;
        public final ForgeConfigSpec.IntValue offsetX;
        public final ForgeConfigSpec.IntValue offsetY;

        /**
         * Package-private, so entries are defined only by the static initializer in this package;
         * every key lands under status_hud, for example status_hud.scale.
         */
        Values(ForgeConfigSpec.Builder b) {
            b.push("status_hud");
            enabled = b.comment("Master toggle for the compact Zombie Apocalypse status HUD.")
                    .define("enabled", true);
            showApocalypse = b.comment("Show the current apocalypse/progression level.")
                    .define("showApocalypse", true);
            showThreat = b.comment("Show the qualitative local threat state without exposing hidden numeric threat data.")
                    .define("showThreat", true);
            showInfection = b.comment("Show infection stage when the player is infected.")
                    .define("showInfection", true);
            showBleeding = b.comment("Show bleeding severity when the injury/medicine system is enabled and the player is bleeding.")
                    .define("showBleeding", true);
            background = b.comment("Draw a translucent backdrop behind the status lines.")
                    .define("background", true);
            textShadow = b.comment("Draw the normal Minecraft text shadow behind HUD labels.")
                    .define("textShadow", true);
            statusColors = b.comment("Use status colors. Disable for a neutral monochrome HUD that never relies on color.")
                    .define("statusColors", true);
            highContrast = b.comment("Increase backdrop opacity and use brighter status colors for readability.")
                    .define("highContrast", false);
            anchor = b.comment("Corner used to anchor the HUD. Offsets become inward margins from this corner.")
                    .defineEnum("anchor", HudAnchor.TOP_LEFT);
            // Bounded to 0.75–1.50; Forge's correction of the file replaces a value outside that
            // range with the default 1.0.
            scale = b.comment("Scale of the status HUD independent of Minecraft GUI scale.")
                    .defineInRange("scale", 1.0D, 0.75D, 1.50D);
            // Both offsets are bounded to 0–500, so they can never be negative.
            offsetX = b.comment("Horizontal inward margin from the selected HUD anchor.")
                    .defineInRange("offsetX", 6, 0, 500);
            offsetY = b.comment("Vertical inward margin from the selected HUD anchor.")
                    .defineInRange("offsetY", 6, 0, 500);
            // Closes status_hud before build, so the section is balanced when SPEC is created.
            b.pop();
        }
    }
}
