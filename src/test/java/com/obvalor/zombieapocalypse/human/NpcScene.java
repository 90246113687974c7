package com.obvalor.zombieapocalypse.human;

import com.obvalor.zombieapocalypse.StandInWorld;
import com.obvalor.zombieapocalypse.core.ModEntities;
import com.obvalor.zombieapocalypse.human.equipment.HumanEquipmentManager;
import com.obvalor.zombieapocalypse.human.loadout.HumanLoadoutManager;

import java.nio.file.Path;

import net.minecraft.server.Main;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.MobSpawnType;

/** Test fixture, not a test: the in-process server as the README starts it, and NPCs placed the way the npc spawn command places them. */
public final class NpcScene {
    private NpcScene() {}

    public static Main start(Path dir) {
        try {
            return Main.start("--dir=" + dir);
        } catch (Exception error) {
            // Main.start throws a checked exception; wrapping it spares callers and @BeforeEach
            // methods a throws clause.
            throw new IllegalStateException(error);
        }
    }

    /** One NPC of the faction at x, 64, z: created, finalised, given its faction's loadout and added to the overworld. */
    public static HumanNpcEntity spawn(Main main, String faction, double x, double z) {
        ServerLevel level = main.server().m_129783_();
        HumanNpcEntity npc = ModEntities.HUMAN_NPC.get().m_20615_(level);
        npc.m_7678_(x, 64.0D, z, 0.0F, 0.0F);
        // Finalised before the faction is set, and the loadouts are applied after it, since they
        // follow the faction.
        npc.m_6518_(level, level.m_6436_(npc.m_20183_()), MobSpawnType.COMMAND, null, null);
        npc.setFactionId(faction);
        HumanLoadoutManager.applySelected(npc);
        HumanEquipmentManager.applySelected(npc);
        level.m_7967_(npc);
        return npc;
    }

    public static void tick(Main main, int ticks) {
        for (int i = 0; i < ticks; i++) main.tick();
    }

    /** Runs one console line and returns what it printed. */
    public static String console(Main main, String line) {
        return StandInWorld.printed(() -> main.console(line));
    }
}
