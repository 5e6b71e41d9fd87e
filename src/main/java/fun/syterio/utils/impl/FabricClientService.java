/*
 * Carries mod packets over one custom payload channel, syterio:main, registered in both directions
 * with a single codec that writes a packet's string id and then its body. Creating the service
 * registers the channel and a global receiver, which resolves the incoming packet's type by class
 * and calls the untyped listeners for that type, then the typed ones, passing the local player
 * wrapped as a CommonPlayer. Listeners live in two maps keyed by packet type and are only ever
 * appended to.
 */
package fun.syterio.utils.impl;

import fun.syterio.utils.common.CommonPlayer;
import fun.syterio.utils.common.network.ShbPacket;
import fun.syterio.utils.common.network.ShbPacketType;
import fun.syterio.utils.common.network.ShbPackets;
import fun.syterio.utils.common.network.packet.v1.UnknownPacket;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.minecraft.class_10941;
import net.minecraft.class_1657;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FabricClientService {
  private static final Logger LOGGER = LoggerFactory.getLogger(FabricClientService.class);

  private static final class_8710.class_9154<ShbPacketWrapper> TYPE = new class_8710.class_9154<>(class_2960.method_60654("syterio:main"));
  private static final class_9139<class_9129, ShbPacketWrapper> CODEC = class_9139.method_56437((buf, payload) -> {
    // Encoding relies on ShbPackets.getByClass knowing the packet's class, because its id is
    // written before the body.
    ShbPacketType<?> packetType = ShbPackets.getByClass(payload.packet.getClass());
    ShbPacket.writeString(buf, packetType.id());
    payload.packet().write(buf);
  }, buf -> {
    String id = ShbPacket.readString(buf);
    LOGGER.debug("Receiving packet with id: {}", id);
    try {
      ShbPacketType<?> type = ShbPackets.getById(id);
      // An id with no registered type is read as an UnknownPacket; any exception from a factory is
      // rethrown wrapped in class_10941.
      ShbPacket packet = type != null ? type.factory().create(buf) : new UnknownPacket(buf);
      return new ShbPacketWrapper(packet);
    } catch (Exception e) {
      throw new class_10941(e);
    }
  });

  private final HashMap<ShbPacketType<?>, List<ShbPacket.PacketListener>> untypedListeners = new HashMap<>();
  private final HashMap<ShbPacketType<?>, List<ShbPacket.TypedPacketListener<?>>> typedListeners = new HashMap<>();

  public FabricClientService() {
    PayloadTypeRegistry.playC2S().register(TYPE, CODEC);
    PayloadTypeRegistry.playS2C().register(TYPE, CODEC);
    ClientPlayNetworking.registerGlobalReceiver(TYPE, (payload, context) -> {
      ShbPacket packet = payload.packet();
      ShbPacketType<?> packetType = ShbPackets.getByClass(packet.getClass());
      // The player is read from class_310 each time a packet is handled, and the same wrapper is
      // passed to every listener of that packet.
      CommonPlayer player = wrap(class_310.method_1551().field_1724);
      List<ShbPacket.PacketListener> listeners = untypedListeners.get(packetType);
      if (listeners != null) {
        listeners.forEach(l -> l.onPacket(packet, player));
      }
      List<ShbPacket.TypedPacketListener<?>> typedList = typedListeners.get(packetType);
      if (typedList != null) {
        typedList.forEach(l -> invokeListener(l, packet, player));
      }
    });
  }

  /**
   * The unchecked cast holds because each typed listener is stored under the ShbPacketType of its
   * own packet class, and the receiver looks up the list by the incoming packet's class.
   */
  private <T extends ShbPacket> void invokeListener(ShbPacket.TypedPacketListener<T> listener, ShbPacket packet, CommonPlayer player) {
    //noinspection unchecked
    listener.onPacket((T) packet, player);
  }

  public void sendPacket(ShbPacket packet) {
    ClientPlayNetworking.send(new ShbPacketWrapper(packet));
  }

  /**
   * One listener may be filed under several types; registering it twice for a type makes it run
   * twice, and an empty argument list registers nothing.
   */
  public void registerListener(ShbPacket.PacketListener listener, ShbPacketType<?>... packets) {
    for (ShbPacketType<?> type : packets) {
      untypedListeners.computeIfAbsent(type, k -> new ArrayList<>()).add(listener);
    }
  }

  public <A extends ShbPacket> void registerListener(ShbPacket.TypedPacketListener<A> listener, ShbPacketType<A> type) {
    typedListeners.computeIfAbsent(type, k -> new ArrayList<>()).add(listener);
  }

  private record ShbPacketWrapper(class_8710.class_9154<ShbPacketWrapper> type, ShbPacket packet) implements class_8710 {
    public ShbPacketWrapper(ShbPacket packet) {
      // Uses the shared TYPE, so each wrapper goes through CODEC.
      this(TYPE, packet);
    }

    @Override
    public class_8710.class_9154<ShbPacketWrapper> method_56479() {
      return type;
    }
  }

  private static CommonPlayer wrap(class_1657 player) {
    return new CommonPlayer() {
      @Override
      public UUID getUuid() {
        return player.method_5667();
      }

      @Override
      public String getName() {
        return player.method_5477().getString();
      }

      @Override
      public boolean hasPermission(String permission) {
        // Every permission check on this wrapper succeeds.
        return true;
      }
    };
  }
}
