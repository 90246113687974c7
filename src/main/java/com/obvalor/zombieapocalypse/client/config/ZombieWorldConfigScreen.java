/*
 * Builds and draws a screen for editing world config defaults, grouped into category tabs, with
 * four difficulty preset buttons, paged rows of on/off toggles or numeric text boxes, and save and
 * cancel buttons. The values map is loaded once in the constructor, changed by each widget's
 * callback and by presets, and written out only by saveAndClose. The layout method clears and
 * refills visibleOptions and labelHitboxes on every call, and the render method reads those
 * hitboxes to draw wrapped labels and hover tooltips. selectedCategory and page survive each
 * rebuild and are clamped back into range at its start.
 */
package com.obvalor.zombieapocalypse.client.config;

import com.obvalor.zombieapocalypse.config.DifficultyPresetPolicy;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.resources.language.I18n;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

public final class ZombieWorldConfigScreen extends Screen {
    private final Screen parent;
    private final List<WorldConfigDefaults.OptionDef> allOptions;
    private final List<String> categories;
    private final Map<String, String> values;

    private int selectedCategory;
    private int page;
    private int pageCount = 1;
    private Component status = Component.m_237119_();

    public ZombieWorldConfigScreen(Screen parent) {
        super(Component.m_237115_("screen.zombieapocalypse.world_config.title"));
        this.parent = parent;
        this.allOptions = WorldConfigDefaults.options();
        this.categories = WorldConfigDefaults.categories(allOptions);
        this.values = WorldConfigDefaults.load();
    }

