// Stand-in for the host's net.minecraft.world.level.saveddata.SavedData: a plain stand-in, not the real class.
package net.minecraft.world.level.saveddata;

import java.io.IOException;
import java.nio.file.Path;

import net.minecraft.nbt.CompoundTag;

public abstract class SavedData {
    private boolean dirty;

    // Writes this data's fields into the tag and returns it.
    public abstract CompoundTag m_7176_(CompoundTag tag);

    public void m_77762_() {
        setDirty(true);
    }

    public void setDirty(boolean dirty) {
        this.dirty = dirty;
    }

    public boolean isDirty() {
        return dirty;
    }

    // Saves to the file as {data: ..., DataVersion} when dirty, then clears the flag.
    public void save(Path file) throws IOException {
        if (!dirty) return;
        CompoundTag root = new CompoundTag();
        root.m_128365_("data", m_7176_(new CompoundTag()));
        // This data version is fixed, where the game writes its current one.
        root.m_128405_("DataVersion", 3465);
        root.writeToFile(file);
        dirty = false;
    }
}
