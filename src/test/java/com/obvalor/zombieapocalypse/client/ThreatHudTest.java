/*
 * Tests the threat HUD end to end on a single client that the whole class shares. It covers the
 * server's periodic sync, the clamping and delivery of the packet, the client-side figures and the
 * overlay's layout. The first two tests tick the server and read the printed HUD lines. The packet
 * tests call ModNetwork directly and then read ClientThreatHudState. draw() renders the overlay
 * through a GuiGraphics that records each text call together with its transformed position, so
 * layout can be checked without real drawing. The overlay test changes the shared HUD config and
 * restores it in a finally block, because the other tests expect the top-left layout at scale 1.
 */
package com.obvalor.zombieapocalypse.client;

import com.obvalor.zombieapocalypse.StandInWorld;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.obvalor.zombieapocalypse.config.HudAnchor;
import com.obvalor.zombieapocalypse.config.HudClientConfig;
import com.obvalor.zombieapocalypse.network.ClientboundThreatHudPacket;
import com.obvalor.zombieapocalypse.network.ModNetwork;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.server.Main;
import net.minecraftforge.client.gui.overlay.ForgeGui;

import org.joml.Vector3f;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The threat HUD as the --client start runs it: server sync, packets, client state and the overlay. */
class ThreatHudTest {
    @TempDir
    static Path dir;
    static Main main;

    @BeforeAll
    static void start() throws Exception {
        main = Main.start("HudWatcher", "--client", "--dir=" + dir);
    }

    @AfterAll
    static void stop() {
        main.stop();
    }

    @Test
    void hudLinesChangeAsTheLocalThreatRises() {
        // The server syncs the HUD once every 20 ticks by default.
        String out = StandInWorld.printed(() -> {
            // The first 20 ticks produce a sync while the threat is still Calm, which gives a
            // baseline line before any threat is added.
            for (int i = 0; i < 20; i++) main.tick();
            // After 60 is added, one more full sync period has to pass before the HUD line reports
            // Alert.
            main.console("/apocalypse threat add 60");
            for (int i = 0; i < 20; i++) main.tick();
        });
        assertTrue(out.contains("Threat: Calm"), out);
        // With the default top-left anchor at scale 1.0, the text starts at 6 px of margin plus 3
        // px of padding, which is 9, 9.
        assertTrue(out.contains("[HUD] at 9, 9: Apocalypse: Outbreak | Threat: Alert"), out);
    }

    @Test
    void hudClearsForASpectatorAndReturnsInSurvival() {
        String out = StandInWorld.printed(() -> {
            for (int i = 0; i < 20; i++) main.tick();
            main.console("/gamemode spectator");
            for (int i = 0; i < 20; i++) main.tick();
        });
        // endsWith checks that the last render after the spectator sync shows nothing, not just
        // some earlier render.
        assertTrue(out.endsWith("[HUD] (nothing shown)\n"), out);
        out = StandInWorld.printed(() -> {
            main.console("/gamemode survival");
            for (int i = 0; i < 20; i++) main.tick();
        });
        // Switching back to survival and waiting one sync period brings the Apocalypse line back
        // at the same 9, 9 position.
        assertTrue(out.contains("[HUD] at 9, 9: Apocalypse:"), out);
    }

    @Test
    void packetClampsEachFigureToItsBandAndSurvivesTheWire() {
        // The constructor clamps each argument into its band: 9 becomes 3, -2 becomes 0, 42
        // becomes 10 and 7 becomes 4. A record compares its components, so it equals the packet
        // built from the clamped values.
        ClientboundThreatHudPacket packet = new ClientboundThreatHudPacket(9, -2, 42, 7);
        assertEquals(new ClientboundThreatHudPacket(3, 0, 10, 4), packet);
        // The assertions run right after the send with no tick in between, so delivery into
        // ClientThreatHudState happens during this call.
        ModNetwork.sendThreatHud(main.player(), packet);
        assertEquals(3, ClientThreatHudState.infectionStage());
        assertEquals(0, ClientThreatHudState.bleedingSeverity());
        assertEquals(10, ClientThreatHudState.apocalypseLevel());
        // A threat value of 4 comes out as SIEGE.
        assertEquals("SIEGE", ClientThreatHudState.threat().name());
    }