    @Override
    protected void m_7856_() {
        visibleOptions.clear();
        labelHitboxes.clear();
        // With no categories the method returns here, so no tabs, rows or save and cancel buttons
        // are added.
        if (categories.isEmpty()) return;
        selectedCategory = Math.max(0, Math.min(selectedCategory, categories.size() - 1));

        int centerX = this.f_96543_ / 2;
        int tabY = 26;
        // Width is split into thirds and clamped to 92..132; at width 400, (400 - 40) / 3 = 120,
        // so the tabs span 3 * 120 + 2 * 4 = 368 and start at 200 - 184 = 16.
        int tabWidth = Math.min(132, Math.max(92, (this.f_96543_ - 40) / 3));
        int tabGap = 4;
        int totalTabs = tabWidth * 3 + tabGap * 2;
        int tabStart = centerX - totalTabs / 2;

        for (int i = 0; i < categories.size(); i++) {
            // The loop variable is copied so the click lambda captures a fixed tab index.
            int index = i;
            String category = categories.get(i);
            Button tab = Button.m_253074_(categoryLabel(category), button -> {
                        selectedCategory = index;
                        page = 0;
                        this.m_232761_();
                    })
                    .m_252987_(tabStart + i * (tabWidth + tabGap), tabY, tabWidth, 20)
                    .m_253136_();
            // f_93623_ is false only for the selected tab.
            tab.f_93623_ = i != selectedCategory;
            tab.m_257544_(Tooltip.m_257550_(categoryTooltip(category)));
            this.m_142416_(tab);
        }

        int presetY = 51;
        int presetWidth = Math.min(88, Math.max(66, (this.f_96543_ - 42) / 4));
        // The extra 12 is the three 4-pixel gaps between the four buttons; at width 400 each is
        // min(88, 358 / 4) = 88, so the row spans 364 and starts at 18.
        int presetTotal = presetWidth * 4 + 12;
        int presetStart = centerX - presetTotal / 2;
        addPresetButton(DifficultyPresetPolicy.Preset.DEFAULT, presetStart, presetY, presetWidth);
        addPresetButton(DifficultyPresetPolicy.Preset.LIGHT, presetStart + presetWidth + 4, presetY, presetWidth);
        addPresetButton(DifficultyPresetPolicy.Preset.SURVIVAL, presetStart + (presetWidth + 4) * 2, presetY, presetWidth);
        addPresetButton(DifficultyPresetPolicy.Preset.NIGHTMARE, presetStart + (presetWidth + 4) * 3, presetY, presetWidth);

        String category = categories.get(selectedCategory);
        List<WorldConfigDefaults.OptionDef> categoryOptions = WorldConfigDefaults.optionsForCategory(allOptions, category);
        // At width 400 the half-width is clamped up to 230, which would put contentX at -30, so
        // the 18-pixel margin wins and contentWidth becomes 364.
        int contentX = Math.max(18, centerX - Math.min(330, Math.max(230, this.f_96543_ / 2 - 24)));
        int contentWidth = Math.min(660, this.f_96543_ - contentX * 2);
        // The advanced tab starts rows 12 pixels lower to make room for the internal-options
        // notice drawn at y 116.
        int rowStart = WorldConfigDefaults.isAdvancedCategory(category) ? 136 : 124;
        int rowStep = 38;
        int availableHeight = this.f_96544_ - rowStart - 68;
        int rowsPerPage = Math.max(2, availableHeight / rowStep);
        // Ceiling division: with height 300 and rowStart 124, 108 / 38 gives 2 rows per page, so 5
        // options make (5 + 1) / 2 = 3 pages.
        pageCount = Math.max(1, (categoryOptions.size() + rowsPerPage - 1) / rowsPerPage);
        // The clamp keeps a stored page valid after the category or screen height changes.
        page = Math.max(0, Math.min(page, pageCount - 1));
        int from = page * rowsPerPage;
        int to = Math.min(categoryOptions.size(), from + rowsPerPage);
        visibleOptions.addAll(categoryOptions.subList(from, to));

        int widgetWidth = Math.min(124, Math.max(94, contentWidth / 4));
        int widgetX = contentX + contentWidth - widgetWidth;
        // At width 400 the widget is max(94, 364 / 4) = 94 wide at x 288, leaving a 258-pixel
        // label column.
        int labelWidth = Math.max(100, widgetX - contentX - 12);

        for (int i = 0; i < visibleOptions.size(); i++) {
            WorldConfigDefaults.OptionDef option = visibleOptions.get(i);
            int y = rowStart + i * rowStep;
            // Each hitbox is 31 pixels tall, enough for the two 10-pixel label lines drawn from y
            // + 3.
            labelHitboxes.add(new LabelHitbox(contentX, y - 2, labelWidth, 31, option));

            if (option.kind() == WorldConfigDefaults.Kind.BOOLEAN) {
                // A key missing from values falls back to the option's default string.
                boolean enabled = Boolean.parseBoolean(values.getOrDefault(option.fullKey(), option.defaultValue()));
                Button toggle = Button.m_253074_(boolLabel(enabled), button -> {
                            // The current value is read again from the map instead of reusing the
                            // captured flag, so repeated clicks keep flipping without a rebuild.
                            boolean next = !Boolean.parseBoolean(values.getOrDefault(option.fullKey(), option.defaultValue()));
                            values.put(option.fullKey(), Boolean.toString(next));
                            button.m_93666_(boolLabel(next));
                        })
                        .m_252987_(widgetX, y, widgetWidth, 20)
                        .m_253136_();
                toggle.m_257544_(Tooltip.m_257550_(Component.m_237113_(optionTooltip(option))));
                this.m_142416_(toggle);
            } else {
                EditBox box = new EditBox(this.f_96547_, widgetX, y, widgetWidth, 20, Component.m_237113_(optionLabel(option)));
                box.m_94199_(24);
                // The filter admits partial input such as "-" or "1." while typing, and accepts
                // either a dot or a comma as the decimal separator.
                box.m_94153_(text -> text.isEmpty() || text.matches("-?\\d*([.,]\\d*)?"));
                box.m_94144_(values.getOrDefault(option.fullKey(), option.defaultValue()));
                // Every keystroke stores the raw text, so values can hold strings like "-" or
                // "2,5" until they are parsed elsewhere.
                box.m_94151_(text -> values.put(option.fullKey(), text));
                box.m_257544_(Tooltip.m_257550_(Component.m_237113_(optionTooltip(option))));
                this.m_142416_(box);
            }
        }

        if (pageCount > 1) {
            int navY = this.f_96544_ - 55;
            // Previous and next sit at centerX - 78 and centerX + 46, leaving the middle for the
            // page indicator drawn at height - 49.
            Button prev = Button.m_253074_(Component.m_237113_("<"), button -> { page = Math.max(0, page - 1); this.m_232761_(); })
                    .m_252987_(centerX - 78, navY, 32, 20).m_253136_();
            prev.f_93623_ = page > 0;
            this.m_142416_(prev);
            Button next = Button.m_253074_(Component.m_237113_(">"), button -> { page = Math.min(pageCount - 1, page + 1); this.m_232761_(); })
                    .m_252987_(centerX + 46, navY, 32, 20).m_253136_();
            next.f_93623_ = page < pageCount - 1;
            this.m_142416_(next);
        }

        int bottomY = this.f_96544_ - 28;
        this.m_142416_(Button.m_253074_(Component.m_237115_("screen.zombieapocalypse.save_defaults"), button -> saveAndClose())
                .m_252987_(centerX - 154, bottomY, 150, 20).m_253136_());
        this.m_142416_(Button.m_253074_(Component.m_237115_("gui.cancel"), button -> m_7379_())
                .m_252987_(centerX + 4, bottomY, 150, 20).m_253136_());
    }

