/*
 * Central registry of packet types: each public constant is created by register, which prefixes
 * the path with the namespace and indexes the resulting type both by id and by class. Lookups by
 * wire id and by packet class return null for anything not registered, and PacketFactory rebuilds
 * a packet from its ByteBuf.
 */
package fun.syterio.utils.common.network;

import fun.syterio.utils.common.ShbUtilsCommon;
import fun.syterio.utils.common.network.packet.v1.ShowToastPacket;
import fun.syterio.utils.common.network.packet.v1.UnknownPacket;
import fun.syterio.utils.common.network.packet.v1.handshake.HelloClientPacket;
import fun.syterio.utils.common.network.packet.v2.HelloServerPacket;
import fun.syterio.utils.common.network.packet.v2.UpsideDownPacket;
import fun.syterio.utils.common.network.packet.v3.KeepTokenAlivePacket;
import fun.syterio.utils.common.network.packet.v3.OpenWebPacket;

import io.netty.buffer.ByteBuf;

import java.util.HashMap;
import java.util.Map;

public class ShbPackets {

    /**
     * Both maps must stay above the constants: static initializers run top to bottom, so register
     * would otherwise meet null maps.
     */
    private static final Map<String, ShbPacketType<?>> BY_ID = new HashMap<>();
    private static final Map<Class<? extends ShbPacket>, ShbPacketType<?>> BY_CLASS = new HashMap<>();

    public static final ShbPacketType<UnknownPacket> UNKNOWN =
            register("unknown", UnknownPacket.class, UnknownPacket::new);

    public static final ShbPacketType<HelloClientPacket> HELLO_CLIENT =
            register("hello_client", HelloClientPacket.class, HelloClientPacket::new);
    public static final ShbPacketType<HelloServerPacket> HELLO_SERVER =
            register("hello_server", HelloServerPacket.class, HelloServerPacket::new);
    public static final ShbPacketType<ShowToastPacket> SHOW_TOAST =
            register("show_toast", ShowToastPacket.class, ShowToastPacket::new);
    public static final ShbPacketType<UpsideDownPacket> UPSIDE_DOWN =
            register("upside_down", UpsideDownPacket.class, UpsideDownPacket::new);
    public static final ShbPacketType<KeepTokenAlivePacket> KEEP_TOKEN_ALIVE =
            register("keep_token_alive", KeepTokenAlivePacket.class, KeepTokenAlivePacket::new);
    public static final ShbPacketType<OpenWebPacket> OPEN_WEB =
            register("open_web", OpenWebPacket.class, OpenWebPacket::new);

    private static <P extends ShbPacket> ShbPacketType<P> register(
            String path,
            Class<P> clazz,
            PacketFactory<P> factory
    ) {
        // Path "open_web" gives id "syterio:open_web"; a repeated id or class would overwrite the
        // earlier entry.
        String id = ShbUtilsCommon.NAMESPACE + ":" + path;
        ShbPacketType<P> type =
                new ShbPacketType<>(id, clazz, factory);

        BY_ID.put(id, type);
        BY_CLASS.put(clazz, type);
        return type;
    }

    public static ShbPacketType<?> getById(String id) {
        return BY_ID.get(id);
    }

    @SuppressWarnings("unchecked")
    public static <P extends ShbPacket> ShbPacketType<P> getByClass(Class<P> clazz) {
        // The cast holds because register always stores a class next to the type built for it.
        return (ShbPacketType<P>) BY_CLASS.get(clazz);
    }

    @FunctionalInterface
    public interface PacketFactory<P extends ShbPacket> {
        /**
         * Every registered class is wired in through a constructor reference taking a ByteBuf.
         */
        P create(ByteBuf buf);
    }
}
