// Stand-in for the host's net.minecraft.server.level.ServerLevel: a plain stand-in, not the real class.
package net.minecraft.server.level;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.NaturalSpawner;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.storage.EntityStorage;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager;
import net.minecraft.world.level.storage.DimensionDataStorage;

public class ServerLevel extends Level implements ServerLevelAccessor, WorldGenLevel {
    private final MinecraftServer server;
    private final long seed;
    private final DimensionDataStorage dataStorage;
    private final ServerChunkCache chunkSource = new ServerChunkCache(this);
    private final EntityStorage entityStorage;

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension, long seed, Path dataFolder) {
        super(dimension, false, seed);
        this.server = server;
        this.seed = seed;
        this.dataStorage = new DimensionDataStorage(dataFolder);
        this.entityStorage = new EntityStorage(dataFolder.resolveSibling("entities"));
    }

    // A chunk that loads brings back the entities saved with it.
    @Override
    public boolean loadChunk(int chunkX, int chunkZ) {
        if (!super.loadChunk(chunkX, chunkZ)) return false;
        entityStorage.load(this, chunkX, chunkZ);
        return true;
    }

    // A chunk that unloads saves its entities and they leave the level.
    @Override
    public boolean unloadChunk(int chunkX, int chunkZ) {
        if (!super.unloadChunk(chunkX, chunkZ)) return false;
        entityStorage.store(entityList().stream().filter(e -> (e.m_20183_().m_123341_() >> 4) == chunkX && (e.m_20183_().m_123343_() >> 4) == chunkZ).toList());
        return true;
    }

    // At stop every entity but the players is saved with its chunk and leaves the level.
    public void unloadEntities() {
        entityStorage.store(entityList());
    }

    @Override
    public ServerLevel m_6018_() {
        return this;
    }

    // The level's step, then the host's natural spawning.
    @Override
    public void tick() {
        super.tick();
        NaturalSpawner.spawnForTick(this);
        randomTicks(server.m_129900_().getInt(GameRules.RANDOM_TICK_SPEED));
    }

    // The random-tick pass: in each section of the loaded chunks, randomTickSpeed random positions, and a randomly
    // ticking block there ticks. Only sections where blocks were set are visited: the flat terrain never ticks.
    private void randomTicks(int speed) {
        if (speed <= 0) return;
        for (long section : setSections()) {
            BlockPos corner = BlockPos.m_122022_(section);
            if (!m_7232_(corner.m_123341_(), corner.m_123343_())) continue;
            for (int i = 0; i < speed; i++) {
                BlockPos pos = new BlockPos((corner.m_123341_() << 4) + f_46441_.m_188503_(16),
                        (corner.m_123342_() << 4) + f_46441_.m_188503_(16), (corner.m_123343_() << 4) + f_46441_.m_188503_(16));
                BlockState state = m_8055_(pos);
                if (state.m_60734_().properties().isRandomlyTicking()) state.m_60734_().randomTick(state, this, pos, f_46441_);
            }
        }
    }

    public MinecraftServer m_7654_() {
        return server;
    }

    public long m_7328_() {
        return seed;
    }

    public DimensionDataStorage m_8895_() {
        return dataStorage;
    }

    public ServerChunkCache m_7726_() {
        return chunkSource;
    }

    public StructureTemplateManager m_215082_() {
        return server.getStructureManager();
    }

    public RegistryAccess m_9598_() {
        return server.registryAccess();
    }

    public List<ServerPlayer> m_6907_() {
        List<ServerPlayer> result = new ArrayList<>();
        for (Entity entity : entityList()) if (entity instanceof ServerPlayer player) result.add(player);
        return result;
    }

    @Nullable
    public Entity m_8791_(@Nullable UUID id) {
        if (id == null) return null;
        for (Entity entity : entityList()) if (id.equals(entity.m_20148_())) return entity;
        return null;
    }

    // A copy of the entity list, so callers may add or remove entities while walking it.
    public Iterable<Entity> m_8583_() {
        return entityList();
    }

    // True when no colliding block overlaps the entity's box (the entity is not added).
    public boolean m_45786_(Entity entity) {
        return m_45756_(entity, entity.m_20191_());
    }

    // Particles are drawn by clients only; the stand-in sends none.
    public int m_8767_(Object particle, double x, double y, double z, int count, double dx, double dy, double dz, double speed) {
        return 0;
    }

    /**
     * The real level sends the particles to this player when in range and returns whether it did;
     * here it always returns false.
     */
    public boolean m_8624_(ServerPlayer player, Object particle, boolean force, double x, double y, double z, int count, double dx, double dy, double dz, double speed) {
        return false;
    }
}
