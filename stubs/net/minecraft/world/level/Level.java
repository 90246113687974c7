// Stand-in for the host's net.minecraft.world.level.Level: a plain stand-in, not the real class.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Predicate;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Difficulty;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.border.WorldBorder;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.PlayLevelSoundEvent;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.EntityLeaveLevelEvent;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.event.level.ExplosionEvent;
import net.minecraftforge.registries.ForgeRegistries;

// A flat world: stone below y=63, grass block at y=63, air above, with the blocks set on top kept in a map.
public class Level implements BlockGetter {
    public static final ResourceKey<Registry<Level>> DIMENSION = ResourceKey.createRegistryKey(ResourceLocation.fromNamespaceAndPath("minecraft", "dimension"));
    public static final ResourceKey<Level> f_46428_ = ResourceKey.create(DIMENSION, ResourceLocation.fromNamespaceAndPath("minecraft", "overworld"));
    public static final int MIN_BUILD_HEIGHT = -64;
    public static final int MAX_BUILD_HEIGHT = 320;
    public static final int SURFACE_Y = 63;
    private static final Holder<Biome> PLAINS = Holder.direct(ResourceLocation.fromNamespaceAndPath("minecraft", "plains"),
            new Biome(ResourceLocation.fromNamespaceAndPath("minecraft", "plains")));

    public final boolean f_46443_;
    public final RandomSource f_46441_;

    private final ResourceKey<Level> dimension;
    private final List<Entity> entities = new ArrayList<>();
    private final Map<Long, BlockState> blocks = new HashMap<>();
    private final Map<Long, Integer> columnTop = new HashMap<>();
    private final Map<Long, LevelChunk> chunks = new HashMap<>();
    private final Set<Long> loadedChunks = new HashSet<>();
    private final Set<Long> setSections = new HashSet<>();
    private final WorldBorder worldBorder = new WorldBorder();
    private BlockPos sharedSpawn = new BlockPos(0, SURFACE_Y + 1, 0);
    private long gameTime;
    private long dayTime;
    private boolean raining;
    private boolean thundering;
    private Difficulty difficulty = Difficulty.NORMAL;

    public Level(ResourceKey<Level> dimension, boolean clientSide, long seed) {
        this.dimension = dimension;
        this.f_46443_ = clientSide;
        this.f_46441_ = RandomSource.m_216335_(seed);
    }

    // ---- identity, time, weather ----

    public ResourceKey<Level> m_46472_() {
        return dimension;
    }

    public boolean m_5776_() {
        return f_46443_;
    }

    public RandomSource m_213780_() {
        return f_46441_;
    }

    public long m_46467_() {
        return gameTime;
    }

    public long m_46468_() {
        return dayTime;
    }

    public void setGameTime(long gameTime) {
        this.gameTime = gameTime;
    }

    public void setDayTime(long dayTime) {
        this.dayTime = dayTime;
    }

    // Night is the part of the 24000-tick day from 13000 to 23000.
    public boolean m_46462_() {
        // Unlike Minecraft, where night follows sky darkening so a thunderstorm can count as
        // night, this is a fixed range of day time.
        long time = Math.floorMod(dayTime, 24000L);
        return time >= 13000L && time < 23000L;
    }

    public boolean m_46461_() {
        return !m_46462_();
    }

    public boolean m_46471_() {
        return raining;
    }

    public boolean m_46470_() {
        return thundering;
    }

    public void setRaining(boolean raining) {
        this.raining = raining;
    }

    public void setThundering(boolean thundering) {
        this.thundering = thundering;
        if (thundering) this.raining = true;
    }

    public boolean m_46758_(BlockPos pos) {
        return raining && m_45527_(pos);
    }

    public Difficulty m_46791_() {
        return difficulty;
    }

    public void setDifficulty(Difficulty difficulty) {
        this.difficulty = difficulty;
    }

    public DifficultyInstance m_6436_(BlockPos pos) {
        // The position is ignored: no inhabited time or moon phase raises it, unlike Minecraft's
        // local difficulty.
        return new DifficultyInstance(difficulty);
    }

    public WorldBorder m_6857_() {
        return worldBorder;
    }

    public BlockPos m_220360_() {
        return sharedSpawn;
    }

    public void setDefaultSpawnPos(BlockPos pos) {
        this.sharedSpawn = pos.m_7949_();
    }

