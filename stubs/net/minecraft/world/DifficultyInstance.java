// Stand-in for the host's net.minecraft.world.DifficultyInstance: a plain stand-in, not the real class.
package net.minecraft.world;

/** The local difficulty handed to spawn setup; here it only carries the level's difficulty. */
public class DifficultyInstance {
    private final Difficulty difficulty;

    public DifficultyInstance(Difficulty difficulty) {
        this.difficulty = difficulty;
    }

    public Difficulty getDifficulty() {
        return difficulty;
    }
}
