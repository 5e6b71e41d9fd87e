package fun.syterio.utils.common.network;

import fun.syterio.utils.common.CommonPlayer;

import io.netty.buffer.ByteBuf;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * One mod packet with its wire form, and the helpers the packets write their fields with.
 */
public interface ShbPacket {
    /**
     * read must take exactly the bytes write produced, because decoding fails if any payload bytes
     * are left unread.
     */
    void read(ByteBuf input);

    void write(ByteBuf output);

    /**
     * An int byte length, then the UTF-8 bytes; length -1 reads back as null.
     */
    static String readString(ByteBuf input) {
        // Any negative length reads as null, not only -1.
        int length = input.readInt();
        return length < 0 ? null : input.readCharSequence(length, StandardCharsets.UTF_8).toString();
    }

    static void writeString(ByteBuf output, String value) {
        if (value == null) {
            output.writeInt(-1);
            return;
        }
        // The prefix counts UTF-8 bytes, not chars: "é" is written as length 2 followed by two
        // bytes.
        byte[] bytes = value.getBytes(StandardCharsets.UTF_8);
        output.writeInt(bytes.length);
        output.writeBytes(bytes);
    }

    /**
     * Two longs, most significant first.
     */
    static UUID readUuid(ByteBuf input) {
        // Java evaluates arguments left to right, so the first long read becomes the most
        // significant half.
        return new UUID(input.readLong(), input.readLong());
    }

    static void writeUuid(ByteBuf output, UUID uuid) {
        output.writeLong(uuid.getMostSignificantBits());
        output.writeLong(uuid.getLeastSignificantBits());
    }

    @FunctionalInterface
    interface PacketListener {
        void onPacket(ShbPacket packet, CommonPlayer player);
    }

    @FunctionalInterface
    interface TypedPacketListener<T extends ShbPacket> {
        void onPacket(T packet, CommonPlayer player);
    }
}