    public int m_141937_() {
        return MIN_BUILD_HEIGHT;
    }

    public int m_151558_() {
        return MAX_BUILD_HEIGHT;
    }

    public int m_5736_() {
        return SURFACE_Y;
    }

    // The flat world has one biome everywhere.
    public Holder<Biome> m_204166_(BlockPos pos) {
        return PLAINS;
    }

    // Plain per-tick step for the launcher: advances game and day time.
    public void tick() {
        gameTime++;
        dayTime++;
    }

    // ---- blocks ----

    private static long key(int x, int y, int z) {
        return BlockPos.m_121882_(x, y, z);
    }

    private static long column(int x, int z) {
        return ChunkPos.m_45589_(x, z);
    }

    private static BlockState flatState(int y) {
        if (y < MIN_BUILD_HEIGHT || y > SURFACE_Y) return Blocks.AIR.m_49966_();
        return y == SURFACE_Y ? Blocks.f_50440_.m_49966_() : Blocks.f_50069_.m_49966_();
    }

    public BlockState getBlockState(int x, int y, int z) {
        BlockState state = blocks.get(key(x, y, z));
        return state != null ? state : flatState(y);
    }

    @Override
    public BlockState m_8055_(BlockPos pos) {
        return getBlockState(pos.m_123341_(), pos.m_123342_(), pos.m_123343_());
    }

    // Sets the block; a block entity is made for blocks that carry one. False when nothing changed.
    public boolean m_7731_(BlockPos pos, BlockState state, int flags) {
        int x = pos.m_123341_(), y = pos.m_123342_(), z = pos.m_123343_();
        // On the client nothing is set, where Minecraft does set blocks client-side; flags are
        // ignored, so no neighbour updates, onPlace or onRemove run.
        if (y < MIN_BUILD_HEIGHT || y >= MAX_BUILD_HEIGHT || f_46443_) return false;
        BlockState old = getBlockState(x, y, z);
        if (old == state) return false;
        blocks.put(key(x, y, z), state);
        columnTop.merge(column(x, z), y, Math::max);
        setSections.add(BlockPos.m_121882_(x >> 4, y >> 4, z >> 4));
        BlockPos at = new BlockPos(x, y, z);
        Map<BlockPos, BlockEntity> entitiesHere = getChunk(x >> 4, z >> 4).m_62954_();
        BlockEntity existing = entitiesHere.get(at);
        if (existing != null && (old.m_60734_() != state.m_60734_() || !state.m_155947_())) {
            existing.setRemoved();
            entitiesHere.remove(at);
            existing = null;
        }
        if (existing != null) {
            existing.setBlockState(state);
        } else if (state.m_155947_()) {
            BlockEntity created = state.m_60734_().newBlockEntity(at, state);
            if (created != null) {
                created.setLevel(this);
                entitiesHere.put(at, created);
            }
        }
        return true;
    }

    // Plain: the blocks set over the flat terrain, by packed position, as the world's save writes them.
    public Map<Long, BlockState> changedBlocks() {
        return java.util.Collections.unmodifiableMap(blocks);
    }

    public boolean setBlockAndUpdate(BlockPos pos, BlockState state) {
        return m_7731_(pos, state, 3);
    }

    public boolean removeBlock(BlockPos pos, boolean isMoving) {
        // Always air, with isMoving ignored; Minecraft leaves a waterlogged block's water behind.
        return m_7731_(pos, Blocks.AIR.m_49966_(), 3);
    }

    // Breaks the block into air; with dropBlock, the items of its block loot table fall as item entities.
    // A player breaking it posts the break event first (the stand-in's only way a player breaks a block); cancelling keeps it.
    public boolean m_7740_(BlockPos pos, boolean dropBlock, @Nullable Entity breaker, int recursionLeft) {
        BlockState state = m_8055_(pos);
        if (state.m_60795_()) return false;
        // Minecraft's Level.destroyBlock posts no BreakEvent; Forge posts it from the player's
        // game mode.
        if (breaker instanceof Player player && !f_46443_
                && MinecraftForge.EVENT_BUS.post(new BlockEvent.BreakEvent(this, pos, state, player))) return false;
        if (dropBlock && !f_46443_) {
            for (ItemStack drop : LootTable.blockDrops(state)) {
                m_7967_(new ItemEntity(this, pos.m_123341_() + 0.5D, pos.m_123342_() + 0.5D, pos.m_123343_() + 0.5D, drop));
            }
        }
        return m_7731_(pos, Blocks.AIR.m_49966_(), 3);
    }

