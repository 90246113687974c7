package com.obvalor.zombieapocalypse.integration.standin;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Path;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.Main;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.ForgeRegistries;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The survival guide that a new player gets from the Patchouli stand-in, over two starts of the stand-in server on one world. */
class SurvivalGuideLoginTest {
    @TempDir
    Path dir;

    @Test
    void aNewPlayerGetsTheGuideAtTheFirstLoginOnly() throws Exception {
        // Both starts use the same dir, so the second server loads what the first saved.
        Main first = Main.start("--dir=" + dir);
        Inventory inventory = first.player().m_150109_();
        assertEquals(1, guides(inventory));
        // The guide is lost before the next login, which must not hand out another.
        for (int slot = 0; slot < inventory.m_6643_(); slot++) inventory.m_8020_(slot).m_41774_(64);
        first.stop();

        Main second = Main.start("--dir=" + dir);
        // Zero guides after a restart with the guide gone, so the first-login hand-out is
        // remembered apart from the inventory.
        assertEquals(0, guides(second.player().m_150109_()));
        second.stop();
    }

    private static int guides(Inventory inventory) {
        int count = 0;
        for (int slot = 0; slot < inventory.m_6643_(); slot++) {
            ItemStack stack = inventory.m_8020_(slot);
            // Only guide_book stacks whose book tag names the survival guide count, summed by
            // stack size, so other Patchouli books are ignored.
            if (new ResourceLocation("patchouli", "guide_book").equals(ForgeRegistries.ITEMS.getKey(stack.m_41720_()))
                    && "zombieapocalypse:survival_guide".equals(stack.m_41784_().m_128461_("patchouli:book"))) count += stack.m_41613_();
        }
        return count;
    }
}
