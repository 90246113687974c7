/*
 * Puts a medic and two bleeding casualties of one faction in a live scene. It ticks until the
 * medic takes a patient and checks that the heavier bleeder was chosen, then ticks until the medic
 * is idle and checks the treatment and bandage use. The medic's choice is read by parsing its
 * medical controller's debug summary.
 */
package com.obvalor.zombieapocalypse.human.medical;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.obvalor.zombieapocalypse.core.ModItems;
import com.obvalor.zombieapocalypse.human.HumanNpcEntity;
import com.obvalor.zombieapocalypse.human.NpcScene;
import com.obvalor.zombieapocalypse.human.squad.SquadRole;

import java.nio.file.Path;

import net.minecraft.server.Main;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** A medic treats the worst casualty first and uses up its own bandage to do it. */
class MedicTriageTest {
    @TempDir
    Path dir;
    private Main main;

    @BeforeEach
    void start() {
        main = NpcScene.start(dir);
    }

    @AfterEach
    void stop() {
        main.stop();
    }

    private static String patientOf(HumanNpcEntity medic) {
        // Keeps the text after "patient=" up to the next whitespace, e.g. "... patient=1a2b3c4d
        // busy" gives "1a2b3c4d"; returns null while the medic is idle.
        return medic.medicalController().isBusy() ? medic.medicalController().debugSummary().replaceAll(".*patient=(\\S+).*", "$1") : null;
    }

    @Test
    void theMedicBandagesTheWorseBleederFirst() {
        HumanNpcEntity medic = NpcScene.spawn(main, "zombieapocalypse:military", 20.5D, 20.5D);
        HumanNpcEntity grazed = NpcScene.spawn(main, "zombieapocalypse:military", 22.0D, 20.5D);
        HumanNpcEntity torn = NpcScene.spawn(main, "zombieapocalypse:military", 20.5D, 22.0D);
        medic.setSquadRole(SquadRole.MEDIC);
        medic.survivorInventory().clearAll();
        // Two bandages, so exactly one should be left after a single treatment.
        medic.survivorInventory().insertReserve(new ItemStack(ModItems.BANDAGE.get(), 2));
        // The casualties carry nothing, so neither can treat itself.
        grazed.survivorInventory().clearAll();
        torn.survivorInventory().clearAll();
        grazed.lifecycleController().setBleeding(1);
        // Severity 3 against 1, so triage has a clear worst case.
        torn.lifecycleController().setBleeding(3);

        String first = null;
        // Stops on the first tick a patient appears, after at most 80 ticks.
        for (int i = 0; i < 80 && first == null; i++) {
            main.tick();
            first = patientOf(medic);
        }
        // The summary names the patient by the first eight characters of its UUID.
        assertEquals(torn.m_20148_().toString().substring(0, 8), first, "the severe bleeder is chosen first");
        // Then up to 200 more ticks for the treatment to finish.
        for (int i = 0; i < 200 && medic.medicalController().isBusy(); i++) main.tick();

        assertTrue(torn.lifecycleController().bleedingSeverity() < 3, medic.medicalController().debugSummary());
        // The lighter bleeder is still untouched.
        assertEquals(1, grazed.lifecycleController().bleedingSeverity());
        assertTrue(medic.medicalController().debugSummary().contains("completed=1"), medic.medicalController().debugSummary());
        // Two bandages minus the one used leaves one.
        assertEquals(1, medic.survivorInventory().reserveItemCount());
    }
}
