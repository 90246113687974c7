// Stand-in for the host's net.minecraft.commands.Commands: a plain stand-in, not the real class.
package net.minecraft.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import javax.annotation.Nullable;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.GameRules;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.AddReloadListenerEvent;

/** Holds the server's command dispatcher, with the host's own /reload, /gamerule, /time set and /gamemode, and runs command lines against it. */
public class Commands {
    /**
     * Only four commands are registered, while the real dispatcher holds every vanilla command.
     */
    private final CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();

    /** The host's own /reload: the data listeners are gathered again and run over the mod's data. */
    public Commands() {
        dispatcher.register(m_82127_("reload").requires(source -> source.m_6761_(2)).executes(context -> {
            AddReloadListenerEvent event = new AddReloadListenerEvent();
            MinecraftForge.EVENT_BUS.post(event);
            context.getSource().m_81377_().reloadResources(event.getListeners());
            context.getSource().m_288197_(() -> Component.m_237113_("Reloading!"), true);
            return 1;
        }));
        // Any single word is accepted as a rule here and checked later in gameRule, while the real
        // /gamerule has one literal per rule with a typed value.
        dispatcher.register(m_82127_("gamerule").requires(source -> source.m_6761_(2))
                .then(m_82129_("rule", StringArgumentType.word()).executes(context -> gameRule(context.getSource(), StringArgumentType.getString(context, "rule"), null))
                        .then(m_82129_("value", StringArgumentType.word()).executes(context -> gameRule(context.getSource(),
                                StringArgumentType.getString(context, "rule"), StringArgumentType.getString(context, "value"))))));
        LiteralArgumentBuilder<CommandSourceStack> set = m_82127_("set");
        for (String name : new String[] { "day", "noon", "night", "midnight" }) {
            long time = switch (name) { case "day" -> 1000L; case "noon" -> 6000L; case "night" -> 13000L; default -> 18000L; };
            set.then(m_82127_(name).executes(context -> setTime(context.getSource(), time)));
        }
        // Only a plain tick count is accepted, and /time has no add or query here, unlike the real
        // command, which also takes day, second and tick units.
        set.then(m_82129_("time", IntegerArgumentType.integer(0)).executes(context -> setTime(context.getSource(), IntegerArgumentType.getInteger(context, "time"))));
        dispatcher.register(m_82127_("time").requires(source -> source.m_6761_(2)).then(set));
        // Only the running player can be changed here, while the real /gamemode also takes
        // optional target players.
        LiteralArgumentBuilder<CommandSourceStack> gameMode = m_82127_("gamemode").requires(source -> source.m_6761_(2));
        for (String mode : new String[] { "survival", "creative", "adventure", "spectator" }) {
            gameMode.then(m_82127_(mode).executes(context -> setGameMode(context.getSource(), mode)));
        }
        dispatcher.register(gameMode);
    }

    /** The host's /gamerule: reads any registered rule, or sets it from its text form (true/false or a whole number). */
    private static int gameRule(CommandSourceStack source, String name, @Nullable String value) {
        GameRules.Key<?> key = GameRules.keyByName(name);
        if (key == null) {
            source.m_81352_(Component.m_237113_("Unknown game rule: " + name));
            return 0;
        }
        GameRules.Value<?> rule = source.m_81377_().m_129900_().getRule(key);
        if (value == null) {
            source.m_288197_(() -> Component.m_237113_("Gamerule " + name + " is currently set to: " + rule.serialize()), false);
            return 1;
        }
        if (rule instanceof GameRules.BooleanValue ? !value.equals("true") && !value.equals("false") : !value.matches("-?\\d+")) {
            source.m_81352_(Component.m_237113_("Invalid value for game rule " + name + ": " + value));
            return 0;
        }
        rule.setFromString(value);
        source.m_288197_(() -> Component.m_237113_("Gamerule " + name + " is now set to: " + rule.serialize()), true);
        return 1;
    }

    /** The host's /time set: the day time of every level. */
    private static int setTime(CommandSourceStack source, long time) {
        for (ServerLevel level : source.m_81377_().m_129785_()) level.setDayTime(time);
        source.m_288197_(() -> Component.m_237113_("Set the time to " + time), true);
        return 1;
    }

    /** The host's /gamemode for the player running it. */
    private static int setGameMode(CommandSourceStack source, String mode) {
        if (!(source.m_81373_() instanceof Player player)) {
            source.m_81352_(Component.m_237113_("A player is required to run this command here"));
            return 0;
        }
        player.setGameMode(mode.equals("creative"), mode.equals("spectator"));
        player.m_150110_().mayBuild = !mode.equals("adventure") && !mode.equals("spectator");
        String name = Character.toUpperCase(mode.charAt(0)) + mode.substring(1);
        source.m_288197_(() -> Component.m_237113_("Set own game mode to " + name + " Mode"), true);
        return 1;
    }

    /** literal. */
    public static LiteralArgumentBuilder<CommandSourceStack> m_82127_(String name) {
        return LiteralArgumentBuilder.literal(name);
    }

    /** argument. */
    public static <T> RequiredArgumentBuilder<CommandSourceStack, T> m_82129_(String name, ArgumentType<T> type) {
        return RequiredArgumentBuilder.argument(name, type);
    }

    public CommandDispatcher<CommandSourceStack> getDispatcher() {
        return dispatcher;
    }

    /**
     * Runs one command line (a leading '/' is dropped). Syntax errors and failures are sent to the
     * source as failures; the result is the command's int, or 0 when it did not run.
     */
    public int performPrefixedCommand(CommandSourceStack source, String line) {
        String command = line.startsWith("/") ? line.substring(1) : line;
        try {
            return dispatcher.execute(command, source);
        } catch (CommandSyntaxException e) {
            source.m_81352_(Component.m_237113_(e.getRawMessage()));
            if (e.getContext() != null) {
                source.m_81352_(Component.m_237113_(e.getContext()));
            }
            return 0;
        } catch (RuntimeException e) {
            source.m_81352_(Component.m_237113_("An unexpected error occurred trying to execute that command: " + e));
            return 0;
        }
    }
}
