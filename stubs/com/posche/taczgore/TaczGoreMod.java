// Stand-in for the TaCZ Voxel Gore add-on's @Mod class: a plain stand-in, not the real mod.
package com.posche.taczgore;

import net.minecraftforge.fml.common.Mod;

/** The mod `taczgore`: wounds that guns leave on entities, painted onto their skins on the client. */
@Mod("taczgore")
public final class TaczGoreMod {
}
