/*
 * Reloads CombatOverrideManager.INSTANCE and inspects the result through debugSnapshot and the
 * melee and medical lookups. The classpath data folder must load with zero rejected files and with
 * known entries present. A single file holding only a target must be rejected with the error
 * naming the four section kinds.
 */
package com.obvalor.zombieapocalypse.integration.override;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.obvalor.zombieapocalypse.human.data.OneFileResources;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;

import org.junit.jupiter.api.Test;

class CombatOverrideDataTest {
    @Test
    void shippedOverridesLoad() {
        CombatOverrideManager.INSTANCE.reload(ResourceManager.classpath("data"));
        CombatOverrideManager.DebugSnapshot snapshot = CombatOverrideManager.debugSnapshot();
        assertEquals(0, snapshot.rejected(), snapshot.compact());
        assertNotNull(CombatOverrideManager.melee("zombieapocalypse:survival_knife"));
        assertNotNull(CombatOverrideManager.medical(ResourceLocation.fromNamespaceAndPath("zombieapocalypse", "bandage")));
    }

    @Test
    void overrideWithoutAnySectionIsRejected() {
        // OneFileResources.of supplies one combat_overrides file named empty. The snapshot is
        // taken after reload, so its lastError comes from this file.
        CombatOverrideManager.INSTANCE.reload(OneFileResources.of("combat_overrides", "empty", "{\"target\": \"zombieapocalypse:crowbar\"}"));
        CombatOverrideManager.DebugSnapshot snapshot = CombatOverrideManager.debugSnapshot();
        assertNull(CombatOverrideManager.melee("zombieapocalypse:crowbar"));
        assertTrue(snapshot.lastError().endsWith("override has no firearm/throwable/melee/medical section"), snapshot.compact());
    }
}