    private void addPresetButton(DifficultyPresetPolicy.Preset preset, int x, int y, int width) {
        // Locale.ROOT keeps the translation key lowercase the same way whatever the default locale
        // is.
        String id = preset.name().toLowerCase(Locale.ROOT);
        Button button = Button.m_253074_(Component.m_237115_("screen.zombieapocalypse.preset." + id), ignored -> applyPreset(preset))
                .m_252987_(x, y, width, 20)
                .m_253136_();
        button.m_257544_(Tooltip.m_257550_(Component.m_237115_("screen.zombieapocalypse.preset." + id + ".tooltip")));
        this.m_142416_(button);
    }

    /**
     * Widgets copy their values only when built, so the rebuild after the map is changed is what
     * shows the preset's values.
     */
    private void applyPreset(DifficultyPresetPolicy.Preset preset) {
        WorldConfigDefaults.applyPreset(values, preset);
        status = Component.m_237110_("screen.zombieapocalypse.preset_applied_named", Component.m_237115_("screen.zombieapocalypse.preset." + preset.name().toLowerCase(Locale.ROOT)));
        this.m_232761_();
    }

    private void saveAndClose() {
        // On a failed save the screen stays open and shows the failure message in the status line.
        if (!WorldConfigDefaults.save(values)) {
            status = Component.m_237115_("screen.zombieapocalypse.save_failed");
            return;
        }
        if (this.f_96541_ != null) this.f_96541_.m_91152_(parent);
    }

    @Override
    public void m_7379_() {
        if (this.f_96541_ != null) this.f_96541_.m_91152_(parent);
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // Drawing order matters: background and notices first, then the widgets via super, then
        // labels and status, and the hover tooltip last so nothing is drawn over it.
        this.m_280273_(graphics);
        graphics.m_280653_(this.f_96547_, this.f_96539_, this.f_96543_ / 2, 8, 0xFFFFFF);
        if (!categories.isEmpty()) {
            String category = categories.get(selectedCategory);
            // Notice and subtitle are wrapped to the screen width less 40, with at least 160, and
            // each is cut to two lines.
            drawCenteredWrapped(graphics, Component.m_237115_("screen.zombieapocalypse.gamerules_notice"), 74, Math.max(160, this.f_96543_ - 40), 0xFFE7C56B, 2);
            drawCenteredWrapped(graphics, categorySubtitle(category), 96, Math.max(160, this.f_96543_ - 40), 0xFFB8B8B8, 2);
            if (WorldConfigDefaults.isAdvancedCategory(category)) {
                graphics.m_280653_(this.f_96547_, Component.m_237110_("screen.zombieapocalypse.category.advanced.internal_notice", WorldConfigDefaults.internalOptionCount(allOptions)), this.f_96543_ / 2, 116, 0xFF8F8F8F);
            }
        }
        super.m_88315_(graphics, mouseX, mouseY, partialTick);

        // Labels are drawn by the screen rather than by widgets, wrapped to the hitbox width and
        // cut to two lines.
        for (LabelHitbox hitbox : labelHitboxes) {
            String label = optionLabel(hitbox.option());
            List<FormattedCharSequence> lines = this.f_96547_.m_92923_(Component.m_237113_(label), hitbox.width());
            int lineY = hitbox.y() + 3;
            for (int line = 0; line < Math.min(2, lines.size()); line++) {
                graphics.m_280649_(this.f_96547_, lines.get(line), hitbox.x(), lineY + line * 10, 0xFFE4E4E4, false);
            }
        }

        if (pageCount > 1) {
            graphics.m_280653_(this.f_96547_, Component.m_237113_((page + 1) + " / " + pageCount), this.f_96543_ / 2, this.f_96544_ - 49, 0xFFCFCFCF);
        }
        if (!status.getString().isEmpty()) {
            graphics.m_280653_(this.f_96547_, status, this.f_96543_ / 2, this.f_96544_ - 67, 0xFFE7C56B);
        }

        // Only the first hitbox under the mouse shows its tooltip.
        for (LabelHitbox hitbox : labelHitboxes) {
            if (hitbox.contains(mouseX, mouseY)) {
                int tooltipWidth = Math.min(360, Math.max(180, this.f_96543_ - 32));
                List<FormattedCharSequence> tooltipLines = this.f_96547_.m_92923_(Component.m_237113_(optionTooltip(hitbox.option())), tooltipWidth);
                graphics.m_280245_(this.f_96547_, tooltipLines, mouseX, mouseY);
                break;
            }
        }
    }

