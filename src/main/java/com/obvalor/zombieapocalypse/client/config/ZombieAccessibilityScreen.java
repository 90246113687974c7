/*
 * Lets the player edit HUD display options on a local copy and writes them back only on save. The
 * constructor loads every option from HudClientConfig.VALUES into fields, snapping the stored
 * scale to one of the fixed SCALES steps. Each button changes only these fields and relabels
 * itself. Reset puts hard-coded defaults into the fields. Save copies every field back, calls
 * HudClientConfig.save() and returns to the parent screen, while Cancel returns without saving.
 */
package com.obvalor.zombieapocalypse.client.config;

import com.obvalor.zombieapocalypse.config.HudAnchor;
import com.obvalor.zombieapocalypse.config.HudClientConfig;

import java.util.Locale;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/** Client-side HUD accessibility settings, stored in the client config. */
public final class ZombieAccessibilityScreen extends Screen {
    /**
     * Fixed scale steps the scale button cycles through in this order. Loading snaps to one of
     * them, reset uses 1.0 and cycling picks from this array, so the scale field only ever holds
     * one of these values.
     */
    private static final double[] SCALES = {0.75, 1.0, 1.25, 1.5};

    /**
     * Screen shown again when this one is left by Save or Cancel.
     */
    private final Screen parent;
    /**
     * Working copies of the config values, edited by the buttons; nothing reaches HudClientConfig
     * until saveAndClose.
     */
    private boolean enabled;
    private boolean showApocalypse;
    private boolean showThreat;
    private boolean showInfection;
    private boolean showBleeding;
    private boolean background;
    private boolean textShadow;
    private boolean statusColors;
    private boolean highContrast;
    private HudAnchor anchor;
    private double scale;

    public ZombieAccessibilityScreen(Screen parent) {
        super(Component.m_237115_("screen.zombieapocalypse.accessibility.title"));
        this.parent = parent;
        loadCurrent();
    }

    private void loadCurrent() {
        enabled = HudClientConfig.VALUES.enabled.get();
        showApocalypse = HudClientConfig.VALUES.showApocalypse.get();
        showThreat = HudClientConfig.VALUES.showThreat.get();
        showInfection = HudClientConfig.VALUES.showInfection.get();
        showBleeding = HudClientConfig.VALUES.showBleeding.get();
        background = HudClientConfig.VALUES.background.get();
        textShadow = HudClientConfig.VALUES.textShadow.get();
        statusColors = HudClientConfig.VALUES.statusColors.get();
        highContrast = HudClientConfig.VALUES.highContrast.get();
        anchor = HudClientConfig.VALUES.anchor.get();
        scale = nearestScale(HudClientConfig.VALUES.scale.get());
    }

