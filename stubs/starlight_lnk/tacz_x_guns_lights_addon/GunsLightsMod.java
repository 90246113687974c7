// Stand-in for the TaCZ x Guns Lights Addon's @Mod class: a plain stand-in, not the real mod.
package starlight_lnk.tacz_x_guns_lights_addon;

import net.minecraftforge.fml.common.Mod;

/** The mod `tacz_x_guns_lights_addon`: lights of gunfire on the client, which the stand-in does not render. */
@Mod("tacz_x_guns_lights_addon")
public final class GunsLightsMod {
}
