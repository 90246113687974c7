// Stand-in for the TaCZ Tweaks add-on's @Mod class: a plain stand-in, not the real mod.
package me.muksc.tacztweaks;

import net.minecraftforge.fml.common.Mod;

/** The mod `tacztweaks`: here only its gun config. */
@Mod("tacztweaks")
public final class TaczTweaksMod {
}
