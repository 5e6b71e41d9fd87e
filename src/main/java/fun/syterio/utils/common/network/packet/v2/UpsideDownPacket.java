/*
 * Tells a client whether a player, identified by UUID, is shown upside down. The layout is the
 * UUID through ShbPacket's helper followed by one boolean byte.
 */
package fun.syterio.utils.common.network.packet.v2;

import fun.syterio.utils.common.network.ShbPacket;

import io.netty.buffer.ByteBuf;

import java.util.UUID;

public class UpsideDownPacket implements ShbPacket {
    private UUID player;
    private boolean upsideDown;

    public UpsideDownPacket(UUID player, boolean upsideDown) {
        this.player = player;
        this.upsideDown = upsideDown;
    }

    public UpsideDownPacket(ByteBuf input) {
        read(input);
    }

    @Override
    public void read(ByteBuf input) {
        player = ShbPacket.readUuid(input);
        // Read after the UUID, matching write; swapping the two steps would misalign both fields.
        upsideDown = input.readBoolean();
    }

    @Override
    public void write(ByteBuf output) {
        ShbPacket.writeUuid(output, player);
        output.writeBoolean(upsideDown);
    }

    public UUID getPlayer() {
        return player;
    }

    public boolean isUpsideDown() {
        return upsideDown;
    }
}
