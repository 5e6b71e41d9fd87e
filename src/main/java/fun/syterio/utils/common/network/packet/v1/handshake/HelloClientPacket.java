package fun.syterio.utils.common.network.packet.v1.handshake;

import fun.syterio.utils.common.network.ShbPacket;

import io.netty.buffer.ByteBuf;

/**
 * Client side of the handshake, sent to report the mod's version code.
 */
public class HelloClientPacket implements ShbPacket {
    private int modVersionCode;

    public HelloClientPacket(int modVersionCode) {
        this.modVersionCode = modVersionCode;
    }

    /**
     * Defaults to version code 8; change it together with the version the mod reports.
     */
    public HelloClientPacket() {
        this.modVersionCode = 8;
    }

    public HelloClientPacket(ByteBuf input) {
        read(input);
    }

    @Override
    public void read(ByteBuf input) {
        // The version code is one int, so read and write must keep this exact layout.
        modVersionCode = input.readInt();
    }

    @Override
    public void write(ByteBuf output) {
        output.writeInt(modVersionCode);
    }

    public int getModVersionCode() {
        return modVersionCode;
    }
}
