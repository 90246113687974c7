// Stand-in for the Player Animator library's @Mod class: a plain stand-in, not the real library.
package dev.kosmx.playerAnim;

import net.minecraftforge.fml.common.Mod;

/** The mod `playeranimator`: layered animations of player models on the client, which the stand-in does not render. */
@Mod("playeranimator")
public final class PlayerAnimatorMod {
}
