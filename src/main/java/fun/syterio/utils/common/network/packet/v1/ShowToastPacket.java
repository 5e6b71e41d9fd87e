/*
 * Carries one string of toast text, built either from a given string or by decoding a buffer; read
 * and write share a single-string layout through ShbPacket's string helpers.
 */
package fun.syterio.utils.common.network.packet.v1;

import fun.syterio.utils.common.network.ShbPacket;

import io.netty.buffer.ByteBuf;

public class ShowToastPacket implements ShbPacket {
    private String content;

    public ShowToastPacket(String content) {
        this.content = content;
    }

    /**
     * Decodes at once, so the buffer's reader index must sit at the start of the string.
     */
    public ShowToastPacket(ByteBuf input) {
        read(input);
    }

    @Override
    public void read(ByteBuf input) {
        content = ShbPacket.readString(input);
    }

    @Override
    public void write(ByteBuf output) {
        ShbPacket.writeString(output, content);
    }

    public String getContent() {
        return content;
    }
}