    @Override
    @Nullable
    public BlockEntity m_7702_(BlockPos pos) {
        LevelChunk chunk = chunks.get(ChunkPos.m_45589_(pos.m_123341_() >> 4, pos.m_123343_() >> 4));
        return chunk == null ? null : chunk.m_62954_().get(pos);
    }

    // Height of the first free block above the top block that blocks motion in the column.
    public int m_6924_(Heightmap.Types type, int x, int z) {
        int top = Math.max(SURFACE_Y, columnTop.getOrDefault(column(x, z), MIN_BUILD_HEIGHT));
        for (int y = Math.min(top, MAX_BUILD_HEIGHT - 1); y >= MIN_BUILD_HEIGHT; y--) {
            BlockState state = getBlockState(x, y, z);
            // Every type but WORLD_SURFACE counts only motion-blocking blocks, so fluids never
            // count, unlike Minecraft's MOTION_BLOCKING heightmap.
            boolean counts = type == Heightmap.Types.WORLD_SURFACE ? !state.m_60795_() : state.m_280555_();
            if (counts) return y + 1;
        }
        return MIN_BUILD_HEIGHT;
    }

    // True when only air lies above the position.
    public boolean m_45527_(BlockPos pos) {
        int x = pos.m_123341_(), z = pos.m_123343_();
        int top = Math.max(SURFACE_Y, columnTop.getOrDefault(column(x, z), MIN_BUILD_HEIGHT));
        for (int y = Math.max(pos.m_123342_(), MIN_BUILD_HEIGHT); y <= top; y++) {
            // Any non-air block, glass included, counts as cover; Minecraft judges open sky by sky
            // light.
            if (!getBlockState(x, y, z).m_60795_()) return false;
        }
        return true;
    }

    // Light is not computed: open sky gives full light by day, lowered at night; covered places are dark.
    public int m_46803_(BlockPos pos) {
        if (!m_45527_(pos)) return 0;
        return m_46462_() ? 4 : 15;
    }

    // Light is not computed: sky light is 15 under open sky, block light is 0.
    public int m_45517_(LightLayer layer, BlockPos pos) {
        return layer == LightLayer.SKY && m_45527_(pos) ? 15 : 0;
    }

    // True when no colliding block overlaps the box.
    public boolean m_45756_(@Nullable Entity entity, AABB box) {
        int minX = (int) Math.floor(box.f_82288_), maxX = (int) Math.ceil(box.f_82291_) - 1;
        int minY = (int) Math.floor(box.f_82289_), maxY = (int) Math.ceil(box.f_82292_) - 1;
        int minZ = (int) Math.floor(box.f_82290_), maxZ = (int) Math.ceil(box.f_82293_) - 1;
        // Blocking blocks count as full cubes, and entities and the world border are not checked,
        // unlike Minecraft.
        for (int x = minX; x <= maxX; x++) for (int y = minY; y <= maxY; y++) for (int z = minZ; z <= maxZ; z++) {
            if (getBlockState(x, y, z).m_280555_()) return false;
        }
        return true;
    }

    // Steps along the segment through the block map; the first block that stops the ray is the hit.
    public BlockHitResult m_45547_(ClipContext context) {
        Vec3 from = context.getFrom(), to = context.getTo();
        Vec3 delta = to.m_82546_(from);
        int steps = Math.max(1, (int) Math.ceil(delta.m_82553_() / 0.05D));
        int lastX = Integer.MIN_VALUE, lastY = Integer.MIN_VALUE, lastZ = Integer.MIN_VALUE;
        for (int i = 0; i <= steps; i++) {
            Vec3 point = from.m_82549_(delta.m_82490_((double) i / steps));
            int x = (int) Math.floor(point.f_82479_), y = (int) Math.floor(point.f_82480_), z = (int) Math.floor(point.f_82481_);
            if (x == lastX && y == lastY && z == lastZ) continue;
            BlockState state = getBlockState(x, y, z);
            // Blocks count as full cubes and the fluid mode is ignored; Minecraft traces exact
            // shapes and can stop at fluids.
            boolean stops = context.getBlock() == ClipContext.Block.COLLIDER ? state.m_280555_() : !state.m_60795_();
            if (stops) {
                Direction face = i == 0 ? Direction.UP : x != lastX ? (x > lastX ? Direction.WEST : Direction.EAST)
                        : y != lastY ? (y > lastY ? Direction.DOWN : Direction.UP) : (z > lastZ ? Direction.NORTH : Direction.SOUTH);
                return new BlockHitResult(point, face, new BlockPos(x, y, z), i == 0);
            }
            lastX = x;
            lastY = y;
            lastZ = z;
        }
        // Always UP, where Minecraft gives the direction nearest to from minus to.
        return BlockHitResult.miss(to, Direction.UP, BlockPos.m_274446_(to));
    }

