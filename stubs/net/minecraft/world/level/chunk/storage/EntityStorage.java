// Stand-in for the host's net.minecraft.world.level.chunk.storage.EntityStorage: a plain stand-in, not the real class.
package net.minecraft.world.level.chunk.storage;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * The entities of unloaded chunks, one file per chunk ({@code c.<x>.<z>.dat}): each written by the entity's own save
 * with its type's id, and made again by that type and the entity's own load when the chunk loads.
 */
public class EntityStorage {
    private final Path folder;

    public EntityStorage(Path folder) {
        this.folder = folder;
    }

    private Path file(long chunk) {
        // One file per chunk here; Minecraft packs chunk entities into region files under an
        // entities folder.
        return folder.resolve("c." + ChunkPos.m_45592_(chunk) + "." + ChunkPos.m_45602_(chunk) + ".dat");
    }

    private ListTag read(long chunk) {
        try {
            CompoundTag tag = CompoundTag.readFromFile(file(chunk));
            return tag == null ? new ListTag() : tag.m_128437_("Entities", 10);
        } catch (IOException error) {
            throw new UncheckedIOException("Could not read " + file(chunk), error);
        }
    }

    /** Saves the entities (players excepted) after those their chunks already hold, and takes them out of the level. */
    public void store(Collection<Entity> entities) {
        Map<Long, ListTag> byChunk = new LinkedHashMap<>();
        for (Entity entity : entities) {
            ResourceLocation id = ForgeRegistries.ENTITY_TYPES.getKey(entity.m_6095_());
            if (entity instanceof Player || entity.m_213877_() || id == null) continue;
            CompoundTag tag = new CompoundTag();
            tag.m_128359_("id", id.toString());
            long chunk = ChunkPos.m_45589_(entity.m_20183_().m_123341_() >> 4, entity.m_20183_().m_123343_() >> 4);
            byChunk.computeIfAbsent(chunk, this::read).add(entity.m_20240_(tag));
            entity.m_142687_(Entity.RemovalReason.UNLOADED_TO_CHUNK);
        }
        byChunk.forEach((chunk, list) -> {
            CompoundTag tag = new CompoundTag();
            tag.m_128365_("Entities", list);
            try {
                tag.writeToFile(file(chunk));
            } catch (IOException error) {
                throw new UncheckedIOException("Could not write " + file(chunk), error);
            }
        });
    }

    /** Brings the chunk's saved entities back into the level; the chunk's file is then empty. */
    public void load(Level level, int chunkX, int chunkZ) {
        long chunk = ChunkPos.m_45589_(chunkX, chunkZ);
        ListTag list = read(chunk);
        try {
            Files.deleteIfExists(file(chunk));
        } catch (IOException error) {
            throw new UncheckedIOException("Could not remove " + file(chunk), error);
        }
        for (int i = 0; i < list.size(); i++) {
            CompoundTag tag = list.m_128728_(i);
            ResourceLocation id = ResourceLocation.m_135820_(tag.m_128461_("id"));
            EntityType<?> type = id == null ? null : ForgeRegistries.ENTITY_TYPES.getValue(id);
            Entity entity = type == null ? null : type.m_20615_(level);
            if (entity == null) continue;
            entity.m_20258_(tag);
            level.m_7967_(entity);
        }
    }
}
