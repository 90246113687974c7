// Stand-in for Player Animator's dev.kosmx.playerAnim.api.layered.AnimationStack: a plain stand-in, not the real class.
package dev.kosmx.playerAnim.api.layered;

/** A player's stack of animation layers; animation is not rebuilt, so a tick advances nothing. */
public final class AnimationStack {
    /**
     * Empty here, while Player Animator's stack ticks each of its layers.
     */
    public void tick() {
    }
}
