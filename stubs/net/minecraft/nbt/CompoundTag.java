// Stand-in for the host's net.minecraft.nbt.CompoundTag: a plain stand-in, not the real class.
package net.minecraft.nbt;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import javax.annotation.Nullable;

/** A map from keys to tags; typed getters give the host's defaults (0, "", false, empty) for missing keys. */
public class CompoundTag implements Tag {
    private final Map<String, Tag> tags = new LinkedHashMap<>();

    public CompoundTag() {
    }

    // ---- put ----

    /** put: stores the tag under the key, returning the previous one. */
    @Nullable
    public Tag m_128365_(String key, Tag tag) {
        if (tag == null) {
            throw new NullPointerException("Invalid null NBT value with key " + key);
        }
        return tags.put(key, tag);
    }

    public void m_128379_(String key, boolean value) {
        tags.put(key, new NumericTag.ByteTag((byte) (value ? 1 : 0)));
    }

    public void m_128405_(String key, int value) {
        tags.put(key, new NumericTag.IntTag(value));
    }

    public void m_128356_(String key, long value) {
        tags.put(key, new NumericTag.LongTag(value));
    }

    public void m_128350_(String key, float value) {
        tags.put(key, new NumericTag.FloatTag(value));
    }

    public void m_128347_(String key, double value) {
        tags.put(key, new NumericTag.DoubleTag(value));
    }

    public void m_128359_(String key, String value) {
        tags.put(key, StringTag.m_129297_(value));
    }

    public void m_128388_(String key, long[] value) {
        tags.put(key, new ArrayTags.LongArrayTag(value));
    }

    /** putUUID: stored as four ints. */
    public void m_128362_(String key, UUID value) {
        long most = value.getMostSignificantBits();
        long least = value.getLeastSignificantBits();
        tags.put(key, new ArrayTags.IntArrayTag(new int[] {(int) (most >> 32), (int) most, (int) (least >> 32), (int) least}));
    }

    // ---- queries ----

    /** contains(key). */
    public boolean m_128441_(String key) {
        return tags.containsKey(key);
    }

    /** contains(key, type): the key holds a tag of that type id. */
    public boolean m_128425_(String key, int type) {
        Tag tag = tags.get(key);
        return tag != null && tag.getId() == type;
    }

    /** get(key): the raw tag, or null. */
    @Nullable
    public Tag m_128423_(String key) {
        return tags.get(key);
    }

    public void m_128473_(String key) {
        tags.remove(key);
    }

    /** isEmpty. */
    public boolean m_128456_() {
        return tags.isEmpty();
    }

    /** The keys, in insertion order. */
    public Set<String> keySet() {
        return tags.keySet();
    }

    // ---- get ----

    private Number number(String key) {
        return tags.get(key) instanceof NumericTag n ? n.value : 0;
    }

    public boolean m_128471_(String key) {
        return number(key).byteValue() != 0;
    }

    public int m_128451_(String key) {
        return number(key).intValue();
    }

    public long m_128454_(String key) {
        return number(key).longValue();
    }

    public float m_128457_(String key) {
        return number(key).floatValue();
    }

    public double m_128459_(String key) {
        return number(key).doubleValue();
    }

    public String m_128461_(String key) {
        return tags.get(key) instanceof StringTag s ? s.value : "";
    }

    public long[] m_128467_(String key) {
        return tags.get(key) instanceof ArrayTags.LongArrayTag t ? t.values : new long[0];
    }

    /** getCompound: the stored compound, or a new empty one (not stored) when absent. */
    public CompoundTag m_128469_(String key) {
        return tags.get(key) instanceof CompoundTag c ? c : new CompoundTag();
    }

    /** getList(key, elementType): the stored list when its elements have that type (or it is empty), else a new empty list. */
    public ListTag m_128437_(String key, int elementType) {
        if (tags.get(key) instanceof ListTag list && (list.isEmpty() || list.elementType() == elementType)) {
            return list;
        }
        return new ListTag();
    }

    /** hasUUID. */
    public boolean m_128403_(String key) {
        return tags.get(key) instanceof ArrayTags.IntArrayTag t && t.values.length == 4;
    }

    /** getUUID: throws when the key holds no UUID. */
    public UUID m_128342_(String key) {
        if (!(tags.get(key) instanceof ArrayTags.IntArrayTag t) || t.values.length != 4) {
            throw new IllegalArgumentException("Expected UUID-Array to be of length 4 at key " + key);
        }
        int[] v = t.values;
        return new UUID((long) v[0] << 32 | (v[1] & 0xFFFFFFFFL), (long) v[2] << 32 | (v[3] & 0xFFFFFFFFL));
    }

    // ---- Tag ----

