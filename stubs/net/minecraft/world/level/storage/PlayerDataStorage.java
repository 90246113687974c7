// Stand-in for the host's net.minecraft.world.level.storage.PlayerDataStorage: a plain stand-in, not the real class.
package net.minecraft.world.level.storage;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Path;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.player.Player;

/** Each player's own save (position, health, inventory, effects, persistent data) in {@code <uuid>.dat}. */
public class PlayerDataStorage {
    private final Path folder;

    public PlayerDataStorage(Path folder) {
        this.folder = folder;
    }

    private Path file(Player player) {
        return folder.resolve(player.m_20148_() + ".dat");
    }

    public void save(Player player) {
        try {
            // This writes straight to the file and throws on failure; the game logs save errors.
            player.m_20240_(new CompoundTag()).writeToFile(file(player));
        } catch (IOException error) {
            throw new UncheckedIOException("Could not write " + file(player), error);
        }
    }

    /** Reads the player's save into it; false for a player who never played here. */
    public boolean load(Player player) {
        try {
            CompoundTag tag = CompoundTag.readFromFile(file(player));
            if (tag != null) player.m_20258_(tag);
            return tag != null;
        } catch (IOException error) {
            throw new UncheckedIOException("Could not read " + file(player), error);
        }
    }
}
