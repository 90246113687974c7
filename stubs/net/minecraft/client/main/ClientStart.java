// Stand-in for the host's client start (net.minecraft.client.main): a plain stand-in, not the real client.
package net.minecraft.client.main;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.worldselection.CreateWorldScreen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.resources.language.I18n;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.Main;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.packs.resources.PreparableReloadListener;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.ConfigScreenHandler;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.client.event.RegisterClientReloadListenersEvent;
import net.minecraftforge.client.event.RegisterGuiOverlaysEvent;
import net.minecraftforge.client.gui.overlay.ForgeGui;
import net.minecraftforge.client.gui.overlay.IGuiOverlay;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.ItemTooltipEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.network.simple.SimpleChannel;
import net.minecraftforge.registries.ForgeRegistries;

import org.joml.Vector3f;

/**
 * The player's client in the same process as the stand-in server, started with --client: it posts
 * the client setup events, joins the server's player, draws the HUD overlays each tick (printing
 * their text when it changes) and drives screens from console lines.
 */
public final class ClientStart {
    /** Scaled GUI size of an 854x480 window at GUI scale 2, as the client stand-in opens screens. */
    private static final int GUI_WIDTH = 427;
    /**
     * The game takes the GUI size from the window and its GUI scale on each resize, while this
     * stub keeps one fixed size.
     */
    private static final int GUI_HEIGHT = 240;
    /** The host's own translations that the mod's screens name. */
    private static final Map<String, String> HOST_LANGUAGE = Map.of(
            "options.on", "ON",
            "options.off", "OFF",
            "gui.done", "Done",
            "gui.cancel", "Cancel",
            "selectWorld.create", "Create New World",
            "selectWorld.enterName", "World Name");

    private static boolean setUp;
    private static final Map<String, IGuiOverlay> OVERLAYS = new LinkedHashMap<>();
    private static Main joined;
    private static String hud = "";
    private static Screen shown;

    private ClientStart() {
    }

    /** Whether this start has a client: packets to the player reach it; without one the client state is dropped. */
    public static void present(boolean client) {
        DistExecutor.clientPresent = client;
        SimpleChannel.clientPresent = client;
        if (!client) {
            loadLanguage(Map.of());
            Minecraft minecraft = Minecraft.m_91087_();
            minecraft.m_91152_(null);
            minecraft.f_91074_ = null;
            minecraft.f_91073_ = null;
            joined = null;
            hud = "";
        }
    }

    /** Posts the client setup events after the mod's common setup (once per process) and loads the language. */
    public static void setup() {
        present(true);
        if (!setUp) {
            setUp = true;
            registerClientSubscribers();
            IEventBus modBus = FMLJavaModLoadingContext.get().getModEventBus();
            Minecraft minecraft = Minecraft.m_91087_();
            modBus.post(new FMLClientSetupEvent());
            EntityRenderersEvent.RegisterLayerDefinitions layers = new EntityRenderersEvent.RegisterLayerDefinitions();
            modBus.post(layers);
            EntityRenderersEvent.RegisterRenderers renderers = new EntityRenderersEvent.RegisterRenderers();
            modBus.post(renderers);
            minecraft.m_91290_().createRenderers(layers.definitions(), renderers.renderers(), minecraft.f_91062_);
            RegisterGuiOverlaysEvent overlays = new RegisterGuiOverlaysEvent();
            modBus.post(overlays);
            OVERLAYS.putAll(overlays.overlays());
            RegisterClientReloadListenersEvent reload = new RegisterClientReloadListenersEvent();
            modBus.post(reload);
            for (PreparableReloadListener listener : reload.listeners()) listener.reload(minecraft.m_91098_());
            System.out.println("Client ready: " + layers.definitions().size() + " model layers, "
                    + minecraft.m_91290_().renderers().size() + " entity renderers, " + OVERLAYS.size() + " HUD overlays, "
                    + reload.listeners().size() + " reload listeners");
        }
        Map<String, String> language = new HashMap<>(HOST_LANGUAGE);
        // Only this mod's en_us file is read here, over a fixed set of the game's strings, while
        // the game merges the chosen language from every namespace and pack.
        Optional<Resource> lang = Minecraft.m_91087_().m_91098_().m_213713_(ResourceLocation.fromNamespaceAndPath("zombieapocalypse", "lang/en_us.json"));
        if (lang.isPresent()) {
            try (Reader reader = new InputStreamReader(lang.get().m_215507_(), StandardCharsets.UTF_8)) {
                JsonObject json = JsonParser.parseReader(reader).getAsJsonObject();
                for (Map.Entry<String, JsonElement> entry : json.entrySet()) language.put(entry.getKey(), entry.getValue().getAsString());
            } catch (Exception error) {
                System.out.println("Could not read lang/en_us.json: " + error);
            }
        }
        loadLanguage(language);
    }

