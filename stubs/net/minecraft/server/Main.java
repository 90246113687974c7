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

import javax.annotation.Nullable;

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
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.nbt.TagParser;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.PlayerDataStorage;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec2;
import net.minecraft.world.phys.Vec3;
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
    /**
     * Four chunks each way around the player stay loaded in this stub, while the game's server
     * takes its view distance from the server settings.
     */
    private static final int CHUNK_RADIUS = 4;
    private static boolean modLoaded;

    private final Path runDir;
    private final MinecraftServer server;
    private final ServerLevel level;
    private final PlayerDataStorage playerData;
    private ServerPlayer player;
    private final Commands commands = new Commands();
    private boolean running = true;
    private int centerChunkX;
    private int centerChunkZ;
    @Nullable private Vec3 walkTarget;
    private boolean jumpQueued;

    /**
     * Arguments are read by hand in this stub: a bare word names the player, --dir sets the run
     * directory, and --gametest runs the tests and exits with 1 unless none failed. The game's
     * Main instead parses options such as --nogui and --world and needs an accepted eula.txt
     * before it starts.
     */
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
            // When a tick overruns, the schedule restarts from now in this stub, so missed ticks
            // are dropped; the game's server runs behind-schedule ticks back to back and skips
            // them only when far behind.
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
        // The one player is always an operator at level 4 in this stub, where the game's server
        // takes operators from its ops list.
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
        move();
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

    /**
     * A player dead for 20 ticks respawns at spawn, as its client would ask: a new player object, the chunks around
     * spawn loaded, Clone, then its join.
     */
    private void respawnIfDead() {
        // A dead player respawns by itself 20 ticks after death in this stub, always at 0.5, 64,
        // 0.5. In the game it stays dead until its client asks to respawn, and then goes to its
        // respawn point or the world spawn.
        if (!player.isDeadOrDying() || player.f_20919_ < 20) return;
        ServerPlayer old = player;
        player = new ServerPlayer(server, level, old.m_36316_());
        player.setPermissionLevel(old.getPermissionLevel());
        player.m_6034_(0.5D, 64.0D, 0.5D);
        loadChunksAround(0, 0);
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
                ItemArgument argument = ItemArgument.parse(trimmed.substring(words[0].length()));
                String[] at = argument.rest();
                use(hold(InteractionHand.MAIN_HAND, argument.stack()), at.length >= 3 ? BlockPos.m_274561_(Double.parseDouble(at[0]), Double.parseDouble(at[1]), Double.parseDouble(at[2])) : null);
            } else if (words[0].equals("attack") && words.length >= 2) {
                hold(InteractionHand.MAIN_HAND, ItemArgument.parse(trimmed.substring(words[0].length())).stack());
                LivingEntity target = nearestLiving();
                System.out.println(target == null ? "Nothing to attack within reach" : "Attacked " + target.m_7755_().getString() + ": " + (player.attack(target) ? "hit" : "no effect"));
            } else if (words[0].equals("offhand") && words.length >= 2) {
                ItemStack held = hold(InteractionHand.OFF_HAND, ItemArgument.parse(trimmed.substring(words[0].length())).stack());
                System.out.println(player.m_7755_().getString() + " holds " + held.m_41613_() + " " + ForgeRegistries.ITEMS.getKey(held.m_41720_()) + " in the off hand");
            } else if (words[0].equals("interact")) {
                LivingEntity target = nearestLiving();
                System.out.println(target == null ? "Nothing to interact with within reach" : "Interacted with " + target.m_7755_().getString() + ": " + player.interactOn(target, InteractionHand.MAIN_HAND));
            } else if (words[0].equals("goto") && words.length >= 4) {
                double x = Double.parseDouble(words[1]);
                double y = Double.parseDouble(words[2]);
                double z = Double.parseDouble(words[3]);
                walkTarget = null;
                loadChunksAround(BlockPos.m_274561_(x, y, z).m_123341_() >> 4, BlockPos.m_274561_(x, y, z).m_123343_() >> 4);
                player.teleportTo(x, y, z);
                System.out.println("Moved " + player.m_7755_().getString() + " to " + x + ", " + y + ", " + z);
            } else if (words[0].equals("walk") && words.length >= 4) {
                walkTarget = new Vec3(Double.parseDouble(words[1]), Double.parseDouble(words[2]), Double.parseDouble(words[3]));
                System.out.println(player.m_7755_().getString() + " walks to " + words[1] + ", " + words[2] + ", " + words[3]);
            } else if (words[0].equals("sprint")) {
                player.m_6858_(!player.m_20142_());
                System.out.println(player.m_7755_().getString() + (player.m_20142_() ? " sprints" : " stops sprinting"));
            } else if (words[0].equals("sneak")) {
                boolean sneaking = !player.m_6144_();
                player.m_20260_(sneaking);
                player.m_20124_(sneaking ? Pose.CROUCHING : Pose.STANDING);
                System.out.println(player.m_7755_().getString() + (sneaking ? " sneaks" : " stops sneaking"));
            } else if (words[0].equals("jump")) {
                jumpQueued = true;
                System.out.println(player.m_7755_().getString() + " jumps");
            } else if (words[0].equals("break") && words.length >= 4) {
                breakBlock(BlockPos.m_274561_(Double.parseDouble(words[1]), Double.parseDouble(words[2]), Double.parseDouble(words[3])));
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

    /** An item argument as the host's /give takes it: an id with an optional SNBT tag in braces; rest holds the words after it. */
    public record ItemArgument(ItemStack stack, String[] rest) {
        public static ItemArgument parse(String text) {
            text = text.trim();
            int end = 0;
            while (end < text.length() && text.charAt(end) != '{' && !Character.isWhitespace(text.charAt(end))) end++;
            ItemStack stack = new ItemStack(item(text.substring(0, end)));
            if (end < text.length() && text.charAt(end) == '{') {
                TagParser parser = new TagParser(text, end);
                CompoundTag tag = parser.readCompound();
                // As the host's /give: a Damage entry is the stack's wear.
                stack.m_41721_(tag.m_128451_("Damage"));
                tag.m_128473_("Damage");
                stack.setTag(tag.m_128456_() ? null : tag);
                end = parser.cursor();
            }
            String rest = text.substring(end).trim();
            return new ItemArgument(stack, rest.isEmpty() ? new String[0] : rest.split("\\s+"));
        }
    }

    /**
     * Puts the inventory's stack of the wanted item (with the wanted tag's entries and wear, where given) in the hand,
     * swapping it with what the hand held; with none there, the wanted stack goes in the hand and the held one back
     * to the inventory. The stack keeps its tag, wear and cooldown from one use to the next.
     */
    private ItemStack hold(InteractionHand hand, ItemStack wanted) {
        ItemStack held = player.m_21120_(hand);
        if (matches(held, wanted)) return held;
        Inventory inventory = player.m_150109_();
        for (List<ItemStack> slots : List.of(inventory.items, inventory.offhand)) {
            for (int i = 0; i < slots.size(); i++) {
                ItemStack found = slots.get(i);
                if (!matches(found, wanted)) continue;
                slots.set(i, held);
                player.setItemInHand(hand, found);
                return found;
            }
        }
        player.setItemInHand(hand, wanted);
        if (!held.m_41619_() && !inventory.m_36054_(held)) player.m_36176_(held, false);
        return wanted;
    }

    private static boolean matches(ItemStack stack, ItemStack wanted) {
        return !stack.m_41619_() && stack.m_150930_(wanted.m_41720_()) && (!wanted.hasTag() || holds(stack.m_41783_(), wanted.m_41783_()))
                && (wanted.m_41773_() == 0 || stack.m_41773_() == wanted.m_41773_());
    }

    /** Whether the tag holds what is wanted: each wanted compound entry, recursively, else an equal tag. */
    private static boolean holds(Tag tag, Tag wanted) {
        if (!(wanted instanceof CompoundTag compound)) return wanted.equals(tag);
        if (!(tag instanceof CompoundTag present)) return false;
        for (String key : compound.keySet()) {
            if (!holds(present.m_128423_(key), compound.m_128423_(key))) return false;
        }
        return true;
    }

    /** Right-clicks with the main hand's stack, on the block at pos where given; an item on cooldown is not used. */
    private void use(ItemStack stack, BlockPos pos) {
        Item item = stack.m_41720_();
        if (player.m_36335_().m_41519_(item)) {
            System.out.println("Used " + ForgeRegistries.ITEMS.getKey(item) + ": PASS (on cooldown)");
            return;
        }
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

    /** The player breaks the block: the break event, then the block's loot (none in creative) falls there. */
    private void breakBlock(BlockPos pos) {
        BlockState state = level.m_8055_(pos);
        String at = pos.m_123341_() + ", " + pos.m_123342_() + ", " + pos.m_123343_();
        if (state.m_60795_() || player.m_5833_()) {
            System.out.println("Nothing broken at " + at);
            return;
        }
        List<ItemEntity> before = level.m_45976_(ItemEntity.class, new AABB(pos));
        boolean broken = level.m_7740_(pos, !player.m_7500_(), player, 512);
        List<String> drops = level.m_45976_(ItemEntity.class, new AABB(pos)).stream().filter(drop -> !before.contains(drop))
                .map(drop -> drop.m_32055_().m_41613_() + " " + ForgeRegistries.ITEMS.getKey(drop.m_32055_().m_41720_())).toList();
        System.out.println((broken ? "Broke " : "Could not break ") + state.m_60734_().getId() + " at " + at
                + (drops.isEmpty() ? "" : ", dropping " + String.join(", ", drops)));
    }

    /**
     * The player's own movement this tick, as its client would send it: a queued jump, and a step toward the walk
     * target (a jump waits for the ground). A held key adds 0.98 of the movement speed (x1.3 sprinting, x0.3 sneaking) to the motion each tick,
     * which ground friction settles at about 4.3 blocks a second walking; chunks load around the player as it goes.
     */
    private void move() {
        // The server moves the player itself in this stub, stepping toward the walk target,
        // whereas in the game the client moves its player and sends the positions.
        player.m_6862_(jumpQueued);
        jumpQueued = jumpQueued && !player.m_20096_();
        if (walkTarget == null) return;
        Vec3 motion = player.m_20184_();
        double dx = walkTarget.f_82479_ - player.m_20185_();
        double dz = walkTarget.f_82481_ - player.m_20189_();
        double distance = Math.sqrt(dx * dx + dz * dz);
        if (distance < 1.0E-3D || !player.m_6084_()) {
            player.m_20334_(0.0D, motion.f_82480_, 0.0D);
            if (player.m_6084_()) System.out.println(player.m_7755_().getString() + " arrived at " + walkTarget.f_82479_ + ", " + player.m_20186_() + ", " + walkTarget.f_82481_);
            walkTarget = null;
            return;
        }
        double factor = player.m_6144_() ? 0.3D : player.m_20142_() ? 1.3D : 1.0D;
        double speed = Math.min(distance, Math.sqrt(motion.m_165925_()) + 0.98D * player.m_21133_(Attributes.f_22279_) * factor);
        player.m_20334_(dx / distance * speed, motion.f_82480_, dz / distance * speed);
        int chunkX = player.m_20183_().m_123341_() >> 4;
        int chunkZ = player.m_20183_().m_123343_() >> 4;
        if (chunkX != centerChunkX || chunkZ != centerChunkZ) loadChunksAround(chunkX, chunkZ);
    }

    private LivingEntity nearestLiving() {
        List<LivingEntity> near = level.m_6443_(LivingEntity.class, player.m_20191_().m_82400_(4.5D), e -> e != player && e.m_6084_());
        return near.stream().min(Comparator.comparingDouble(player::m_20280_)).orElse(null);
    }

    /** Loads the chunks within four of the given chunk and unloads the others, posting their events. */
    private void loadChunksAround(int centerX, int centerZ) {
        centerChunkX = centerX;
        centerChunkZ = centerZ;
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
