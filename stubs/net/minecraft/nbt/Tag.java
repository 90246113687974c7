// Stand-in for the host's net.minecraft.nbt.Tag: a plain stand-in, not the real class.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public interface Tag {
    /**
     * Lacks Minecraft's short and byte-array ids.
     */
    int TAG_END = 0;
    int TAG_BYTE = 1;
    int TAG_INT = 3;
    int TAG_LONG = 4;
    int TAG_FLOAT = 5;
    int TAG_DOUBLE = 6;
    int TAG_STRING = 8;
    int TAG_LIST = 9;
    int TAG_COMPOUND = 10;
    int TAG_INT_ARRAY = 11;
    int TAG_LONG_ARRAY = 12;

    /** Deep copy of this tag. */
    Tag m_6426_();

    /** The binary type id of this tag. */
    byte getId();

    /** Writes the payload of this tag (without id or name). */
    void write(DataOutput out) throws IOException;
}