    /** The client-only subscribers (Dist.CLIENT alone), which the server's loading leaves out. */
    private static void registerClientSubscribers() {
        try {
            Main.registerSubscribers(Main.scanClasses(), true);
        } catch (Exception error) {
            throw new IllegalStateException("Cannot scan for client subscribers", error);
        }
    }

    private static void loadLanguage(Map<String, String> language) {
        MutableComponent.loadLanguage(language);
        I18n.loadLanguage(language);
    }

    /** The client joins the server's player: its own level and player, then the login event. */
    public static void join(Main main) {
        Minecraft minecraft = Minecraft.m_91087_();
        ServerPlayer server = main.player();
        minecraft.f_91073_ = new ClientLevel(Level.f_46428_, 0L);
        minecraft.f_91074_ = new LocalPlayer(minecraft.f_91073_, server.m_36316_());
        joined = main;
        hud = "";
        follow(server);
        MinecraftForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingIn());
    }

    /** The client's frame after each server tick: the local player follows the server's, and the HUD is drawn. */
    public static void tick(Main main) {
        if (joined != main) join(main);
        follow(main.player());
        Minecraft minecraft = Minecraft.m_91087_();
        Recorder graphics = new Recorder();
        for (IGuiOverlay overlay : OVERLAYS.values()) {
            // Each overlay gets a fresh ForgeGui and a partial tick of 0 here, while the game
            // passes its one gui and the frame's partial tick.
            overlay.render(new ForgeGui(minecraft), graphics, 0.0F, GUI_WIDTH, GUI_HEIGHT);
        }
        String now = graphics.texts.isEmpty() ? "(nothing shown)"
                : "at " + graphics.texts.get(0).x + ", " + graphics.texts.get(0).y + ": "
                + String.join(" | ", graphics.texts.stream().map(Text::text).toList());
        if (!now.equals(hud)) {
            hud = now;
            System.out.println("[HUD] " + now);
        }
    }

    /** The server sends the client its player's position, game mode and permission level. */
    private static void follow(ServerPlayer server) {
        LocalPlayer local = Minecraft.m_91087_().f_91074_;
        local.m_6034_(server.m_20185_(), server.m_20186_(), server.m_20189_());
        local.setGameMode(server.m_7500_(), server.m_5833_());
        local.setPermissionLevel(server.getPermissionLevel());
    }

    /** Handles a client console line; false when the line is not a client line (or the server handles it too). */
    public static boolean console(Main main, String line) {
        if (joined != main) join(main);
        Minecraft minecraft = Minecraft.m_91087_();
        String[] words = line.split("\\s+");
        switch (words[0]) {
            case "config" -> {
                Optional<ConfigScreenHandler.ConfigScreenFactory> factory =
                        ModLoadingContext.get().getExtensionPoint(ConfigScreenHandler.ConfigScreenFactory.class);
                if (factory.isEmpty()) System.out.println("The mod has no config screen");
                else minecraft.m_91152_(factory.get().screenFunction().apply(minecraft.currentScreen()));
            }
            case "createworld" -> minecraft.m_91152_(new CreateWorldScreen(minecraft.currentScreen()));
            case "click" -> {
                AbstractWidget widget = find(minecraft.currentScreen(), line.substring(words[0].length()).trim());
                if (widget instanceof Button button) {
                    if (!button.f_93623_) System.out.println("That button is inactive");
                    // The press still runs after the note, while a mouse click in the game does
                    // nothing on an inactive button.
                    button.onPress();
                } else if (widget != null) {
                    System.out.println("Not a button: " + widget.getMessage().getString());
                }
            }
            case "type" -> type(minecraft.currentScreen(), words);
            case "esc" -> {
                Screen screen = minecraft.currentScreen();
                if (screen != null && screen.m_7043_()) screen.m_7379_();
                else if (screen != null) System.out.println("This screen does not close on Escape");
            }
            case "tooltip" -> {
                if (words.length < 2) return false;
                tooltip(Main.ItemArgument.parse(line.substring(words[0].length())).stack());
                return true;
            }
            case "use" -> {
                // The client uses the item first, as a right click does; the server's use follows.
                if (words.length >= 2) useOnClient(Main.ItemArgument.parse(line.substring(words[0].length())).stack());
                showIfChanged();
                return false;
            }
            case "stop" -> {
                MinecraftForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingOut());
                return false;
            }
            default -> {
                return false;
            }
        }
        show(minecraft.currentScreen());
        return true;
    }

    private static void useOnClient(ItemStack stack) {
        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft.f_91074_ == null) return;
        minecraft.f_91074_.setItemInHand(InteractionHand.MAIN_HAND, stack);
        stack.m_41720_().m_7203_(minecraft.f_91073_, minecraft.f_91074_, InteractionHand.MAIN_HAND);
    }

    private static void tooltip(ItemStack stack) {
        Minecraft minecraft = Minecraft.m_91087_();
        String id = String.valueOf(ForgeRegistries.ITEMS.getKey(stack.m_41720_()));
        List<Component> lines = stack.getTooltipLines(minecraft.f_91073_, TooltipFlag.NORMAL);
        MinecraftForge.EVENT_BUS.post(new ItemTooltipEvent(stack, minecraft.f_91074_, lines, TooltipFlag.NORMAL));
        System.out.println("Tooltip of " + id + ":");
        for (Component component : lines) System.out.println("  " + component.getString());
    }

    private static void type(Screen screen, String[] words) {
        // The label is the longest run of words that names an edit box; the rest is the text.
        for (int end = words.length; end > 1; end--) {
            String label = String.join(" ", List.of(words).subList(1, end));
            AbstractWidget widget = match(screen, label);
            if (widget instanceof EditBox box) {
                String text = String.join(" ", List.of(words).subList(end, words.length));
                box.m_94144_(text);
                if (!box.getValue().equals(text)) System.out.println("The box refused \"" + text + "\" and keeps \"" + box.getValue() + "\"");
                return;
            }
        }
        System.out.println("No edit box named like that on this screen");
    }

    private static void showIfChanged() {
        Screen screen = Minecraft.m_91087_().currentScreen();
        if (screen != shown) show(screen);
    }

    /** Prints the open screen: its title, each widget (kind, label, value) and its other text. */
    public static void show(Screen screen) {
        shown = screen;
        if (screen == null) {
            System.out.println("[Screen] closed");
            return;
        }
        Layout layout = layout(screen);
        System.out.println("[Screen] " + screen.getTitle().getString());
        for (Map.Entry<AbstractWidget, String[]> entry : layout.widgets().entrySet()) {
            AbstractWidget widget = entry.getKey();
            String kind = widget instanceof EditBox ? "edit box" : widget instanceof Button ? "button" : widget.getClass().getSimpleName();
            String[] labelValue = entry.getValue();
            System.out.println("  [" + kind + "] " + labelValue[0] + (labelValue[1] == null ? "" : " = " + labelValue[1])
                    + (widget.f_93623_ ? "" : " (inactive)"));
        }
        for (String text : layout.texts()) System.out.println("  " + text);
    }

    /** The widget with that label (or message), first by the whole text, else by its start; null (and a note) when none. */
    private static AbstractWidget find(Screen screen, String label) {
        AbstractWidget widget = match(screen, label);
        if (widget == null) System.out.println(screen == null ? "No screen is open" : "No widget named \"" + label + "\" on this screen");
        return widget;
    }

    private static AbstractWidget match(Screen screen, String label) {
        if (screen == null || label.isEmpty()) return null;
        Map<AbstractWidget, String[]> widgets = layout(screen).widgets();
        String wanted = label.toLowerCase();
        for (boolean prefix : new boolean[] {false, true}) {
            for (Map.Entry<AbstractWidget, String[]> entry : widgets.entrySet()) {
                String name = entry.getValue()[0].toLowerCase();
                String message = entry.getKey().getMessage().getString().toLowerCase();
                if (prefix ? name.startsWith(wanted) || message.startsWith(wanted) : name.equals(wanted) || message.equals(wanted)) {
                    return entry.getKey();
                }
            }
        }
        return null;
    }

    /**
     * Draws the screen once and reads it back: a widget's label is the left-aligned text drawn to its left on
     * its row (the row's value is then the widget's own text), else the widget's own text.
     */
    private static Layout layout(Screen screen) {
        Recorder graphics = new Recorder();
        screen.m_88315_(graphics, -1, -1, 0.0F);
        List<Text> unused = new ArrayList<>(graphics.texts);
        Map<AbstractWidget, String[]> widgets = new LinkedHashMap<>();
        for (GuiEventListener child : screen.children()) {
            if (!(child instanceof AbstractWidget widget)) continue;
            List<String> row = new ArrayList<>();
            for (Text text : graphics.texts) {
                if (!text.centered && text.x < widget.x() && text.y >= widget.y() - 2 && text.y < widget.y() + widget.height()) {
                    row.add(text.text);
                    unused.remove(text);
                }
            }
            String own = widget instanceof EditBox box ? box.getValue() : widget.getMessage().getString();
            String name = widget instanceof EditBox && row.isEmpty() ? widget.getMessage().getString() : row.isEmpty() ? own : String.join(" ", row);
            String value = widget instanceof EditBox || !row.isEmpty() ? own : null;
            widgets.put(widget, new String[] {name, value});
        }
        unused.removeIf(text -> text.text.equals(screen.getTitle().getString()) || text.text.isBlank());
        return new Layout(widgets, unused.stream().map(Text::text).toList());
    }

    private record Text(String text, int x, int y, boolean centered) {
    }

    private record Layout(Map<AbstractWidget, String[]> widgets, List<String> texts) {
    }

    /** Graphics that draw nothing but keep each text drawn, where (after the pose's translation) and whether centered. */
    private static final class Recorder extends GuiGraphics {
        final List<Text> texts = new ArrayList<>();

        private void record(String text, int x, int y, boolean centered) {
            Vector3f at = m_280168_().m_85850_().m_252922_().transformPosition(new Vector3f(x, y, 0.0F));
            texts.add(new Text(text, Math.round(at.x), Math.round(at.y), centered));
        }

        @Override
        public void m_280653_(Font font, Component text, int centerX, int y, int color) {
            // Centered text is only recorded and not passed on, unlike the other two draw calls,
            // which also call the parent method.
            record(text.getString(), centerX - font.m_92852_(text) / 2, y, true);
        }

        @Override
        public int m_280649_(Font font, FormattedCharSequence text, int x, int y, int color, boolean shadow) {
            record(text.text(), x, y, false);
            return super.m_280649_(font, text, x, y, color, shadow);
        }

        @Override
        public int m_280614_(Font font, Component text, int x, int y, int color, boolean shadow) {
            record(text.getString(), x, y, false);
            return super.m_280614_(font, text, x, y, color, shadow);
        }
    }
}
