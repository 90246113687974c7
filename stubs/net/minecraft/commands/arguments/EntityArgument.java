// Stand-in for the host's net.minecraft.commands.arguments.EntityArgument: a plain stand-in, not the real class.
package net.minecraft.commands.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.commands.arguments.selector.EntitySelector;
import net.minecraft.commands.arguments.selector.EntitySelectorParser;
import net.minecraft.server.level.ServerPlayer;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;

/** A player name or @-selector argument. */
public class EntityArgument implements ArgumentType<EntitySelector> {
    private static final SimpleCommandExceptionType TOO_MANY_ENTITIES = new SimpleCommandExceptionType("Only one entity is allowed, but the provided selector allows more than one");
    private static final SimpleCommandExceptionType TOO_MANY_PLAYERS = new SimpleCommandExceptionType("Only one player is allowed, but the provided selector allows more than one");
    private static final SimpleCommandExceptionType ONLY_PLAYERS = new SimpleCommandExceptionType("Only players may be affected by this command, but the provided selector includes entities");

    private final boolean single;
    private final boolean playersOnly;

    private EntityArgument(boolean single, boolean playersOnly) {
        this.single = single;
        this.playersOnly = playersOnly;
    }

    /** player: exactly one player. */
    public static EntityArgument m_91466_() {
        return new EntityArgument(true, true);
    }

    /** getPlayer. */
    public static ServerPlayer m_91474_(CommandContext<CommandSourceStack> context, String name) throws CommandSyntaxException {
        return context.getArgument(name, EntitySelector.class).findSinglePlayer(context.getSource());
    }

    @Override
    public EntitySelector parse(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        EntitySelector selector = new EntitySelectorParser(reader).parse();
        if (single && selector.getMaxResults() > 1) {
            reader.setCursor(start);
            throw (playersOnly ? TOO_MANY_PLAYERS : TOO_MANY_ENTITIES).createWithContext(reader);
        }
        if (playersOnly && selector.includesEntities() && !selector.isSelfSelector()) {
            reader.setCursor(start);
            throw ONLY_PLAYERS.createWithContext(reader);
        }
        return selector;
    }

    @Override
    public <S> CompletableFuture<Suggestions> listSuggestions(CommandContext<S> context, SuggestionsBuilder builder) {
        List<String> candidates = new ArrayList<>(List.of("@p", "@a", "@r", "@s"));
        if (!playersOnly) {
            candidates.add("@e");
        }
        // Selectors are offered to every source here, while Minecraft offers @-selectors only to a
        // source with permission level 2 or higher.
        if (context.getSource() instanceof CommandSourceStack source && source.m_81377_() != null) {
            for (ServerPlayer player : source.m_81377_().m_6846_().m_11314_()) {
                candidates.add(player.m_36316_().getName());
            }
        }
        return SharedSuggestionProvider.m_82970_(candidates, builder);
    }
}
