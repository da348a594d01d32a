// Stand-in for Minecraft 1.21's PacketByteBuf (intermediary class_2540): a byte buffer that reads back, in order,
// what was written to it.
package net.minecraft;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class class_2540 {
    private final ByteArrayOutputStream written = new ByteArrayOutputStream();
    private ByteBuffer reading;

    /**
     * Reads use a snapshot taken at the first read, so later writes are never read, unlike
     * Minecraft's buffer.
     */
    private ByteBuffer reader() {
        if (reading == null) reading = ByteBuffer.wrap(written.toByteArray());
        return reading;
    }

    public class_2540 method_53002(int value) {
        written.writeBytes(ByteBuffer.allocate(4).putInt(value).array());
        return this;
    }

    public int readInt() {
        return reader().getInt();
    }

    public class_2540 method_52964(boolean value) {
        written.write(value ? 1 : 0);
        return this;
    }

    public boolean readBoolean() {
        return reader().get() != 0;
    }

    public class_2540 method_10797(UUID uuid) {
        written.writeBytes(ByteBuffer.allocate(16).putLong(uuid.getMostSignificantBits())
                .putLong(uuid.getLeastSignificantBits()).array());
        return this;
    }

    public UUID method_10790() {
        return new UUID(reader().getLong(), reader().getLong());
    }

    /** Seven bits a byte, low bits first; the high bit says another byte follows. */
    public class_2540 method_10804(int value) {
        while ((value & ~0x7F) != 0) {
            written.write((value & 0x7F) | 0x80);
            value >>>= 7;
        }
        written.write(value);
        return this;
    }

    /**
     * No five-byte limit, where Minecraft throws on a longer varint.
     */
    public int method_10816() {
        int value = 0;
        int shift = 0;
        byte b;
        do {
            b = reader().get();
            value |= (b & 0x7F) << shift;
            shift += 7;
        } while ((b & 0x80) != 0);
        return value;
    }

    /** UTF-8 bytes after their length as a varint. */
    public class_2540 method_10814(String value) {
        byte[] bytes = value.getBytes(StandardCharsets.UTF_8);
        method_10804(bytes.length);
        written.writeBytes(bytes);
        return this;
    }

    public String method_19772() {
        byte[] bytes = new byte[method_10816()];
        reader().get(bytes);
        return new String(bytes, StandardCharsets.UTF_8);
    }
}
