// Stand-in for Fabric API's client networking: a payload sent is encoded with its C2S codec and its
// bytes kept for the server's side; bytes from the server are decoded with the S2C codec and handed
// to the receiver on the client thread.
package net.fabricmc.fabric.api.client.networking.v1;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_8710;
import net.minecraft.class_9129;

public final class ClientPlayNetworking {
  public static final Map<class_2960, PlayPayloadHandler<?>> RECEIVERS = new LinkedHashMap<>();
  /** What the client sent, oldest first: the channel and the payload's bytes. */
  public static final List<Map.Entry<class_2960, byte[]>> SENT = new ArrayList<>();

  private ClientPlayNetworking() {
  }

  public static <T extends class_8710> boolean registerGlobalReceiver(class_8710.class_9154<T> id, PlayPayloadHandler<T> handler) {
    return RECEIVERS.putIfAbsent(id.id(), handler) == null;
  }

  public static void send(class_8710 payload) {
    class_2960 id = payload.method_56479().id();
    class_9129 buf = new class_9129();
    PayloadTypeRegistry.playC2S().codec(id).encode(buf, payload);
    byte[] bytes = new byte[buf.readableBytes()];
    buf.readBytes(bytes);
    SENT.add(Map.entry(id, bytes));
  }

  /** Bytes arriving from the server on a channel; a payload longer than its codec reads is rejected, as the game does. */
  @SuppressWarnings({"unchecked", "rawtypes"})
  public static void receiveFromServer(class_2960 id, byte[] bytes) {
    class_9129 buf = new class_9129();
    buf.writeBytes(bytes);
    class_8710 payload = PayloadTypeRegistry.playS2C().codec(id).decode(buf);
    if (buf.isReadable()) {
      throw new IllegalStateException("Payload " + id + " is " + buf.readableBytes() + " bytes longer than was read");
    }
    PlayPayloadHandler handler = RECEIVERS.get(id);
    class_310 client = class_310.method_1551();
    if (handler != null) client.execute(() -> handler.receive(payload, () -> client));
  }

  @FunctionalInterface
  public interface PlayPayloadHandler<T extends class_8710> {
    void receive(T payload, Context context);
  }

  /**
   * Only client() is offered; Fabric's context also gives the player and a response sender.
   */
  @FunctionalInterface
  public interface Context {
    class_310 client();
  }
}
