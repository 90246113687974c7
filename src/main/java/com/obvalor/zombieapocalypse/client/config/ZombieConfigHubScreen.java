/*
 * Shows a small menu that opens either the world settings screen or the accessibility screen, with
 * a wrapped description of up to two lines drawn under each button. Both child screens get this
 * screen as their parent, so leaving them comes back here. Done returns to the screen that opened
 * this menu.
 */
package com.obvalor.zombieapocalypse.client.config;

import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

public final class ZombieConfigHubScreen extends Screen {
    private final Screen parent;

    public ZombieConfigHubScreen(Screen parent) {
        super(Component.m_237115_("screen.zombieapocalypse.config_hub.title"));
        this.parent = parent;
    }

    @Override
    protected void m_7856_() {
        int center = this.f_96543_ / 2;
        // Button width is f_96543_ minus 60, clamped to 180..280. For example, 400 gives 340,
        // which is clamped to 280 and placed at 200-140 = 60.
        int buttonWidth = Math.min(280, Math.max(180, this.f_96543_ - 60));
        this.m_142416_(Button.m_253074_(Component.m_237115_("screen.zombieapocalypse.config_hub.world"), button -> this.f_96541_.m_91152_(new ZombieWorldConfigScreen(this)))
                .m_252987_(center - buttonWidth / 2, 74, buttonWidth, 20).m_253136_());
        this.m_142416_(Button.m_253074_(Component.m_237115_("screen.zombieapocalypse.config_hub.accessibility"), button -> this.f_96541_.m_91152_(new ZombieAccessibilityScreen(this)))
                .m_252987_(center - buttonWidth / 2, 122, buttonWidth, 20).m_253136_());
        this.m_142416_(Button.m_253074_(Component.m_237115_("gui.done"), button -> m_7379_())
                .m_252987_(center - 100, this.f_96544_ - 30, 200, 20).m_253136_());
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        this.m_280273_(graphics);
        graphics.m_280653_(this.f_96547_, this.f_96539_, this.f_96543_ / 2, 18, 0xFFFFFF);
        // Each description starts 4 pixels below its 20-pixel button (74+20 and 122+20). Two
        // 10-pixel lines starting at 98 end before the next button at 122.
        drawCenteredWrapped(graphics, Component.m_237115_("screen.zombieapocalypse.config_hub.world.description"), 98, Math.min(520, this.f_96543_ - 40), 0xFFB8B8B8, 2);
        drawCenteredWrapped(graphics, Component.m_237115_("screen.zombieapocalypse.config_hub.accessibility.description"), 146, Math.min(520, this.f_96543_ - 40), 0xFFB8B8B8, 2);
        super.m_88315_(graphics, mouseX, mouseY, partialTick);
    }

    private void drawCenteredWrapped(GuiGraphics graphics, Component text, int y, int maxWidth, int color, int maxLines) {
        // Wraps to at least 80 pixels, so a very narrow screen still splits the text. Lines beyond
        // maxLines are dropped, and each remaining line is centred by its own measured width,
        // without shadow.
        List<FormattedCharSequence> lines = this.f_96547_.m_92923_(text, Math.max(80, maxWidth));
        for (int i = 0; i < Math.min(maxLines, lines.size()); i++) {
            int lineWidth = this.f_96547_.m_92724_(lines.get(i));
            graphics.m_280649_(this.f_96547_, lines.get(i), this.f_96543_ / 2 - lineWidth / 2, y + i * 10, color, false);
        }
    }

    @Override
    public void m_7379_() {
        if (this.f_96541_ != null) this.f_96541_.m_91152_(parent);
    }
}