    @Override
    public CompoundTag m_6426_() {
        CompoundTag copy = new CompoundTag();
        tags.forEach((k, v) -> copy.tags.put(k, v.m_6426_()));
        return copy;
    }

    @Override
    public byte getId() {
        return TAG_COMPOUND;
    }

    @Override
    public void write(DataOutput out) throws IOException {
        for (Map.Entry<String, Tag> e : tags.entrySet()) {
            out.writeByte(e.getValue().getId());
            out.writeUTF(e.getKey());
            e.getValue().write(out);
        }
        out.writeByte(TAG_END);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof CompoundTag c && c.tags.equals(tags);
    }

    @Override
    public int hashCode() {
        return tags.hashCode();
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("{");
        for (Map.Entry<String, Tag> e : tags.entrySet()) {
            if (sb.length() > 1) sb.append(',');
            String k = e.getKey();
            sb.append(k.matches("[A-Za-z0-9._+-]+") ? k : StringTag.m_129297_(k).toString()).append(':').append(e.getValue());
        }
        return sb.append('}').toString();
    }

    // ---- binary form ----

    /** Writes this compound as a named root tag (id, empty name, payload). */
    public void writeNamed(DataOutput out) throws IOException {
        out.writeByte(TAG_COMPOUND);
        out.writeUTF("");
        write(out);
    }

    /** Reads a compound written by {@link #writeNamed}. */
    public static CompoundTag readNamed(DataInput in) throws IOException {
        byte id = in.readByte();
        if (id != TAG_COMPOUND) {
            throw new IOException("Root tag must be a compound tag, got " + id);
        }
        in.readUTF();
        // Only nesting depth is limited here, and nothing counts the bytes read; the host's reader
        // also checks a byte quota.
        return (CompoundTag) readPayload(id, in, 0);
    }

    private static Tag readPayload(byte id, DataInput in, int depth) throws IOException {
        if (depth > 512) {
            throw new IOException("Tried to read NBT tag with too high complexity, depth > 512");
        }
        switch (id) {
            case TAG_BYTE: return new NumericTag.ByteTag(in.readByte());
            case TAG_INT: return new NumericTag.IntTag(in.readInt());
            case TAG_LONG: return new NumericTag.LongTag(in.readLong());
            case TAG_FLOAT: return new NumericTag.FloatTag(in.readFloat());
            case TAG_DOUBLE: return new NumericTag.DoubleTag(in.readDouble());
            case TAG_STRING: return StringTag.m_129297_(in.readUTF());
            case TAG_INT_ARRAY: {
                int[] v = new int[in.readInt()];
                for (int i = 0; i < v.length; i++) v[i] = in.readInt();
                return new ArrayTags.IntArrayTag(v);
            }
            case TAG_LONG_ARRAY: {
                long[] v = new long[in.readInt()];
                for (int i = 0; i < v.length; i++) v[i] = in.readLong();
                return new ArrayTags.LongArrayTag(v);
            }
            case TAG_LIST: {
                byte type = in.readByte();
                int size = in.readInt();
                ListTag list = new ListTag();
                for (int i = 0; i < size; i++) list.add(readPayload(type, in, depth + 1));
                return list;
            }
            case TAG_COMPOUND: {
                CompoundTag tag = new CompoundTag();
                byte type;
                while ((type = in.readByte()) != TAG_END) {
                    String key = in.readUTF();
                    tag.tags.put(key, readPayload(type, in, depth + 1));
                }
                return tag;
            }
            // Ids 2 (short) and 7 (byte array) land here and throw in this stub, while the host
            // reads both types.
            default: throw new IOException("Unknown NBT tag type " + id);
        }
    }

    /** Saved-data helper: writes this compound gzip-compressed to the file, creating parent directories. */
    public void writeToFile(Path file) throws IOException {
        // This helper and readFromFile are not part of the host's CompoundTag, which reads and
        // writes gzip files through NbtIo's compressed methods instead.
        if (file.getParent() != null) {
            Files.createDirectories(file.getParent());
        }
        try (OutputStream os = Files.newOutputStream(file);
             DataOutputStream out = new DataOutputStream(new BufferedOutputStream(new GZIPOutputStream(os)))) {
            writeNamed(out);
        }
    }

    /** Saved-data helper: reads a compound written by {@link #writeToFile}, or null when the file does not exist. */
    @Nullable
    public static CompoundTag readFromFile(Path file) throws IOException {
        // A missing file gives null in this stub, while the host's NbtIo compressed read fails
        // when the file is absent.
        if (!Files.exists(file)) {
            return null;
        }
        try (InputStream is = Files.newInputStream(file);
             DataInputStream in = new DataInputStream(new BufferedInputStream(new GZIPInputStream(is)))) {
            return readNamed(in);
        }
    }
}