    @Test
    void overlayPlacesItsLinesFromTheFigures() {
        // These config values are static and shared, so the finally block has to reset them or the
        // "at 9, 9" checks in the other tests would fail.
        HudClientConfig.VALUES.anchor.set(HudAnchor.BOTTOM_RIGHT);
        HudClientConfig.VALUES.scale.set(1.5D);
        try {
            // Stage 2 gives the spreading infection line, bleeding 1 gives Light, level 0 gives
            // Outbreak and threat 3 gives Hunted.
            ModNetwork.sendThreatHud(main.player(), new ClientboundThreatHudPacket(2, 1, 0, 3));
            List<Drawn> lines = draw();
            assertEquals(List.of("Apocalypse: Outbreak", "Threat: Hunted", "Infection: Stage 2 (spreading)", "Bleeding: Light"),
                    lines.stream().map(Drawn::text).toList());
            // Widest line 30 chars * 6 px = 180, 4 lines * 10 = 40; at scale 1.5 the box is
            // ceil(187 * 1.5) = 281 by ceil(45 * 1.5) = 68, 6 px in from the bottom-right corner of
            // 427x240, and the text starts 3 * 1.5 px inside it, one scaled 15 px line apart.
            assertEquals(427 - 281 - 6 + 4.5F, lines.get(0).x, 0.01F);
            // Worked through, the first line starts at x = 427 - 281 - 6 + 4.5 = 144.5 and y = 240
            // - 68 - 6 + 4.5 = 170.5.
            assertEquals(240 - 68 - 6 + 4.5F, lines.get(0).y, 0.01F);
            // The fourth line sits three lines below the first, at 15 px each, so it is 45 px
            // lower.
            assertEquals(lines.get(0).y + 45.0F, lines.get(3).y, 0.01F);

            // Zero infection and bleeding drop their lines; the clear packet hides the HUD.
            ModNetwork.sendThreatHud(main.player(), new ClientboundThreatHudPacket(0, 0, 0, 0));
            // Once a packet carries zero infection and zero bleeding, only the Apocalypse and
            // Threat lines remain.
            assertEquals(List.of("Apocalypse: Outbreak", "Threat: Calm"), draw().stream().map(Drawn::text).toList());
            ModNetwork.clearThreatHud(main.player());
            // After the clear message, the overlay draws no text at all, so nothing is recorded.
            assertEquals(List.of(), draw());
        } finally {
            HudClientConfig.VALUES.anchor.set(HudAnchor.TOP_LEFT);
            HudClientConfig.VALUES.scale.set(1.0D);
        }
    }

    /**
     * Holds one recorded text call: its string and the on-screen position it ended up at after the
     * transform.
     */
    private record Drawn(String text, float x, float y) {
    }

    /**
     * Renders the overlay once for a 427x240 screen with partial tick 0 and returns the lines in
     * the order they were drawn. A new list is built on each call, so no results carry over
     * between calls.
     */
    private static List<Drawn> draw() {
        List<Drawn> drawn = new ArrayList<>();
        GuiGraphics graphics = new GuiGraphics() {
            @Override
            public int m_280614_(Font font, Component text, int x, int y, int color, boolean shadow) {
                // Maps (x, y) through the current transformation matrix, so the recorded position
                // includes the scale and translation that the overlay set up.
                Vector3f at = m_280168_().m_85850_().m_252922_().transformPosition(new Vector3f(x, y, 0.0F));
                drawn.add(new Drawn(text.getString(), at.x, at.y));
                return x;
            }
        };
        // The ForgeGui is built from the running client instance that the test's start created.
        ThreatHudOverlay.OVERLAY.render(new ForgeGui(Minecraft.m_91087_()), graphics, 0.0F, 427, 240);
        return drawn;
    }

}
