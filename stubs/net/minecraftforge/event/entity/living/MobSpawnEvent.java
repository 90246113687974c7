// Stand-in for the host's net.minecraftforge.event.entity.living.MobSpawnEvent: a plain stand-in, not the real class.
package net.minecraftforge.event.entity.living;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraftforge.event.entity.EntityEvent;

public class MobSpawnEvent extends EntityEvent {
    private final Mob mob;
    private final ServerLevelAccessor level;

    public MobSpawnEvent(Mob mob, ServerLevelAccessor level) {
        super(mob);
        this.mob = mob;
        this.level = level;
    }

    @Override
    public Mob getEntity() { return mob; }

    public ServerLevelAccessor getLevel() { return level; }

    /**
     * Posted before a mob's spawn is finalized. setSpawnCancelled(true) keeps the mob out of the
     * world; cancelling the event only skips the finalize step.
     */
    public static class FinalizeSpawn extends MobSpawnEvent {
        /**
         * Forge also passes the position, difficulty, spawn data and spawner; only the spawn type
         * is kept here.
         */
        private final MobSpawnType spawnType;
        private boolean spawnCancelled;

        public FinalizeSpawn(Mob mob, ServerLevelAccessor level, MobSpawnType spawnType) {
            super(mob, level);
            this.spawnType = spawnType;
        }

        public MobSpawnType getSpawnType() { return spawnType; }

        public void setSpawnCancelled(boolean cancel) { spawnCancelled = cancel; }

        public boolean isSpawnCancelled() { return spawnCancelled; }

        @Override
        public boolean isCancelable() { return true; }
    }
}
