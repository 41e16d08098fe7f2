// Stand-in for the game (Minecraft), not available here: only what the mod and the stand-in host call.
package net.minecraft.network;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.UUID;

/** A growable big-endian byte buffer with separate read and write positions. */
public class FriendlyByteBuf {
    private byte[] data = new byte[64];
    private int writerIndex;
    private int readerIndex;

    public int readableBytes() { return writerIndex - readerIndex; }

    private ByteBuffer write(int size) {
        if (writerIndex + size > data.length) {
            data = Arrays.copyOf(data, Math.max(data.length * 2, writerIndex + size));
        }
        ByteBuffer view = ByteBuffer.wrap(data, writerIndex, size);
        writerIndex += size;
        return view;
    }

    private ByteBuffer read(int size) {
        if (readerIndex + size > writerIndex) {
            throw new IndexOutOfBoundsException("readerIndex(" + readerIndex + ") + length(" + size
                    + ") exceeds writerIndex(" + writerIndex + ")");
        }
        ByteBuffer view = ByteBuffer.wrap(data, readerIndex, size);
        readerIndex += size;
        return view;
    }

    public FriendlyByteBuf writeBoolean(boolean value) { write(1).put((byte) (value ? 1 : 0)); return this; }
    public boolean readBoolean() { return read(1).get() != 0; }
    public FriendlyByteBuf writeInt(int value) { write(4).putInt(value); return this; }
    public int readInt() { return read(4).getInt(); }
    public FriendlyByteBuf writeLong(long value) { write(8).putLong(value); return this; }
    public long readLong() { return read(8).getLong(); }
    public FriendlyByteBuf writeFloat(float value) { write(4).putFloat(value); return this; }
    public float readFloat() { return read(4).getFloat(); }
    public FriendlyByteBuf writeDouble(double value) { write(8).putDouble(value); return this; }
    public double readDouble() { return read(8).getDouble(); }

    public FriendlyByteBuf writeVarInt(int value) {
        while ((value & -128) != 0) {
            write(1).put((byte) (value & 127 | 128));
            value >>>= 7;
        }
        write(1).put((byte) value);
        return this;
    }

    public int readVarInt() {
        int value = 0;
        int shift = 0;
        byte current;
        do {
            current = read(1).get();
            value |= (current & 127) << shift;
            shift += 7;
            if (shift > 35) throw new IllegalStateException("VarInt too big");
        } while ((current & 128) != 0);
        return value;
    }

    public FriendlyByteBuf writeEnum(Enum<?> value) {
        return writeVarInt(value.ordinal());
    }

    public <T extends Enum<T>> T readEnum(Class<T> enumClass) {
        return enumClass.getEnumConstants()[readVarInt()];
    }

    public FriendlyByteBuf writeUUID(UUID id) {
        writeLong(id.getMostSignificantBits());
        return writeLong(id.getLeastSignificantBits());
    }

    public UUID readUUID() {
        return new UUID(readLong(), readLong());
    }

    /** Refuses a string of more than maxLength characters. */
    public FriendlyByteBuf writeUtf(String string, int maxLength) {
        // This stub throws IllegalArgumentException; Minecraft throws EncoderException and also
        // refuses a string whose UTF-8 bytes exceed the bound for maxLength characters.
        if (string.length() > maxLength) {
            throw new IllegalArgumentException("String too big (was " + string.length() + " characters, max " + maxLength + ")");
        }
        byte[] bytes = string.getBytes(StandardCharsets.UTF_8);
        writeVarInt(bytes.length);
        write(bytes.length).put(bytes);
        return this;
    }

    /** Refuses an encoded string longer than maxLength characters. */
    public String readUtf(int maxLength) {
        int size = readVarInt();
        // These checks throw IllegalStateException, where Minecraft throws DecoderException.
        if (size > maxLength * 3) {
            throw new IllegalStateException("The received encoded string buffer length is longer than maximum allowed (" + size + " > " + maxLength * 3 + ")");
        }
        if (size < 0) {
            throw new IllegalStateException("The received encoded string buffer length is less than zero! Weird string!");
        }
        ByteBuffer bytes = read(size);
        String string = new String(bytes.array(), bytes.position(), size, StandardCharsets.UTF_8);
        if (string.length() > maxLength) {
            throw new IllegalStateException("The received string length is longer than maximum allowed (" + string.length() + " > " + maxLength + ")");
        }
        return string;
    }
}
