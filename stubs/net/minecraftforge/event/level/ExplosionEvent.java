// Stand-in for the host's net.minecraftforge.event.level.ExplosionEvent: a plain stand-in, not the real class.
package net.minecraftforge.event.level;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Explosion;
import net.minecraft.world.level.Level;
import net.minecraftforge.eventbus.api.Event;

public class ExplosionEvent extends Event {
    private final Level level;
    private final Explosion explosion;

    public ExplosionEvent(Level level, Explosion explosion) {
        this.level = level;
        this.explosion = explosion;
    }

    public Level getLevel() { return level; }

    public Explosion getExplosion() { return explosion; }

    /** Posted before an explosion happens; cancelling stops it. */
    public static class Start extends ExplosionEvent {
        public Start(Level level, Explosion explosion) { super(level, explosion); }

        @Override
        public boolean isCancelable() { return true; }
    }

    /** Posted once the blocks to destroy are known; listeners may edit the list. */
    public static class Detonate extends ExplosionEvent {
        /**
         * Forge's Detonate also lists the affected entities; this stub keeps only blocks.
         */
        private final List<BlockPos> affectedBlocks;

        public Detonate(Level level, Explosion explosion, List<BlockPos> affectedBlocks) {
            super(level, explosion);
            this.affectedBlocks = affectedBlocks;
        }

        public List<BlockPos> getAffectedBlocks() { return affectedBlocks; }
    }
}
