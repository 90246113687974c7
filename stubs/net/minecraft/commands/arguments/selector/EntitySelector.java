// Stand-in for the host's net.minecraft.commands.arguments.selector.EntitySelector: a plain stand-in, not the real class.
package net.minecraft.commands.arguments.selector;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.registries.ForgeRegistries;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/** A parsed player name or @-selector; finds the entities it picks for a command source. */
public class EntitySelector {
    public enum Order { ARBITRARY, NEAREST, FURTHEST, RANDOM }

    private static final SimpleCommandExceptionType NO_PLAYERS = new SimpleCommandExceptionType("No player was found");
    private static final SimpleCommandExceptionType NO_ENTITIES = new SimpleCommandExceptionType("No entity was found");

    final int maxResults;
    final boolean includesEntities;
    final boolean currentEntity;
    final String playerName;
    final String typeFilter;
    final boolean typeInverse;
    final String nameFilter;
    final boolean nameInverse;
    final Double minDistance;
    final Double maxDistance;
    final Order order;

    EntitySelector(int maxResults, boolean includesEntities, boolean currentEntity, String playerName, String typeFilter,
                   boolean typeInverse, String nameFilter, boolean nameInverse, Double minDistance, Double maxDistance, Order order) {
        this.maxResults = maxResults;
        this.includesEntities = includesEntities;
        this.currentEntity = currentEntity;
        this.playerName = playerName;
        this.typeFilter = typeFilter;
        this.typeInverse = typeInverse;
        this.nameFilter = nameFilter;
        this.nameInverse = nameInverse;
        this.minDistance = minDistance;
        this.maxDistance = maxDistance;
        this.order = order;
    }

    public int getMaxResults() {
        return maxResults;
    }

    public boolean includesEntities() {
        return includesEntities;
    }

    public boolean isSelfSelector() {
        return currentEntity;
    }

    public List<Entity> findEntities(CommandSourceStack source) {
        List<Entity> candidates = new ArrayList<>();
        if (currentEntity) {
            if (source.m_81373_() != null) {
                candidates.add(source.m_81373_());
            }
        } else if (playerName != null || !includesEntities) {
            candidates.addAll(onlinePlayers(source));
        } else {
            for (Entity entity : source.m_81372_().m_8583_()) {
                if (entity.m_6084_()) {
                    candidates.add(entity);
                }
            }
        }
        Vec3 pos = source.m_81371_();
        List<Entity> matches = new ArrayList<>();
        for (Entity entity : candidates) {
            if (matches(entity, pos)) {
                matches.add(entity);
            }
        }
        Comparator<Entity> byDistance = Comparator.comparingDouble(e -> e.m_20275_(pos.f_82479_, pos.f_82480_, pos.f_82481_));
        switch (order) {
            case NEAREST -> matches.sort(byDistance);
            case FURTHEST -> matches.sort(byDistance.reversed());
            case RANDOM -> Collections.shuffle(matches);
            default -> { }
        }
        return matches.size() > maxResults ? new ArrayList<>(matches.subList(0, maxResults)) : matches;
    }

    public List<ServerPlayer> findPlayers(CommandSourceStack source) {
        List<ServerPlayer> players = new ArrayList<>();
        for (Entity entity : findEntities(source)) {
            if (entity instanceof ServerPlayer player) {
                players.add(player);
            }
        }
        return players;
    }

    public ServerPlayer findSinglePlayer(CommandSourceStack source) throws CommandSyntaxException {
        List<ServerPlayer> players = findPlayers(source);
        if (players.size() != 1) {
            throw NO_PLAYERS.create();
        }
        return players.get(0);
    }

    /**
     * When more than one entity matches, the first one is returned here, whereas Minecraft throws
     * an error saying only one entity is allowed.
     */
    public Entity findSingleEntity(CommandSourceStack source) throws CommandSyntaxException {
        List<Entity> entities = findEntities(source);
        if (entities.isEmpty()) {
            throw NO_ENTITIES.create();
        }
        return entities.get(0);
    }

    private static List<ServerPlayer> onlinePlayers(CommandSourceStack source) {
        if (source.m_81377_() != null) {
            return new ArrayList<>(source.m_81377_().m_6846_().m_11314_());
        }
        return new ArrayList<>(source.m_81372_().m_6907_());
    }

    private boolean matches(Entity entity, Vec3 pos) {
        if (playerName != null) {
            return entity instanceof Player player && player.m_36316_().getName().equalsIgnoreCase(playerName);
        }
        if (!includesEntities && !(entity instanceof Player)) {
            return false;
        }
        if (typeFilter != null) {
            ResourceLocation key = ForgeRegistries.ENTITY_TYPES.getKey(entity.m_6095_());
            String id = key != null ? key.toString() : entity instanceof Player ? "minecraft:player" : null;
            boolean same = typeFilter.equals(id);
            if (same == typeInverse) {
                return false;
            }
        }
        if (nameFilter != null) {
            String name = entity instanceof Player player ? player.m_36316_().getName() : entity.m_7755_().getString();
            if (name.equals(nameFilter) == nameInverse) {
                return false;
            }
        }
        if (minDistance != null || maxDistance != null) {
            double distance = Math.sqrt(entity.m_20275_(pos.f_82479_, pos.f_82480_, pos.f_82481_));
            if (minDistance != null && distance < minDistance || maxDistance != null && distance > maxDistance) {
                return false;
            }
        }
        return true;
    }
}
