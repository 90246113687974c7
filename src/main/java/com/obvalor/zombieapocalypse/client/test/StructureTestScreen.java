/*
 * Lists structure test catalog entries one category at a time, as pages of buttons that each open
 * a StructureTestConfirmScreen for their entry. Category, page and row count are the only state,
 * and every layout pass re-reads the catalog, recomputes rows from the window height and clamps
 * the page. The tab buttons switch category and reset the page. The arrow buttons move the page by
 * one, and each click re-runs the layout through the same call.
 */
package com.obvalor.zombieapocalypse.client.test;

import com.obvalor.zombieapocalypse.structure.test.StructureTestCatalog;

import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public final class StructureTestScreen extends Screen {
    private StructureTestCatalog.Category category = StructureTestCatalog.Category.ABANDONED;
    private int page;
    /**
     * Entry buttons per page, set in m_7856_ and reused by m_88315_ for the page counter.
     */
    private int rows;

    public StructureTestScreen() {
        super(Component.m_237115_("screen.zombieapocalypse.structure_test.title"));
    }

    @Override
    protected void m_7856_() {
        // Rows fit in the height left after the fixed header and footer, bounded to 3..6; at
        // height 240, (240 - 158) / 24 = 3, and at 400 the raw 10 is cut to 6.
        rows = Math.max(3, Math.min(6, (f_96544_ - 158) / 24));
        List<StructureTestCatalog.Entry> entries = currentEntries();
        // Zero-based index of the last page: with 7 entries and 3 rows, (7 + 2) / 3 - 1 = 2. An
        // empty category gives -1, which is lifted to 0.
        int maxPage = Math.max(0, (entries.size() + rows - 1) / rows - 1);
        // Pulls the page back into range when a resize raises rows or the category holds fewer
        // entries.
        page = Math.max(0, Math.min(page, maxPage));

        int centerX = f_96543_ / 2;
        int tabWidth = Math.min(160, (f_96543_ - 36) / 2);
        this.m_142416_(Button.m_253074_(Component.m_237115_("screen.zombieapocalypse.structure_test.abandoned"), button -> switchCategory(StructureTestCatalog.Category.ABANDONED))
                .m_252987_(centerX - tabWidth - 3, 39, tabWidth, 20)
                .m_253136_());
        this.m_142416_(Button.m_253074_(Component.m_237115_("screen.zombieapocalypse.structure_test.camps"), button -> switchCategory(StructureTestCatalog.Category.CAMPS))
                .m_252987_(centerX + 3, 39, tabWidth, 20)
                .m_253136_());

        int buttonWidth = Math.min(324, f_96543_ - 30);
        int startX = centerX - buttonWidth / 2;
        int y = 69;
        // Starts at the first entry of the current page and stops after rows buttons or at the
        // list's end, so the last page may be shorter.
        for (int i = page * rows, drawn = 0; i < entries.size() && drawn < rows; i++, drawn++) {
            StructureTestCatalog.Entry entry = entries.get(i);
            // The label is the entry's translated name followed by its width × height × depth.
            Component label = Component.m_237115_(entry.languageKey()).m_130946_("  [" + entry.width() + "×" + entry.height() + "×" + entry.depth() + "]");
            // The lambda captures this loop's entry, so each button opens the confirmation for its
            // own structure.
            this.m_142416_(Button.m_253074_(label, button -> {
                if (f_96541_ != null) {
                    f_96541_.m_91152_(new StructureTestConfirmScreen(entry));
                }
            }).m_252987_(startX, y + drawn * 24, buttonWidth, 20).m_253136_());
        }

        int navY = f_96544_ - 60;
        Button previous = this.m_142416_(Button.m_253074_(Component.m_237113_("◀"), button -> {
            page--;
            m_232761_();
        }).m_252987_(centerX - 98, navY, 40, 20).m_253136_());
        // The flag holds page > 0, and the one on the next arrow holds page < maxPage, so each
        // arrow reflects whether an earlier or later page exists.
        previous.f_93623_ = page > 0;

        Button next = this.m_142416_(Button.m_253074_(Component.m_237113_("▶"), button -> {
            page++;
            m_232761_();
        }).m_252987_(centerX + 58, navY, 40, 20).m_253136_());
        next.f_93623_ = page < maxPage;

        this.m_142416_(Button.m_253074_(Component.m_237115_("gui.cancel"), button -> m_7379_())
                .m_252987_(centerX - 80, f_96544_ - 30, 160, 20)
                .m_253136_());
    }

    private void switchCategory(StructureTestCatalog.Category next) {
        category = next;
        // Resets to the first page, since an index from the other category has no meaning in this
        // one.
        page = 0;
        m_232761_();
    }

    /**
     * Filters the whole catalog on every call and keeps catalog order, so paging stays stable
     * between layout and rendering.
     */
    private List<StructureTestCatalog.Entry> currentEntries() {
        return StructureTestCatalog.ENTRIES.stream().filter(entry -> entry.category() == category).toList();
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        this.m_280273_(graphics);
        graphics.m_280653_(f_96547_, f_96539_, f_96543_ / 2, 15, 0xFFFFFF);
        int total = currentEntries().size();
        // Unlike m_7856_, this is a page count, floored at 1, so an empty category shows page 1 of
        // 1.
        int maxPage = Math.max(1, (total + rows - 1) / rows);
        graphics.m_280653_(f_96547_, Component.m_237110_("screen.zombieapocalypse.structure_test.page", page + 1, maxPage), f_96543_ / 2, f_96544_ - 54, 0xC3C3C3);
        graphics.m_280653_(f_96547_, Component.m_237115_("screen.zombieapocalypse.structure_test.warning"), f_96543_ / 2, f_96544_ - 75, 0xFFAA66);
        super.m_88315_(graphics, mouseX, mouseY, partialTick);
    }

    @Override
    public void m_7379_() {
        if (f_96541_ != null) {
            f_96541_.m_91152_(null);
        }
    }

    @Override
    public boolean m_7043_() {
        return false;
    }
}
