/*
 * Asks the player to confirm spawning one structure test catalog entry before any request leaves
 * the client. The screen draws the entry's title, its width, height and depth, and their volume,
 * which turns orange with an extra notice once it reaches 100,000 blocks. The confirm button sends
 * the entry id through ModNetwork and then closes the screen. The back button builds a new
 * StructureTestScreen, so the list reopens on its default category and first page rather than
 * where the player was.
 */
package com.obvalor.zombieapocalypse.client.test;

import com.obvalor.zombieapocalypse.network.ModNetwork;
import com.obvalor.zombieapocalypse.structure.test.StructureTestCatalog;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public final class StructureTestConfirmScreen extends Screen {
    private final StructureTestCatalog.Entry entry;

    public StructureTestConfirmScreen(StructureTestCatalog.Entry entry) {
        super(Component.m_237115_("screen.zombieapocalypse.structure_test.confirm_title"));
        this.entry = entry;
    }

    @Override
    protected void m_7856_() {
        // Two buttons share the row with a 6-pixel gap around the centre; at width 320, w =
        // min(145, 285 / 2) = 142, so they span centerX - 145 to centerX + 145.
        int w = Math.min(145, (f_96543_ - 35) / 2);
        int centerX = f_96543_ / 2;
        // Keeps the row at least at y 116 so it stays below the text block on short windows; at
        // height 240, y = max(116, 164) = 164.
        int y = Math.max(116, f_96544_ / 2 + 44);

        this.m_142416_(Button.m_253074_(Component.m_237115_("screen.zombieapocalypse.structure_test.confirm_button"), button -> {
            // The request is sent before the screen closes, so it goes out even though this screen
            // is discarded right after.
            ModNetwork.requestTestStructure(entry.id());
            m_7379_();
        }).m_252987_(centerX - w - 3, y, w, 20).m_253136_());

        this.m_142416_(Button.m_253074_(Component.m_237115_("screen.zombieapocalypse.structure_test.back"), button -> {
            if (f_96541_ != null) {
                f_96541_.m_91152_(new StructureTestScreen());
            }
        }).m_252987_(centerX + 3, y, w, 20).m_253136_());
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        this.m_280273_(graphics);
        int centerX = f_96543_ / 2;
        // The text block runs from top to top + 82, and the floor of 18 keeps the title on screen
        // when the window is short.
        int top = Math.max(18, f_96544_ / 2 - 67);
        graphics.m_280653_(f_96547_, f_96539_, centerX, top, 0xFFFFFF);
        graphics.m_280653_(f_96547_, Component.m_237115_(entry.languageKey()), centerX, top + 19, 0xFFFFFF);

        // The cast makes the multiplication run in long, so large footprints cannot overflow int;
        // for example, 64 × 32 × 64 gives 131,072, which takes the orange path below.
        long volume = (long)entry.width() * entry.height() * entry.depth();
        graphics.m_280653_(
                f_96547_,
                Component.m_237110_("screen.zombieapocalypse.structure_test.confirm_dimensions", entry.width(), entry.height(), entry.depth()),
                centerX,
                top + 36,
                0xDDDDDD
        );
        graphics.m_280653_(
                f_96547_,
                Component.m_237110_("screen.zombieapocalypse.structure_test.confirm_volume", volume),
                centerX,
                top + 50,
                volume >= 100_000L ? 0xFFAA66 : 0xDDDDDD
        );
        graphics.m_280653_(f_96547_, Component.m_237115_("screen.zombieapocalypse.structure_test.confirm_warning"), centerX, top + 68, 0xFF7777);
        // Uses the same 100,000 cutoff as the colour above, so a 50 × 40 × 50 entry (exactly
        // 100,000) gets both the orange volume and the extra line.
        if (volume >= 100_000L) {
            graphics.m_280653_(f_96547_, Component.m_237115_("screen.zombieapocalypse.structure_test.confirm_large"), centerX, top + 82, 0xFFAA66);
        }
        // Called last so the buttons are drawn on top of the text.
        super.m_88315_(graphics, mouseX, mouseY, partialTick);
    }

    @Override
    public boolean m_7043_() {
        return false;
    }

    @Override
    public void m_7379_() {
        // Hands null to the client in place of a screen; the null check covers the case where the
        // screen was never attached.
        if (f_96541_ != null) {
            f_96541_.m_91152_(null);
        }
    }
}
