/*
 * Packet transport on the server for a player type P. Listeners are registered per packet type,
 * and packets are either broadcast or sent to one player addressed by P, CommonPlayer or UUID.
 */
package fun.syterio.utils.common.server;

import fun.syterio.utils.common.CommonPlayer;
import fun.syterio.utils.common.network.ShbPacket;
import fun.syterio.utils.common.network.ShbPacketType;

import java.util.UUID;

public interface ServerService<P> {
    void registerListener(ShbPacket.PacketListener listener, ShbPacketType<?>... packets);

    <A extends ShbPacket> void registerListener(ShbPacket.TypedPacketListener<A> listener, ShbPacketType<A> type);

    void broadcastPacket(ShbPacket packet);

    void broadcastPacket(PacketsBroadcaster<P> packets);

    void sendPacket(ShbPacket packet, P player);

    void sendPacket(ShbPacket packet, CommonPlayer player);

    void sendPacket(ShbPacket packet, UUID player);

    /**
     * Being functional, it lets a lambda that takes one player be passed to broadcastPacket.
     */
    @FunctionalInterface
    interface PacketsBroadcaster<P> {
        void sendToPlayer(P player);
    }
}
