// Stand-in for the host's net.minecraftforge.client.gui.overlay.ForgeGui: a plain stand-in, not the real class.
package net.minecraftforge.client.gui.overlay;

import net.minecraft.client.Minecraft;

/** The in-game HUD that overlays are drawn on; it draws nothing itself. */
public class ForgeGui {
    public ForgeGui(Minecraft minecraft) {
    }
}
