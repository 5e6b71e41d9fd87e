/*
 * Couples a namespaced packet id with its class and ByteBuf factory.
 */
package fun.syterio.utils.common.network;

public record ShbPacketType<P extends ShbPacket>(
        String id,
        Class<P> clazz,
        ShbPackets.PacketFactory<P> factory
) {}
