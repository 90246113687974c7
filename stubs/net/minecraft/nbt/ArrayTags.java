// Stand-in for the host's net.minecraft.nbt.IntArrayTag and LongArrayTag: a plain stand-in, not the real classes.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;
import java.util.Arrays;

final class ArrayTags {
    private ArrayTags() {
    }

    /**
     * Unlike the host's public IntArrayTag, this one is package-private and has no list
     * operations, so only code in this package can build or read it.
     */
    static final class IntArrayTag implements Tag {
        final int[] values;
        IntArrayTag(int[] values) { this.values = values; }
        public Tag m_6426_() { return new IntArrayTag(values.clone()); }
        public byte getId() { return TAG_INT_ARRAY; }
        public void write(DataOutput out) throws IOException {
            out.writeInt(values.length);
            for (int v : values) out.writeInt(v);
        }
        public boolean equals(Object o) { return o instanceof IntArrayTag t && Arrays.equals(t.values, values); }
        public int hashCode() { return Arrays.hashCode(values); }
        public String toString() { return "[I;" + String.join(",", Arrays.stream(values).mapToObj(String::valueOf).toList()) + "]"; }
    }

    static final class LongArrayTag implements Tag {
        final long[] values;
        LongArrayTag(long[] values) { this.values = values; }
        public Tag m_6426_() { return new LongArrayTag(values.clone()); }
        public byte getId() { return TAG_LONG_ARRAY; }
        public void write(DataOutput out) throws IOException {
            out.writeInt(values.length);
            for (long v : values) out.writeLong(v);
        }
        public boolean equals(Object o) { return o instanceof LongArrayTag t && Arrays.equals(t.values, values); }
        public int hashCode() { return Arrays.hashCode(values); }
        public String toString() { return "[L;" + String.join(",", Arrays.stream(values).mapToObj(v -> v + "L").toList()) + "]"; }
    }
}
