// Stand-in for the host's net.minecraft.network.FriendlyByteBuf: a plain stand-in, not the real class.
package net.minecraft.network;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;

/** A growable byte buffer with a write index and a read index; packets are written to and read from it. */
public class FriendlyByteBuf {
    private static final int MAX_STRING_LENGTH = 32767;

    private byte[] bytes;
    private int writerIndex;
    private int readerIndex;

    public FriendlyByteBuf() {
        this.bytes = new byte[64];
    }

    /** A buffer to read the given bytes from. */
    public FriendlyByteBuf(byte[] content) {
        this.bytes = content.clone();
        this.writerIndex = content.length;
    }

    /** The bytes written and not yet read. */
    public byte[] toByteArray() {
        return Arrays.copyOfRange(bytes, readerIndex, writerIndex);
    }

    public int readableBytes() {
        return writerIndex - readerIndex;
    }

    // ---- raw bytes ----

    public FriendlyByteBuf writeByte(int value) {
        if (writerIndex == bytes.length) {
            bytes = Arrays.copyOf(bytes, bytes.length * 2);
        }
        bytes[writerIndex++] = (byte) value;
        return this;
    }

    public byte readByte() {
        if (readerIndex >= writerIndex) {
            throw new IndexOutOfBoundsException("readerIndex(" + readerIndex + ") + length(1) exceeds writerIndex(" + writerIndex + ")");
        }
        return bytes[readerIndex++];
    }

    public FriendlyByteBuf writeBytes(byte[] data) {
        for (byte b : data) {
            writeByte(b);
        }
        return this;
    }

    public byte[] readBytes(int length) {
        if (length < 0 || readerIndex + length > writerIndex) {
            throw new IndexOutOfBoundsException("readerIndex(" + readerIndex + ") + length(" + length + ") exceeds writerIndex(" + writerIndex + ")");
        }
        byte[] out = Arrays.copyOfRange(bytes, readerIndex, readerIndex + length);
        readerIndex += length;
        return out;
    }

    // ---- primitives (big-endian) ----

    public FriendlyByteBuf writeBoolean(boolean value) {
        return writeByte(value ? 1 : 0);
    }

    public boolean readBoolean() {
        return readByte() != 0;
    }

    public FriendlyByteBuf writeInt(int value) {
        return writeByte(value >>> 24).writeByte(value >>> 16).writeByte(value >>> 8).writeByte(value);
    }

    public int readInt() {
        return (readByte() & 0xFF) << 24 | (readByte() & 0xFF) << 16 | (readByte() & 0xFF) << 8 | (readByte() & 0xFF);
    }

    public FriendlyByteBuf writeLong(long value) {
        return writeInt((int) (value >>> 32)).writeInt((int) value);
    }

    public long readLong() {
        return (long) readInt() << 32 | (readInt() & 0xFFFFFFFFL);
    }

    public FriendlyByteBuf writeFloat(float value) {
        return writeInt(Float.floatToIntBits(value));
    }

    public float readFloat() {
        return Float.intBitsToFloat(readInt());
    }

    public FriendlyByteBuf writeDouble(double value) {
        return writeLong(Double.doubleToLongBits(value));
    }

    public double readDouble() {
        return Double.longBitsToDouble(readLong());
    }

    /** Seven bits per byte, high bit set while more bytes follow. */
    public FriendlyByteBuf writeVarInt(int value) {
        while ((value & ~0x7F) != 0) {
            writeByte(value & 0x7F | 0x80);
            value >>>= 7;
        }
        return writeByte(value);
    }

    public int readVarInt() {
        int value = 0;
        int shift = 0;
        byte b;
        do {
            b = readByte();
            value |= (b & 0x7F) << shift;
            shift += 7;
            if (shift > 35) {
                throw new IllegalStateException("VarInt too big");
            }
        } while ((b & 0x80) != 0);
        return value;
    }

    // ---- strings ----

    /** writeUtf(text, maxLength): UTF-8 bytes after their length as a varint. */
    public FriendlyByteBuf m_130072_(String text, int maxLength) {
        // Only the character count is checked, with IllegalArgumentException; the host throws
        // Netty's EncoderException and also rejects text whose UTF-8 bytes exceed three times
        // maxLength.
        if (text.length() > maxLength) {
            throw new IllegalArgumentException("String too big (was " + text.length() + " characters, max " + maxLength + ")");
        }
        byte[] utf = text.getBytes(StandardCharsets.UTF_8);
        writeVarInt(utf.length);
        return writeBytes(utf);
    }

    /** readUtf(maxLength). */
    public String m_130136_(int maxLength) {
        int length = readVarInt();
        // The stub throws IllegalStateException where the host throws Netty's DecoderException for
        // both length checks.
        if (length > maxLength * 3 || length < 0) {
            throw new IllegalStateException("The received encoded string buffer length is longer than maximum allowed (" + length + " > " + maxLength * 3 + ")");
        }
        String text = new String(readBytes(length), StandardCharsets.UTF_8);
        if (text.length() > maxLength) {
            throw new IllegalStateException("The received string length is longer than maximum allowed (" + text.length() + " > " + maxLength + ")");
        }
        return text;
    }

    public FriendlyByteBuf writeUtf(String text) {
        return m_130072_(text, MAX_STRING_LENGTH);
    }

    public String readUtf() {
        return m_130136_(MAX_STRING_LENGTH);
    }

    // ---- game values ----

    public FriendlyByteBuf writeUUID(UUID id) {
        return writeLong(id.getMostSignificantBits()).writeLong(id.getLeastSignificantBits());
    }

    public UUID readUUID() {
        return new UUID(readLong(), readLong());
    }

    public FriendlyByteBuf writeBlockPos(BlockPos pos) {
        return writeLong(pos.m_121878_());
    }

    public BlockPos readBlockPos() {
        return BlockPos.m_122022_(readLong());
    }

    public FriendlyByteBuf writeEnum(Enum<?> value) {
        return writeVarInt(value.ordinal());
    }

    public <T extends Enum<T>> T readEnum(Class<T> type) {
        return type.getEnumConstants()[readVarInt()];
    }

    public FriendlyByteBuf writeResourceLocation(ResourceLocation id) {
        return writeUtf(id.toString());
    }

    public ResourceLocation readResourceLocation() {
        return new ResourceLocation(readUtf());
    }

    /** A compound in binary NBT form; null is written as a single end byte. */
    public FriendlyByteBuf writeNbt(@Nullable CompoundTag tag) {
        if (tag == null) {
            return writeByte(0);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            tag.writeNamed(new DataOutputStream(out));
        } catch (IOException e) {
            // The host wraps this failure in Netty's EncoderException, not UncheckedIOException.
            throw new UncheckedIOException(e);
        }
        return writeBytes(out.toByteArray());
    }

    @Nullable
    public CompoundTag readNbt() {
        if (readerIndex < writerIndex && bytes[readerIndex] == 0) {
            readerIndex++;
            return null;
        }
        InputStream in = new InputStream() {
            @Override
            public int read() {
                return readerIndex < writerIndex ? bytes[readerIndex++] & 0xFF : -1;
            }
        };
        // No byte budget limits this read, while the host's readNbt caps the total NBT size and
        // reports failures as EncoderException.
        try {
            return CompoundTag.readNamed(new DataInputStream(in));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
