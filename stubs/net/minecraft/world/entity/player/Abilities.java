// Stand-in for the host's net.minecraft.world.entity.player.Abilities: a plain stand-in, not the real class.
package net.minecraft.world.entity.player;

/** What the player's game mode allows. */
public class Abilities {
    /** Creative building: items are not used up. */
    public boolean f_35937_;
    public boolean invulnerable;
    public boolean mayfly;
    public boolean flying;
    public boolean mayBuild = true;
}
