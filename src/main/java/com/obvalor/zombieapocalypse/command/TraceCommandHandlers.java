/*
 * Chat commands for the ZaTrace diagnostic: start it for a number of minutes, stop it, clear it,
 * print its summary and recent lines, or inject a synthetic sample. Stop leaves the collected
 * history in place, while clear also turns tracing off. Each success path returns 1. Only test can
 * return 0, when the area name is unknown or tracing is not active.
 */
package com.obvalor.zombieapocalypse.command;

import com.obvalor.zombieapocalypse.diagnostic.ZaTrace;

import java.util.List;
import java.util.Locale;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;

final class TraceCommandHandlers {
    private TraceCommandHandlers() {}

    static int start(CommandSourceStack source, int minutes) {
        ZaTrace.start(source.m_81377_(), minutes);
        source.m_288197_(() -> Component.m_237113_("ZA trace enabled for " + minutes
                + " minute(s). Limited RAM history only; no game log spam."), false);
        return 1;
    }

    static int stop(CommandSourceStack source) {
        ZaTrace.stop();
        source.m_288197_(() -> Component.m_237113_("ZA trace OFF. Collected history retained until clear/restart."), false);
        return 1;
    }

    static int clear(CommandSourceStack source) {
        ZaTrace.clear();
        source.m_288197_(() -> Component.m_237113_("ZA trace cleared and disabled."), false);
        return 1;
    }

    static int summary(CommandSourceStack source) {
        // Each summary string goes out as its own feedback message.
        for (String line : ZaTrace.summary(source.m_81377_())) {
            source.m_288197_(() -> Component.m_237113_(line), false);
        }
        return 1;
    }

    static int recent(CommandSourceStack source, int count) {
        List<String> lines = ZaTrace.recent(count);
        // There is no early return here. With an empty list the notice is sent and the loop below
        // simply does nothing.
        if (lines.isEmpty()) {
            source.m_288197_(() -> Component.m_237113_("ZA trace: no sampled events."), false);
        }
        for (String line : lines) {
            source.m_288197_(() -> Component.m_237113_(line), false);
        }
        return 1;
    }

    static int test(CommandSourceStack source, String rawArea) {
        ZaTrace.Area area;
        try {
            // The name is matched case-insensitively by upper-casing before valueOf, so "horde"
            // and "HORDE" resolve alike. Any other name throws IllegalArgumentException, which
            // turns into an error and result 0.
            area = ZaTrace.Area.valueOf(rawArea.toUpperCase(Locale.ROOT));
        } catch (IllegalArgumentException exception) {
            source.m_81352_(Component.m_237113_("Unknown trace area: " + rawArea));
            return 0;
        }
        // The area is parsed before the active check, so a misspelled area is reported even while
        // tracing is off.
        if (!ZaTrace.active(source.m_81372_())) {
            source.m_81352_(Component.m_237113_("First enable /apocalypse trace on"));
            return 0;
        }
        ZaTrace.inject(source.m_81372_(), area, BlockPos.m_274446_(source.m_81371_()));
        source.m_288197_(() -> Component.m_237113_("Added labeled SYNTHETIC sample to " + area.name()
                + ". Check /apocalypse trace recent; this is not a live gameplay failure."), false);
        return 1;
    }
}