    private void drawCenteredWrapped(GuiGraphics graphics, Component text, int y, int maxWidth, int color, int maxLines) {
        List<FormattedCharSequence> lines = this.f_96547_.m_92923_(text, maxWidth);
        int count = Math.min(maxLines, lines.size());
        for (int i = 0; i < count; i++) {
            // Each line is centred by its own measured width, so short wrapped lines stay centred
            // too.
            int lineWidth = this.f_96547_.m_92724_(lines.get(i));
            graphics.m_280649_(this.f_96547_, lines.get(i), this.f_96543_ / 2 - lineWidth / 2, y + i * 10, color, false);
        }
    }

    private String optionTooltip(WorldConfigDefaults.OptionDef option) {
        String translatedKey = "screen.zombieapocalypse.mechanic." + option.key() + ".tooltip";
        // Without a translation, the option's own tooltip in Portuguese or English is returned
        // with no metadata.
        String base = I18n.m_118936_(translatedKey)
                ? I18n.m_118938_(translatedKey)
                : option.tooltip(isPortugueseUi());
        
        // Translated tooltips get the default, range and config key appended.
        if (I18n.m_118936_(translatedKey)) {
            String metadata = (isPortugueseUi() ? "Padrão: " : "Default: ") + option.defaultValue() + "\nConfig: " + option.fullKey();
            if (option.minValue() != null && option.maxValue() != null) {
                // The range line is placed first only when both bounds are set, e.g. "Range: 0 –
                // 10", then "Default: 5", then "Config: " with the full key.
                metadata = (isPortugueseUi() ? "Faixa: " : "Range: ") + option.minValue() + " – " + option.maxValue() + "\n" + metadata;
            }
            return base + "\n" + metadata;
        }
        return base;
    }

    private String optionLabel(WorldConfigDefaults.OptionDef option) {
        String key = "screen.zombieapocalypse.mechanic." + option.key();
        String label = I18n.m_118936_(key) ? I18n.m_118938_(key) : option.label();
        // In the advanced tab each label gets the option's own humanized category as a prefix,
        // joined by an em dash.
        if (!categories.isEmpty() && WorldConfigDefaults.isAdvancedCategory(categories.get(selectedCategory))) {
            return WorldConfigDefaults.humanize(option.category()) + " — " + label;
        }
        return label;
    }

    private static Component boolLabel(boolean enabled) {
        return Component.m_237115_(enabled ? "options.on" : "options.off");
    }

    private static Component categoryLabel(String category) {
        return Component.m_237115_("screen.zombieapocalypse.category." + category);
    }

    private static Component categoryTooltip(String category) {
        return Component.m_237115_("screen.zombieapocalypse.category." + category + ".tooltip");
    }

    private static Component categorySubtitle(String category) {
        return Component.m_237115_("screen.zombieapocalypse.category." + category + ".subtitle");
    }

    private static boolean isPortugueseUi() {
        // The language is detected from the text of a marker translation key, not from a locale
        // setting.
        return "pt_br".equalsIgnoreCase(I18n.m_118938_("screen.zombieapocalypse.language_marker"));
    }

    private record LabelHitbox(int x, int y, int width, int height, WorldConfigDefaults.OptionDef option) {
        boolean contains(double mouseX, double mouseY) {
            // Bounds are half-open, so a point on the right or bottom edge is outside.
            return mouseX >= x && mouseX < x + width && mouseY >= y && mouseY < y + height;
        }
    }

    /**
     * Both lists are cleared and refilled on every layout pass and read during render.
     */
    private final List<WorldConfigDefaults.OptionDef> visibleOptions = new ArrayList<>();
    private final List<LabelHitbox> labelHitboxes = new ArrayList<>();
}