    @Override
    protected void m_7856_() {
        int center = this.f_96543_ / 2;
        int gap = 6;
        // Column width is half of what remains after a 54-pixel margin, clamped to 132..196. For
        // example, with f_96543_ at 400, (400-54)/2 = 173, so the left column starts at 200-173-3
        // = 24 and the right at 203, leaving a 6-pixel gap around center.
        int buttonWidth = Math.min(196, Math.max(132, (this.f_96543_ - 54) / 2));
        int left = center - buttonWidth - gap / 2;
        int right = center + gap / 2;
        int y = 58;
        int step = 27;

        // Rows are 27 apart, which is a 20-pixel button plus 7 pixels of spacing. The left column
        // holds the enabled switch and the per-element visibility options, the right holds layout
        // and style options, and high contrast sits alone on the last row.
        addToggle(left, y, buttonWidth, "enabled", () -> enabled, value -> enabled = value);
        addCycleAnchor(right, y, buttonWidth);
        y += step;
        addToggle(left, y, buttonWidth, "show_apocalypse", () -> showApocalypse, value -> showApocalypse = value);
        addCycleScale(right, y, buttonWidth);
        y += step;
        addToggle(left, y, buttonWidth, "show_threat", () -> showThreat, value -> showThreat = value);
        addToggle(right, y, buttonWidth, "background", () -> background, value -> background = value);
        y += step;
        addToggle(left, y, buttonWidth, "show_infection", () -> showInfection, value -> showInfection = value);
        addToggle(right, y, buttonWidth, "text_shadow", () -> textShadow, value -> textShadow = value);
        y += step;
        addToggle(left, y, buttonWidth, "show_bleeding", () -> showBleeding, value -> showBleeding = value);
        addToggle(right, y, buttonWidth, "status_colors", () -> statusColors, value -> statusColors = value);
        y += step;
        addToggle(left, y, buttonWidth, "high_contrast", () -> highContrast, value -> highContrast = value);

        int bottomY = this.f_96544_ - 29;
        // Bottom buttons take a third of the width after a 34-pixel margin, clamped to 90..126,
        // and total adds the two 4-pixel gaps. For example, at 400, (400-34)/3 = 122, total is 374
        // and start is 13, so the buttons sit at 13, 139 and 265.
        int small = Math.min(126, Math.max(90, (this.f_96543_ - 34) / 3));
        int total = small * 3 + 8;
        int start = center - (total / 2);
        this.m_142416_(Button.m_253074_(Component.m_237115_("screen.zombieapocalypse.accessibility.reset"), button -> {
            // resetDefaults changes only the fields, not the labels of buttons already built,
            // which are set when a button is created or clicked; the following call runs after the
            // fields hold the defaults.
            resetDefaults();
            this.m_232761_();
        }).m_252987_(start, bottomY, small, 20).m_253136_());
        this.m_142416_(Button.m_253074_(Component.m_237115_("gui.cancel"), button -> m_7379_())
                .m_252987_(start + small + 4, bottomY, small, 20).m_253136_());
        this.m_142416_(Button.m_253074_(Component.m_237115_("screen.zombieapocalypse.accessibility.save"), button -> saveAndClose())
                .m_252987_(start + (small + 4) * 2, bottomY, small, 20).m_253136_());
    }

    private void addToggle(int x, int y, int width, String key, BoolGetter getter, BoolSetter setter) {
        Component label = Component.m_237115_("screen.zombieapocalypse.accessibility." + key);
        // The label component is built once and captured, but each click reads the current value
        // through the getter instead of a captured boolean, so repeated clicks keep alternating on
        // and off.
        Button button = Button.m_253074_(toggleLabel(label, getter.get()), btn -> {
            boolean next = !getter.get();
            setter.set(next);
            btn.m_93666_(toggleLabel(label, next));
        }).m_252987_(x, y, width, 20).m_253136_();
        button.m_257544_(Tooltip.m_257550_(Component.m_237115_("screen.zombieapocalypse.accessibility." + key + ".tooltip")));
        this.m_142416_(button);
    }

    private void addCycleAnchor(int x, int y, int width) {
        Button button = Button.m_253074_(anchorLabel(), btn -> {
            anchor = anchor.next();
            btn.m_93666_(anchorLabel());
        }).m_252987_(x, y, width, 20).m_253136_();
        button.m_257544_(Tooltip.m_257550_(Component.m_237115_("screen.zombieapocalypse.accessibility.anchor.tooltip")));
        this.m_142416_(button);
    }

    private void addCycleScale(int x, int y, int width) {
        Button button = Button.m_253074_(scaleLabel(), btn -> {
            int current = 0;
            // Finds the index of the current scale using a small tolerance for floating point. If
            // nothing matches, current stays 0 and the next step is 1.0. For example, 1.5 is index
            // 3, and (3+1) % 4 = 0 wraps it to 0.75.
            for (int i = 0; i < SCALES.length; i++) {
                if (Math.abs(SCALES[i] - scale) < 0.001D) current = i;
            }
            scale = SCALES[(current + 1) % SCALES.length];
            btn.m_93666_(scaleLabel());
        }).m_252987_(x, y, width, 20).m_253136_();
        button.m_257544_(Tooltip.m_257550_(Component.m_237115_("screen.zombieapocalypse.accessibility.scale.tooltip")));
        this.m_142416_(button);
    }

