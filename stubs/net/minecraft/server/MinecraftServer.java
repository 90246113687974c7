// Stand-in for the host's net.minecraft.server.MinecraftServer: a plain stand-in, not the real class.
package net.minecraft.server;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Path;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.Executor;

import javax.annotation.Nullable;

import net.minecraft.core.RegistryAccess;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.packs.resources.PreparableReloadListener;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.chunk.storage.BlockStorage;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager;

// The stand-in dedicated server: levels by dimension, players, game rules, data resources and a task queue.
public class MinecraftServer implements Executor {
    private static final int TICK_SAMPLES = 100;

    private final Path worldDirectory;
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final PlayerList playerList = new PlayerList(20);
    private final GameRules gameRules = new GameRules();
    private final ResourceManager serverResources = ResourceManager.classpath("data");
    private final StructureTemplateManager structureManager = new StructureTemplateManager(serverResources);
    private final RegistryAccess registryAccess = new RegistryAccess(serverResources);
    private final Queue<Runnable> tasks = new ArrayDeque<>();
    private final long[] tickTimes = new long[TICK_SAMPLES];
    private final Thread serverThread;
    private int tickCount;

    // Creates the server with its overworld, whose saved data lives in <worldDirectory>/data.
    public MinecraftServer(Path worldDirectory, long seed) {
        this.worldDirectory = worldDirectory;
        this.serverThread = Thread.currentThread();
        addLevel(new ServerLevel(this, Level.f_46428_, seed, worldDirectory.resolve("data")));
        loadLevelData();
        BlockStorage.load(m_129783_(), worldDirectory.resolve("blocks.dat"));
    }

    // Plain level.dat: the overworld's game time and day time and the game rules, as saveAll wrote them.
    private void loadLevelData() {
        try {
            CompoundTag tag = CompoundTag.readFromFile(worldDirectory.resolve("level.dat"));
            if (tag == null) return;
            m_129783_().setGameTime(tag.m_128454_("Time"));
            m_129783_().setDayTime(tag.m_128454_("DayTime"));
            gameRules.load(tag.m_128469_("GameRules"));
        } catch (IOException error) {
            throw new UncheckedIOException("Could not read level.dat", error);
        }
    }

    public Path getWorldDirectory() {
        return worldDirectory;
    }

    public void addLevel(ServerLevel level) {
        levels.put(level.m_46472_(), level);
    }

    public ServerLevel m_129783_() {
        return levels.get(Level.f_46428_);
    }

    public Iterable<ServerLevel> m_129785_() {
        return List.copyOf(levels.values());
    }

    @Nullable
    public ServerLevel m_129880_(ResourceKey<Level> dimension) {
        return levels.get(dimension);
    }

    public PlayerList m_6846_() {
        return playerList;
    }

    public GameRules m_129900_() {
        return gameRules;
    }

    public int m_129921_() {
        return tickCount;
    }

    // Mean duration of the last 100 ticks, in milliseconds.
    public double m_129903_() {
        long total = 0L;
        for (long time : tickTimes) total += time;
        return total / (double) TICK_SAMPLES / 1_000_000.0D;
    }

    public boolean m_18695_() {
        return Thread.currentThread() == serverThread;
    }

    // Work handed in from elsewhere runs at the start of the next tick.
    @Override
    public void execute(Runnable task) {
        synchronized (tasks) {
            tasks.add(task);
        }
    }

    /**
     * Always true in this stub; the real class leaves the answer to the server kind, and an
     * integrated server answers false.
     */
    public boolean isDedicatedServer() {
        return true;
    }

    public ResourceManager getServerResources() {
        return serverResources;
    }

    public StructureTemplateManager getStructureManager() {
        return structureManager;
    }

    public RegistryAccess registryAccess() {
        return registryAccess;
    }

    // Plain reload for the launcher: runs each listener over the classpath data folder.
    public void reloadResources(Collection<? extends PreparableReloadListener> listeners) {
        structureManager.clearCache();
        for (PreparableReloadListener listener : listeners) listener.reload(serverResources);
    }

    // Plain tick for the launcher: runs queued tasks, counts the tick and advances each level's clock.
    public void tick() {
        long start = System.nanoTime();
        List<Runnable> pending;
        synchronized (tasks) {
            pending = new ArrayList<>(tasks);
            tasks.clear();
        }
        for (Runnable task : pending) task.run();
        tickCount++;
        for (ServerLevel level : m_129785_()) level.tick();
        tickTimes[tickCount % TICK_SAMPLES] = System.nanoTime() - start;
    }

    // Plain: records how long the launcher's whole tick took, for m_129903_.
    public void recordTickTime(long nanos) {
        tickTimes[tickCount % TICK_SAMPLES] = nanos;
    }

    // Plain: writes every level's dirty saved data to disk, the overworld's changed blocks, and level.dat.
    public void saveAll() {
        for (ServerLevel level : m_129785_()) level.m_8895_().save();
        BlockStorage.save(m_129783_(), worldDirectory.resolve("blocks.dat"));
        CompoundTag tag = new CompoundTag();
        tag.m_128356_("Time", m_129783_().m_46467_());
        tag.m_128356_("DayTime", m_129783_().m_46468_());
        tag.m_128365_("GameRules", gameRules.save());
        try {
            tag.writeToFile(worldDirectory.resolve("level.dat"));
        } catch (IOException error) {
            throw new UncheckedIOException("Could not write level.dat", error);
        }
    }
}
