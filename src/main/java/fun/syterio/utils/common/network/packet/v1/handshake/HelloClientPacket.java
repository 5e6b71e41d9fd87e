/*
 * Client handshake hello holding one int version code, sent as a single 4-byte int. A sender uses
 * the no-argument constructor to stamp the shared VERSION_CODE constant, and a receiver gets the
 * value back through the ByteBuf constructor.
 */
package fun.syterio.utils.common.network.packet.v1.handshake;

import fun.syterio.utils.common.ShbUtilsCommon;
import fun.syterio.utils.common.network.ShbPacket;

import io.netty.buffer.ByteBuf;

public class HelloClientPacket implements ShbPacket {
    private int modVersionCode;

    public HelloClientPacket(int modVersionCode) {
        this.modVersionCode = modVersionCode;
    }

    /**
     * Defaults to the mod's own version code.
     */
    public HelloClientPacket() {
        this.modVersionCode = ShbUtilsCommon.VERSION_CODE;
    }

    public HelloClientPacket(ByteBuf input) {
        read(input);
    }

    @Override
    public void read(ByteBuf input) {
        // Mirrors write exactly; adding a field means changing both in the same order.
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
