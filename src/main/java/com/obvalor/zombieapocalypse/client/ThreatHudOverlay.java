/*
 * Draws a small status box on the HUD with up to four lines, all read from ClientThreatHudState.
 * On each call, render checks config and client state, builds the enabled lines and measures them.
 * It then asks HudLayoutPolicy where to place the box and draws an optional background and the
 * text under a translate and scale. The color helpers give each line a base color, which config
 * can brighten or replace with one neutral color.
 */
package com.obvalor.zombieapocalypse.client;

import com.obvalor.zombieapocalypse.apocalypse.ApocalypseLevel;
import com.obvalor.zombieapocalypse.config.HudClientConfig;
import com.obvalor.zombieapocalypse.core.PlayerApocalypseRules;
import com.obvalor.zombieapocalypse.network.ThreatAwareness;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraftforge.client.gui.overlay.ForgeGui;
import net.minecraftforge.client.gui.overlay.IGuiOverlay;

public final class ThreatHudOverlay {
    /**
     * The method reference fits the IGuiOverlay signature, so render gets the screen size on each
     * call.
     */
    public static final IGuiOverlay OVERLAY = ThreatHudOverlay::render;

    private ThreatHudOverlay() {}

    private static void render(ForgeGui forgeGui, GuiGraphics graphics, float partialTick, int screenWidth, int screenHeight) {
        Minecraft minecraft = Minecraft.m_91087_();
        // Nothing is drawn in any of these cases: the HUD is disabled, the player or level field
        // is null, isHarmless exempts the player, either option flag is set, or the state is not
        // fresh.
        if (!HudClientConfig.VALUES.enabled.get() || minecraft.f_91074_ == null || minecraft.f_91073_ == null
                || PlayerApocalypseRules.isHarmless(minecraft.f_91074_) || minecraft.f_91066_.f_92062_
                || minecraft.f_91066_.f_92063_ || !ClientThreatHudState.fresh()) {
            return;
        }

        List<Line> lines = new ArrayList<>(4);
        if (HudClientConfig.VALUES.showApocalypse.get()) {
            ApocalypseLevel level = ApocalypseLevel.byId(ClientThreatHudState.apocalypseLevel());
            lines.add(new Line(Component.m_237110_("hud.zombieapocalypse.apocalypse",
                    Component.m_237115_("hud.zombieapocalypse.apocalypse." + level.name().toLowerCase(Locale.ROOT))), 0xFFE7D58A));
        }
        if (HudClientConfig.VALUES.showThreat.get()) {
            ThreatAwareness threat = ClientThreatHudState.threat();
            lines.add(new Line(Component.m_237110_("hud.zombieapocalypse.threat",
                    Component.m_237115_("hud.zombieapocalypse.threat." + threat.name().toLowerCase(Locale.ROOT))), threatColor(threat)));
        }
        // Infection and bleeding lines appear only for values above zero. The value becomes the
        // key suffix, so stage 2 reads hud.zombieapocalypse.infection.stage_2.
        if (HudClientConfig.VALUES.showInfection.get() && ClientThreatHudState.infectionStage() > 0) {
            int stage = ClientThreatHudState.infectionStage();
            lines.add(new Line(Component.m_237110_("hud.zombieapocalypse.infection",
                    Component.m_237115_("hud.zombieapocalypse.infection.stage_" + stage)), infectionColor(stage)));
        }
        if (HudClientConfig.VALUES.showBleeding.get() && ClientThreatHudState.bleedingSeverity() > 0) {
            int severity = ClientThreatHudState.bleedingSeverity();
            lines.add(new Line(Component.m_237110_("hud.zombieapocalypse.bleeding",
                    Component.m_237115_("hud.zombieapocalypse.bleeding.severity_" + severity)), 0xFFFF6B6B));
        }
        // Every line can be switched off, so an empty list stops here before any placement
        // happens.
        if (lines.isEmpty()) {
            return;
        }

        int contentWidth = 0;
        for (Line line : lines) {
            contentWidth = Math.max(contentWidth, minecraft.f_91062_.m_92852_(line.text));
        }
        // Each line takes ten units, so three lines give a content height of 30 before scaling.
        int contentHeight = lines.size() * 10;
        HudLayoutPolicy.Placement placement = HudLayoutPolicy.place(
                HudClientConfig.VALUES.anchor.get(), screenWidth, screenHeight, contentWidth, contentHeight,
                HudClientConfig.VALUES.scale.get(), HudClientConfig.VALUES.offsetX.get(),
                HudClientConfig.VALUES.offsetY.get());
        boolean highContrast = HudClientConfig.VALUES.highContrast.get();
        boolean colorize = HudClientConfig.VALUES.statusColors.get();
        boolean shadow = HudClientConfig.VALUES.textShadow.get();
        double scale = placement.scale();

        graphics.m_280168_().m_85836_();
        // The origin sits 3 scaled units inside the placement, which matches the background's -3
        // margin. At scale 2 the text starts 6 pixels in.
        graphics.m_280168_().m_85837_(placement.x() + 3.0 * scale, placement.y() + 3.0 * scale, 0.0);
        graphics.m_280168_().m_85841_((float) scale, (float) scale, 1.0F);
        if (HudClientConfig.VALUES.background.get() || highContrast) {
            // High contrast forces the background on and gives it a more opaque alpha.
            graphics.m_280509_(-3, -3, contentWidth + 4, contentHeight + 2,
                    highContrast ? 0xD9000000 : 0x66000000);
        }
        for (int i = 0; i < lines.size(); i++) {
            Line line = lines.get(i);
            // Without status colors, every line uses one fixed color.
            int color = colorize ? (highContrast ? brighten(line.color) : line.color) : 0xFFF4F4F4;
            graphics.m_280614_(minecraft.f_91062_, line.text, 0, i * 10, color, shadow);
        }
        graphics.m_280168_().m_85849_();
    }

    /**
     * Adds 28 to each RGB channel, capped at 255, and forces full alpha: 0xFFE7D58A becomes
     * 0xFFFFF1A6.
     */
    private static int brighten(int argb) {
        int r = Math.min(255, ((argb >> 16) & 0xFF) + 28);
        int g = Math.min(255, ((argb >> 8) & 0xFF) + 28);
        int b = Math.min(255, (argb & 0xFF) + 28);
        return 0xFF000000 | (r << 16) | (g << 8) | b;
    }

    private static int threatColor(ThreatAwareness threat) {
        // The switch has no default, so a new ThreatAwareness constant will not compile until it
        // gets a color here.
        return switch (threat) {
            case CALM -> 0xFF83D483;
            case UNEASY -> 0xFFE8D27C;
            case ALERT -> 0xFFFFB35C;
            case HUNTED -> 0xFFFF7B64;
            case SIEGE -> 0xFFFF5151;
        };
    }

    private static int infectionColor(int stage) {
        // Stage 3 and above share one color, and stage 1 falls to the last color. render never
        // calls this for stage 0.
        return stage >= 3 ? 0xFFFF4F72 : stage == 2 ? 0xFFFF9366 : 0xFFE6C875;
    }

    private record Line(Component text, int color) {}
}