    private Component toggleLabel(Component label, boolean value) {
        return Component.m_237110_("screen.zombieapocalypse.accessibility.option", label, Component.m_237115_(value ? "options.on" : "options.off"));
    }

    private Component anchorLabel() {
        return Component.m_237110_("screen.zombieapocalypse.accessibility.option", Component.m_237115_("screen.zombieapocalypse.accessibility.anchor"), Component.m_237115_(anchor.translationKey()));
    }

    private Component scaleLabel() {
        // Shows scale as a whole percentage by rounding scale*100, so 1.25 reads 125%; Locale.ROOT
        // keeps the digits the same in any locale.
        return Component.m_237110_("screen.zombieapocalypse.accessibility.option", Component.m_237115_("screen.zombieapocalypse.accessibility.scale"), Component.m_237113_(String.format(Locale.ROOT, "%d%%", Math.round(scale * 100.0D))));
    }

    private void saveAndClose() {
        HudClientConfig.VALUES.enabled.set(enabled);
        HudClientConfig.VALUES.showApocalypse.set(showApocalypse);
        HudClientConfig.VALUES.showThreat.set(showThreat);
        HudClientConfig.VALUES.showInfection.set(showInfection);
        HudClientConfig.VALUES.showBleeding.set(showBleeding);
        HudClientConfig.VALUES.background.set(background);
        HudClientConfig.VALUES.textShadow.set(textShadow);
        HudClientConfig.VALUES.statusColors.set(statusColors);
        HudClientConfig.VALUES.highContrast.set(highContrast);
        HudClientConfig.VALUES.anchor.set(anchor);
        HudClientConfig.VALUES.scale.set(scale);
        // Every value is set before this single save call, so the config is written once with all
        // fields together.
        HudClientConfig.save();
        // The parent is shown only when f_96541_ is non-null. The same step is in m_7379_, which
        // the Cancel button calls, so Cancel leaves without the set calls or the save.
        if (this.f_96541_ != null) this.f_96541_.m_91152_(parent);
    }

    private void resetDefaults() {
        // Defaults turn every display and style option on except high contrast, with a top-left
        // anchor and a scale of 1.0; these values are hard-coded here.
        enabled = true;
        showApocalypse = true;
        showThreat = true;
        showInfection = true;
        showBleeding = true;
        background = true;
        textShadow = true;
        statusColors = true;
        highContrast = false;
        anchor = HudAnchor.TOP_LEFT;
        scale = 1.0D;
    }

    /**
     * Returns the SCALES entry closest to value. The strict less-than keeps the earlier, smaller
     * step on a tie, so 0.875 becomes 0.75, and anything above 1.5 becomes 1.5.
     */
    private static double nearestScale(double value) {
        double best = SCALES[0];
        double distance = Math.abs(value - best);
        for (double candidate : SCALES) {
            double candidateDistance = Math.abs(value - candidate);
            if (candidateDistance < distance) {
                best = candidate;
                distance = candidateDistance;
            }
        }
        return best;
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // The title at y 16 and the subtitle at 34 sit above the first button row at 58; the
        // superclass call comes after the text.
        this.m_280273_(graphics);
        graphics.m_280653_(this.f_96547_, this.f_96539_, this.f_96543_ / 2, 16, 0xFFFFFF);
        graphics.m_280653_(this.f_96547_, Component.m_237115_("screen.zombieapocalypse.accessibility.subtitle"), this.f_96543_ / 2, 34, 0xFFB8B8B8);
        super.m_88315_(graphics, mouseX, mouseY, partialTick);
    }

    @Override
    public void m_7379_() {
        if (this.f_96541_ != null) this.f_96541_.m_91152_(parent);
    }

    /**
     * These two small callbacks let addToggle read and write any one of the boolean fields through
     * lambdas.
     */
    @FunctionalInterface
    private interface BoolGetter { boolean get(); }

    @FunctionalInterface
    private interface BoolSetter { void set(boolean value); }
}
