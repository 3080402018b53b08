// Stand-in for Minecraft's PacketByteBuf: a netty buffer with UUID and string writers.
package net.minecraft;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.DuplicatedByteBuf;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class class_2540 extends DuplicatedByteBuf {
    public class_2540(ByteBuf parent) { super(parent); }

    public class_2540 method_10797(UUID uuid) {
        writeLong(uuid.getMostSignificantBits());
        writeLong(uuid.getLeastSignificantBits());
        return this;
    }

    // The length goes first as a VarInt, then the UTF-8 bytes.
    public class_2540 method_10814(String string) {
        byte[] bytes = string.getBytes(StandardCharsets.UTF_8);
        int length = bytes.length;
        while ((length & ~0x7F) != 0) {
            writeByte(length & 0x7F | 0x80);
            length >>>= 7;
        }
        writeByte(length);
        writeBytes(bytes);
        return this;
    }
}
