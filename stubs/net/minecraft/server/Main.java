// Stand-in for the host's net.minecraft.server.Main: a plain stand-in dedicated server that loads the mod, not the real launcher.
package net.minecraft.server;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Constructor;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.stream.Stream;

import com.electronwill.nightconfig.core.CommentedConfig;
import com.electronwill.nightconfig.core.Config;
import com.electronwill.nightconfig.toml.TomlParser;
import com.mojang.authlib.GameProfile;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.client.main.ClientStart;
import net.minecraft.core.Direction;
import net.minecraft.gametest.framework.GameTestRunner;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.storage.PlayerDataStorage;
import net.minecraft.world.phys.Vec2;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.AddReloadListenerEvent;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityAttributeCreationEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.level.ChunkEvent;
import net.minecraftforge.event.server.ServerStartedEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ConfigTracker;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.fml.loading.FMLPaths;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegisterEvent;
import net.minecraftforge.server.ServerLifecycleHooks;

/**
 * The stand-in dedicated server. Usage: {@code Main [name] [--client] [--gametest] [--dir=run]}. It loads the
 * mod once per process, creates the flat overworld under {@code <dir>/world}, logs one operator
 * player in at spawn and ticks 20 times a second while reading console lines.
 */
public final class Main {
    private static final int CHUNK_RADIUS = 4;
    private static boolean modLoaded;

    private final Path runDir;
    private final MinecraftServer server;
    private final ServerLevel level;
    private final PlayerDataStorage playerData;
    private ServerPlayer player;
    private final Commands commands = new Commands();
    private boolean running = true;

