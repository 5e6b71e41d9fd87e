package fun.syterio.utils.common.network.packet.v1;

import fun.syterio.utils.common.network.ShbPacket;

import io.netty.buffer.ByteBuf;

/**
 * A packet whose id has no registered type; it keeps the rest of the payload as it is and writes
 * those bytes back.
 */
public class UnknownPacket implements ShbPacket {
    /**
     * Stays empty only until the constructor reads.
     */
    private byte[] data = new byte[0];

    public UnknownPacket(ByteBuf input) {
        read(input);
    }

    @Override
    public void read(ByteBuf input) {
        // This takes every readable byte, so it must be the last read on the buffer. An empty
        // remainder gives an empty array.
        data = new byte[input.readableBytes()];
        input.readBytes(data);
    }

    @Override
    public void write(ByteBuf output) {
        output.writeBytes(data);
    }
}
