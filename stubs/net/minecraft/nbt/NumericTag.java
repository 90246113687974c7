// Stand-in for the host's net.minecraft.nbt.NumericTag: a plain stand-in, not the real class.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;
import java.util.Objects;

/** Numeric tags (byte, int, long, float, double); each keeps its value as a boxed number. */
public abstract class NumericTag implements Tag {
    final Number value;

    NumericTag(Number value) {
        this.value = value;
    }

    @Override
    public Tag m_6426_() {
        return this;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof NumericTag n && n.getId() == getId() && n.value.equals(value);
    }

    @Override
    public int hashCode() {
        return Objects.hash(getId(), value);
    }

    /**
     * The stub has no short subclass, so a short value is held as an IntTag with type id 3, not as
     * the host's ShortTag with id 2.
     */
    static final class ByteTag extends NumericTag {
        ByteTag(byte v) { super(v); }
        public byte getId() { return TAG_BYTE; }
        public void write(DataOutput out) throws IOException { out.writeByte(value.byteValue()); }
        public String toString() { return value + "b"; }
    }

    static final class IntTag extends NumericTag {
        IntTag(int v) { super(v); }
        public byte getId() { return TAG_INT; }
        public void write(DataOutput out) throws IOException { out.writeInt(value.intValue()); }
        public String toString() { return value.toString(); }
    }

    static final class LongTag extends NumericTag {
        LongTag(long v) { super(v); }
        public byte getId() { return TAG_LONG; }
        public void write(DataOutput out) throws IOException { out.writeLong(value.longValue()); }
        public String toString() { return value + "L"; }
    }

    static final class FloatTag extends NumericTag {
        FloatTag(float v) { super(v); }
        public byte getId() { return TAG_FLOAT; }
        public void write(DataOutput out) throws IOException { out.writeFloat(value.floatValue()); }
        public String toString() { return value + "f"; }
    }

    static final class DoubleTag extends NumericTag {
        DoubleTag(double v) { super(v); }
        public byte getId() { return TAG_DOUBLE; }
        public void write(DataOutput out) throws IOException { out.writeDouble(value.doubleValue()); }
        public String toString() { return value + "d"; }
    }
}