    public static void main(String[] args) throws Exception {
        Main main = start(args);
        if (List.of(args).contains("--gametest")) {
            int failed = GameTestRunner.runAll(main);
            main.stop();
            System.exit(failed == 0 ? 0 : 1);
        }
        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
                String line;
                while ((line = in.readLine()) != null) lines.add(line);
            } catch (Exception ignored) {
                // The console closing ends the server the same way.
            }
            lines.add("stop");
        }, "Console reader");
        reader.setDaemon(true);
        reader.start();
        long next = System.nanoTime();
        while (main.running) {
            String line;
            while (main.running && (line = lines.poll()) != null) main.console(line);
            if (!main.running) break;
            main.tick();
            next += 50_000_000L;
            long wait = next - System.nanoTime();
            if (wait > 0) Thread.sleep(wait / 1_000_000L, (int) (wait % 1_000_000L));
            else next = System.nanoTime();
        }
        System.exit(0);
    }

    /** Loads the mod (once per process), starts the server and logs the player in. */
    public static Main start(String... args) throws Exception {
        String name = "Survivor";
        Path runDir = Path.of("run");
        boolean client = false;
        for (String arg : args) {
            if (arg.equals("--client")) client = true;
            else if (arg.startsWith("--dir=")) runDir = Path.of(arg.substring("--dir=".length()));
            else if (!arg.startsWith("--")) name = arg;
        }
        DistExecutor.clientPresent = client;
        loadMod(client, runDir);
        return new Main(runDir, name);
    }

    private Main(Path runDir, String name) throws Exception {
        this.runDir = runDir;
        server = new MinecraftServer(runDir.resolve("world"), 0L);
        level = server.m_129783_();
        ServerLifecycleHooks.setCurrentServer(server);

        AddReloadListenerEvent reload = new AddReloadListenerEvent();
        MinecraftForge.EVENT_BUS.post(reload);
        server.reloadResources(reload.getListeners());
        MinecraftForge.EVENT_BUS.post(new RegisterCommandsEvent(commands.getDispatcher()));
        MinecraftForge.EVENT_BUS.post(new ServerStartedEvent(server));

        player = new ServerPlayer(server, level, new GameProfile(UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)), name));
        player.setPermissionLevel(4);
        player.m_6034_(0.5D, 64.0D, 0.5D);
        playerData = new PlayerDataStorage(runDir.resolve("world").resolve("playerdata"));
        playerData.load(player);
        BlockPos at = player.m_20183_();
        loadChunksAround(at.m_123341_() >> 4, at.m_123343_() >> 4);
        server.m_6846_().addPlayer(player);
        level.m_7967_(player);
        if (DistExecutor.clientPresent) ClientStart.join(this);
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
        System.out.println(name + " joined the game at " + at.m_123344_());
    }

    /** The server file lives with the world, the client file in the game's config directory. */
    private static void loadConfigs(Path runDir) {
        ConfigTracker.INSTANCE.loadConfigs(ModConfig.Type.SERVER, runDir.resolve("world").resolve("serverconfig"));
        ConfigTracker.INSTANCE.loadConfigs(ModConfig.Type.CLIENT, runDir.resolve("config"));
    }

    /** The host's loading of the mod, done once per process; a later call only loads the configs again. */
    public static synchronized void loadMod(boolean client, Path runDir) throws Exception {
        FMLPaths.setGameDir(runDir);
        ClientStart.present(client);
        if (modLoaded) {
            loadConfigs(runDir);
            if (client) ClientStart.setup();
            return;
        }
        modLoaded = true;
        IEventBus modBus = FMLJavaModLoadingContext.get().getModEventBus();
        List<Class<?>> classes = scanClasses();
        List<Class<?>> modClasses = classes.stream().filter(type -> type.isAnnotationPresent(Mod.class)).toList();
        if (modClasses.isEmpty()) throw new IllegalStateException("no @Mod class on the class path");
        for (Class<?> modClass : modClasses) {
            String modId = modClass.getAnnotation(Mod.class).value();
            ModList.get().add(modId, metadataVersion(modClass, modId));
        }
        for (Class<?> modClass : modClasses) {
            Constructor<?> constructor = modClass.getDeclaredConstructor();
            constructor.setAccessible(true);
            constructor.newInstance();
        }
        // Client-only subscribers are registered by ClientStart.setup, also when a later start adds the client.
        registerSubscribers(classes, false);
        RegisterEvent.postAll(modBus);
        EntityAttributeCreationEvent attributes = new EntityAttributeCreationEvent();
        modBus.post(attributes);
        attributes.getAttributes().forEach(DefaultAttributes::put);
        loadConfigs(runDir);
        modBus.post(new FMLCommonSetupEvent());
        if (client) ClientStart.setup();
    }

    /**
     * The version that the mod's metadata gives it: a stand-in mod's {@code mods.toml} beside its class, else the
     * {@code META-INF/mods.toml} of the class path; 0.0NONE where neither names the mod.
     */
    private static String metadataVersion(Class<?> modClass, String modId) throws Exception {
        for (URL url : new URL[] { modClass.getResource("mods.toml"), modClass.getResource("/META-INF/mods.toml") }) {
            if (url == null) continue;
            try (InputStream in = url.openStream()) {
                CommentedConfig toml = new TomlParser().parse(in);
                List<Config> mods = toml.getOrElse("mods", List.of());
                for (Config mod : mods) {
                    if (modId.equals(mod.get("modId"))) return mod.getOrElse("version", "0.0NONE");
                }
            }
        }
        return "0.0NONE";
    }

    /** Registers the @Mod.EventBusSubscriber classes on the bus each names: those of the server side, or the client-only ones. */
    public static void registerSubscribers(List<Class<?>> classes, boolean clientOnly) {
        IEventBus modBus = FMLJavaModLoadingContext.get().getModEventBus();
        for (Class<?> type : classes) {
            Mod.EventBusSubscriber subscriber = type.getAnnotation(Mod.EventBusSubscriber.class);
            if (subscriber == null || List.of(subscriber.value()).contains(Dist.DEDICATED_SERVER) == clientOnly) continue;
            (subscriber.bus() == Mod.EventBusSubscriber.Bus.MOD ? modBus : MinecraftForge.EVENT_BUS).register(type);
        }
    }

    /** Every class compiled beside this launcher, loaded without running its static code. */
    public static List<Class<?>> scanClasses() throws Exception {
        List<Class<?>> classes = new ArrayList<>();
        ClassLoader loader = Main.class.getClassLoader();
        Path root = Path.of(Main.class.getProtectionDomain().getCodeSource().getLocation().toURI());
        {
            List<Path> files;
            try (Stream<Path> walk = Files.walk(root)) {
                files = walk.filter(p -> p.toString().endsWith(".class")).sorted(Comparator.naturalOrder()).toList();
            }
            for (Path file : files) {
                String name = root.relativize(file).toString().replace(File.separatorChar, '.');
                name = name.substring(0, name.length() - ".class".length());
                if (name.startsWith("net.minecraft") || name.startsWith("com.mojang")) continue;
                try {
                    classes.add(Class.forName(name, false, loader));
                } catch (Throwable ignored) {
                    // Classes that cannot be linked here (tests, client-only helpers) are not subscribers.
                }
            }
        }
        return classes;
    }

    /** One server tick: the server and level tick events around every entity's tick. */
    public void tick() {
        long start = System.nanoTime();
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.START, server));
        server.tick();
        for (ServerLevel world : server.m_129785_()) {
            MinecraftForge.EVENT_BUS.post(new TickEvent.LevelTickEvent(TickEvent.Phase.START, world));
            for (Entity entity : List.copyOf(world.entityList())) {
                // Entities of unloaded chunks do not tick.
                if (!entity.m_213877_() && world.m_46749_(entity.m_20183_())) entity.m_8119_();
            }
            MinecraftForge.EVENT_BUS.post(new TickEvent.LevelTickEvent(TickEvent.Phase.END, world));
        }
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.END, server));
        server.recordTickTime(System.nanoTime() - start);
        respawnIfDead();
        if (DistExecutor.clientPresent) ClientStart.tick(this);
    }

    /** A player dead for 20 ticks respawns at spawn, as its client would ask: a new player object, Clone, then its join. */
    private void respawnIfDead() {
        if (!player.isDeadOrDying() || player.f_20919_ < 20) return;
        ServerPlayer old = player;
        player = new ServerPlayer(server, level, old.m_36316_());
        player.setPermissionLevel(old.getPermissionLevel());
        player.m_6034_(0.5D, 64.0D, 0.5D);
        old.m_142687_(Entity.RemovalReason.DISCARDED);
        server.m_6846_().removePlayer(old);
        server.m_6846_().addPlayer(player);
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.Clone(player, old, true));
        level.m_7967_(player);
        System.out.println(player.m_7755_().getString() + " died and respawned at 0, 64, 0");
    }

    /** Runs one console line as the player would: a command, an item use, an attack, a move, or stop. */
    public void console(String line) {
        String trimmed = line.trim();
        if (trimmed.isEmpty()) return;
        String[] words = trimmed.split("\\s+");
        try {
            if (DistExecutor.clientPresent && ClientStart.console(this, trimmed)) {
                return;
            } else if (trimmed.startsWith("/")) {
                commands.performPrefixedCommand(source(), trimmed);
            } else if (words[0].equals("use") && words.length >= 2) {
                use(item(words[1]), words.length >= 5 ? BlockPos.m_274561_(Double.parseDouble(words[2]), Double.parseDouble(words[3]), Double.parseDouble(words[4])) : null);
            } else if (words[0].equals("attack") && words.length >= 2) {
                player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(item(words[1])));
                LivingEntity target = nearestLiving();
                System.out.println(target == null ? "Nothing to attack within reach" : "Attacked " + target.m_7755_().getString() + ": " + (player.attack(target) ? "hit" : "no effect"));
            } else if (words[0].equals("interact")) {
                LivingEntity target = nearestLiving();
                System.out.println(target == null ? "Nothing to interact with within reach" : "Interacted with " + target.m_7755_().getString() + ": " + player.interactOn(target, InteractionHand.MAIN_HAND));
            } else if (words[0].equals("goto") && words.length >= 4) {
                double x = Double.parseDouble(words[1]);
                double y = Double.parseDouble(words[2]);
                double z = Double.parseDouble(words[3]);
                loadChunksAround(BlockPos.m_274561_(x, y, z).m_123341_() >> 4, BlockPos.m_274561_(x, y, z).m_123343_() >> 4);
                player.teleportTo(x, y, z);
                System.out.println("Moved " + player.m_7755_().getString() + " to " + x + ", " + y + ", " + z);
            } else if (words[0].equals("stop")) {
                stop();
            } else {
                System.out.println("Unknown console line: " + trimmed);
            }
        } catch (RuntimeException error) {
            System.out.println("Console line failed: " + error);
        }
    }

    /** Posts the stopping event, saves saved data and configs, and ends the tick loop. */
    public void stop() {
        if (!running) return;
        running = false;
        MinecraftForge.EVENT_BUS.post(new ServerStoppingEvent(server));
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(player));
        playerData.save(player);
        player.m_142687_(Entity.RemovalReason.UNLOADED_WITH_PLAYER);
        server.m_6846_().removePlayer(player);
        for (ServerLevel world : server.m_129785_()) world.unloadEntities();
        server.saveAll();
        for (ModConfig config : ConfigTracker.INSTANCE.fileMap().values()) {
            if (config.getFullPath() != null) config.save();
        }
        System.out.println("Server stopped; world saved in " + runDir.resolve("world"));
    }

    public MinecraftServer server() {
        return server;
    }

    public ServerPlayer player() {
        return player;
    }

    private CommandSourceStack source() {
        return new CommandSourceStack(player, player.m_20182_(), new Vec2(player.m_146909_(), player.m_146908_()), level,
                player.getPermissionLevel(), player.m_7755_().getString(), player.m_7755_(), server);
    }

    private static Item item(String id) {
        Item item = ForgeRegistries.ITEMS.getValue(new ResourceLocation(id));
        if (item == null) throw new IllegalArgumentException("unknown item " + id);
        return item;
    }

    private void use(Item item, BlockPos pos) {
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(item));
        ItemStack stack = player.m_21120_(InteractionHand.MAIN_HAND);
        if (pos != null) {
            InteractionResult result = item.m_6225_(new UseOnContext(level, player, InteractionHand.MAIN_HAND, stack, pos, Direction.UP));
            System.out.println("Used " + ForgeRegistries.ITEMS.getKey(item) + " on " + pos.m_123344_() + ": " + result);
            if (result != InteractionResult.PASS) return;
        }
        InteractionResultHolder<ItemStack> held = item.m_7203_(level, player, InteractionHand.MAIN_HAND);
        player.setItemInHand(InteractionHand.MAIN_HAND, held.getObject());
        System.out.println("Used " + ForgeRegistries.ITEMS.getKey(item) + ": " + held.getResult()
                + (player.isUsingItem() ? " (using for " + item.m_8105_(stack) + " ticks)" : ""));
    }

    private LivingEntity nearestLiving() {
        List<LivingEntity> near = level.m_6443_(LivingEntity.class, player.m_20191_().m_82400_(4.5D), e -> e != player && e.m_6084_());
        return near.stream().min(Comparator.comparingDouble(player::m_20280_)).orElse(null);
    }

    /** Loads the chunks within four of the given chunk and unloads the others, posting their events. */
    private void loadChunksAround(int centerX, int centerZ) {
        for (long packed : level.getLoadedChunks()) {
            int x = ChunkPos.m_45592_(packed);
            int z = ChunkPos.m_45602_(packed);
            if (Math.abs(x - centerX) > CHUNK_RADIUS || Math.abs(z - centerZ) > CHUNK_RADIUS) {
                level.unloadChunk(x, z);
                MinecraftForge.EVENT_BUS.post(new ChunkEvent.Unload(level, level.getChunk(x, z)));
            }
        }
        for (int x = centerX - CHUNK_RADIUS; x <= centerX + CHUNK_RADIUS; x++) {
            for (int z = centerZ - CHUNK_RADIUS; z <= centerZ + CHUNK_RADIUS; z++) {
                if (level.loadChunk(x, z)) MinecraftForge.EVENT_BUS.post(new ChunkEvent.Load(level, level.getChunk(x, z)));
            }
        }
    }
}
