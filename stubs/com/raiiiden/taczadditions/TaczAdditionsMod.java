// Stand-in for the TaCZ: Additions add-on's @Mod class: a plain stand-in, not the real mod.
package com.raiiiden.taczadditions;

import net.minecraftforge.fml.common.Mod;

/** The mod `taczadditions`: here only its common config, which the server syncs to clients (muzzle flashes, silenced guns). */
@Mod("taczadditions")
public final class TaczAdditionsMod {
}