    // ---- chunks ----

    // Plain access to the chunk object (made on demand, loaded or not).
    public LevelChunk getChunk(int chunkX, int chunkZ) {
        return chunks.computeIfAbsent(ChunkPos.m_45589_(chunkX, chunkZ), ignored -> new LevelChunk(this, new ChunkPos(chunkX, chunkZ)));
    }

    // Plain chunk loading for the launcher; true when the chunk was not loaded before.
    public boolean loadChunk(int chunkX, int chunkZ) {
        getChunk(chunkX, chunkZ);
        return loadedChunks.add(ChunkPos.m_45589_(chunkX, chunkZ));
    }

    public boolean unloadChunk(int chunkX, int chunkZ) {
        return loadedChunks.remove(ChunkPos.m_45589_(chunkX, chunkZ));
    }

    // Plain: the 16-block sections (packed like a BlockPos of section coordinates) where a block was ever set;
    // the flat terrain elsewhere holds no randomly ticking block.
    public Set<Long> setSections() {
        return Set.copyOf(setSections);
    }

    public Set<Long> getLoadedChunks() {
        return Set.copyOf(loadedChunks);
    }

    public boolean m_7232_(int chunkX, int chunkZ) {
        return loadedChunks.contains(ChunkPos.m_45589_(chunkX, chunkZ));
    }

    public boolean m_46805_(BlockPos pos) {
        return pos.m_123342_() >= MIN_BUILD_HEIGHT && pos.m_123342_() < MAX_BUILD_HEIGHT && m_46749_(pos);
    }

    public boolean m_46749_(BlockPos pos) {
        return m_7232_(pos.m_123341_() >> 4, pos.m_123343_() >> 4);
    }

    // ---- entities ----

    public boolean m_7967_(Entity entity) {
        if (entity == null || entity.m_213877_()) return false;
        synchronized (entities) {
            for (Entity present : entities) if (present == entity || present.m_20148_().equals(entity.m_20148_())) return false;
        }
        if (MinecraftForge.EVENT_BUS.post(new EntityJoinLevelEvent(entity, this)) || entity.m_213877_()) return false;
        synchronized (entities) {
            entities.add(entity);
        }
        return true;
    }

    // Called by an entity as it is removed: it leaves the level at once, posting EntityLeaveLevelEvent.
    public void entityRemoved(Entity entity) {
        boolean present;
        synchronized (entities) {
            present = entities.remove(entity);
        }
        if (present) MinecraftForge.EVENT_BUS.post(new EntityLeaveLevelEvent(entity, this));
    }

    // Every entity in the level that is not removed, in the order they were added.
    public List<Entity> entityList() {
        List<Entity> result = new ArrayList<>();
        synchronized (entities) {
            for (Entity entity : entities) if (!entity.m_213877_()) result.add(entity);
        }
        return result;
    }

    private static boolean overlaps(AABB a, AABB b) {
        return a.f_82288_ < b.f_82291_ && a.f_82291_ > b.f_82288_ && a.f_82289_ < b.f_82292_ && a.f_82292_ > b.f_82289_
                && a.f_82290_ < b.f_82293_ && a.f_82293_ > b.f_82290_;
    }

    public <T extends Entity> List<T> m_6443_(Class<T> type, AABB box, Predicate<? super T> filter) {
        List<T> result = new ArrayList<>();
        for (Entity entity : entityList()) {
            if (!type.isInstance(entity) || !overlaps(entity.m_20191_(), box)) continue;
            T cast = type.cast(entity);
            if (filter.test(cast)) result.add(cast);
        }
        return result;
    }

