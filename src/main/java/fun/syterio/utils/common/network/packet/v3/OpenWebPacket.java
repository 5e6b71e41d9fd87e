/*
 * Asks a client to open a web address given as one URL string, encoded and decoded with
 * ShbPacket's string helpers.
 */
package fun.syterio.utils.common.network.packet.v3;

import fun.syterio.utils.common.network.ShbPacket;

import io.netty.buffer.ByteBuf;

public class OpenWebPacket implements ShbPacket {
    /**
     * The empty default is replaced by each constructor; the String constructor stores its
     * argument as given, null included.
     */
    private String url = "";

    public OpenWebPacket(String url) {
        this.url = url;
    }

    public OpenWebPacket(ByteBuf input) {
        read(input);
    }

    @Override
    public void read(ByteBuf input) {
        url = ShbPacket.readString(input);
    }

    @Override
    public void write(ByteBuf output) {
        ShbPacket.writeString(output, url);
    }

    public String getUrl() {
        return url;
    }
}
