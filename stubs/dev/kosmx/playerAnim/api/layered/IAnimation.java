// Stand-in for Player Animator's dev.kosmx.playerAnim.api.layered.IAnimation: a plain stand-in, not the real interface.
package dev.kosmx.playerAnim.api.layered;

/** One animation layer of a player model. */
public interface IAnimation {
    boolean isActive();
}