    public <T extends Entity> List<T> m_45976_(Class<T> type, AABB box) {
        return m_6443_(type, box, entity -> true);
    }

    public List<Entity> m_6249_(@Nullable Entity except, AABB box, Predicate<? super Entity> filter) {
        List<Entity> result = new ArrayList<>();
        for (Entity entity : entityList()) {
            if (entity != except && overlaps(entity.m_20191_(), box) && filter.test(entity)) result.add(entity);
        }
        return result;
    }

    public List<Player> playerList() {
        List<Player> result = new ArrayList<>();
        for (Entity entity : entityList()) if (entity instanceof Player player) result.add(player);
        return result;
    }

    // Nearest player within distance (any distance when negative) that passes the filter.
    @Nullable
    public Player m_5788_(double x, double y, double z, double distance, @Nullable Predicate<Entity> filter) {
        Player best = null;
        double bestSq = Double.MAX_VALUE;
        for (Player player : playerList()) {
            if (filter != null && !filter.test(player)) continue;
            double sq = player.m_20275_(x, y, z);
            if ((distance < 0.0D || sq < distance * distance) && sq < bestSq) {
                best = player;
                bestSq = sq;
            }
        }
        return best;
    }

    @Nullable
    public Player m_46003_(@Nullable UUID id) {
        if (id == null) return null;
        for (Player player : playerList()) if (id.equals(player.m_20148_())) return player;
        return null;
    }

    // ---- explosions ----

    // Plain explosion: Start (cancelling stops it), the non-air blocks of non-negative hardness within the radius,
    // Detonate (listeners may edit that list), then those blocks become air. Damage to entities is not computed.
    public Explosion explode(@Nullable Entity source, double x, double y, double z, float radius) {
        return explode(source, x, y, z, radius, true);
    }

    /** An explosion that breaks no blocks when breakBlocks is false: Detonate then lists none. */
    public Explosion explode(@Nullable Entity source, double x, double y, double z, float radius, boolean breakBlocks) {
        Explosion explosion = new Explosion(this, source, x, y, z, radius);
        if (f_46443_ || MinecraftForge.EVENT_BUS.post(new ExplosionEvent.Start(this, explosion))) return explosion;
        List<BlockPos> affected = new ArrayList<>();
        int reach = breakBlocks ? (int) Math.ceil(radius) : -1;
        BlockPos center = BlockPos.m_274561_(x, y, z);
        for (int dx = -reach; dx <= reach; dx++) for (int dy = -reach; dy <= reach; dy++) for (int dz = -reach; dz <= reach; dz++) {
            if (dx * dx + dy * dy + dz * dz > radius * radius) continue;
            BlockPos pos = center.m_7918_(dx, dy, dz);
            BlockState state = m_8055_(pos);
            // Blast resistance is ignored, so obsidian breaks too, and no drops fall; Minecraft's
            // rays stop at resistant blocks.
            if (!state.m_60795_() && state.m_60800_(this, pos) >= 0.0F) affected.add(pos);
        }
        MinecraftForge.EVENT_BUS.post(new ExplosionEvent.Detonate(this, explosion, affected));
        for (BlockPos pos : affected) m_7731_(pos, Blocks.AIR.m_49966_(), 3);
        return explosion;
    }

    // ---- client effects: sound, particles and block animations are not played by the stand-in ----

    public void m_5594_(@Nullable Player except, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {
        m_6263_(except, pos.m_123341_() + 0.5D, pos.m_123342_() + 0.5D, pos.m_123343_() + 0.5D, sound, source, volume, pitch);
    }

    /** A sound played at a position: PlayLevelSoundEvent.AtPosition is posted (nothing is heard). */
    public void m_6263_(@Nullable Player except, double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch) {
        MinecraftForge.EVENT_BUS.post(new PlayLevelSoundEvent.AtPosition(this, new Vec3(x, y, z),
                Holder.direct(ForgeRegistries.SOUND_EVENTS.getKey(sound), sound)));
    }

    public void m_46796_(int type, BlockPos pos, int data) {
    }

    public void m_6801_(int breakerId, BlockPos pos, int progress) {
    }

    /**
     * Minecraft's server sends the change to clients here; this does nothing.
     */
    public void m_7260_(BlockPos pos, BlockState oldState, BlockState newState, int flags) {
    }
}
