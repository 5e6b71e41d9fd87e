/*
 * Checks the wire form of the mod's packets. Each packet is sent through the client service, read
 * back with the payload codec registered for the channel, and compared field by field. An
 * unregistered id must fall back to UnknownPacket, and the string and UUID helpers must keep their
 * layout. decode fails if the codec leaves any byte unread.
 */
package fun.syterio.utils;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;

import fun.syterio.utils.common.network.ShbPacket;
import fun.syterio.utils.common.network.packet.v1.ShowToastPacket;
import fun.syterio.utils.common.network.packet.v1.UnknownPacket;
import fun.syterio.utils.common.network.packet.v1.handshake.HelloClientPacket;
import fun.syterio.utils.common.network.packet.v2.HelloServerPacket;
import fun.syterio.utils.common.network.packet.v2.UpsideDownPacket;
import fun.syterio.utils.common.network.packet.v3.KeepTokenAlivePacket;
import fun.syterio.utils.common.network.packet.v3.OpenWebPacket;

import io.netty.buffer.Unpooled;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.minecraft.class_8710;
import net.minecraft.class_9129;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class PacketWireTest {
  @BeforeEach
  void start() {
    Game.reset();
  }

  @Test
  void everyRegisteredTypeReadsBackEqualThroughThePayloadCodec() throws Exception {
    // The Cyrillic text and the check mark test multibyte UTF-8, and the null address tests the -1
    // string length.
    List<ShbPacket> packets = List.of(
        new HelloClientPacket(),
        new HelloServerPacket(8, Map.of("token", "t0k", "playerName", "Стив")),
        new ShowToastPacket("Привет, мир ✓"),
        new UpsideDownPacket(UUID.randomUUID(), true),
        new KeepTokenAlivePacket("t0k", "Steve", "uuid"),
        new OpenWebPacket((String) null),
        new UnknownPacket(Unpooled.wrappedBuffer(new byte[] {1, 2, 3})));
    for (ShbPacket packet : packets) {
      ShbuClient.getService().sendPacket(packet);
      // The bytes the client just sent.
      var sent = ClientPlayNetworking.SENT.get(ClientPlayNetworking.SENT.size() - 1).getValue();
      ShbPacket back = decode(sent);
      assertEquals(packet.getClass(), back.getClass());
      // Field values are compared in declaration order, and the class name labels any packet that
      // does not survive the trip.
      assertEquals(state(packet), state(back), packet.getClass().getSimpleName());
    }
  }

  @Test
  void unregisteredIdReadsAsUnknownPacketAndConsumesThePayload() throws Exception {
    var body = new KeepTokenAlivePacket("a", "b", "c");
    // "other:thing" is not registered, so everything after the id becomes UnknownPacket's data.
    byte[] bytes = Game.bytesOf("other:thing", body);
    ShbPacket packet = decode(bytes);
    assertInstanceOf(UnknownPacket.class, packet);
    var written = Unpooled.buffer();
    packet.write(written);
    // Written back, UnknownPacket gives exactly the bytes that followed the id.
    assertArrayEquals(Arrays.copyOfRange(bytes, bytes.length - written.readableBytes(), bytes.length), Arrays.copyOf(written.array(), written.readableBytes()));
  }

  @Test
  void stringsAndUuidsKeepTheWireLayout() {
    var buf = Unpooled.buffer();
    ShbPacket.writeString(buf, "é");
    ShbPacket.writeString(buf, null);
    ShbPacket.writeUuid(buf, new UUID(1, 2));
    // "é" takes two bytes in UTF-8, so the length prefix is 2.
    assertEquals(2, buf.readInt());
    assertEquals("é", buf.readCharSequence(2, java.nio.charset.StandardCharsets.UTF_8).toString());
    // null writes only the -1 length and no bytes.
    assertEquals(-1, buf.readInt());
    // The most significant long comes first.
    assertEquals(1, buf.readLong());
    assertEquals(2, buf.readLong());
  }

  /** Reads bytes with the codec the mod registered for server-to-client payloads, which must use them all. */
  private static ShbPacket decode(byte[] bytes) throws Exception {
    class_9129 buf = new class_9129();
    buf.writeBytes(bytes);
    class_8710 payload = PayloadTypeRegistry.playS2C().codec(Game.CHANNEL).decode(buf);
    assertFalse(buf.isReadable(), "payload not read whole");
    // The packet is the payload record's second component, read through its accessor.
    var accessor = payload.getClass().getRecordComponents()[1].getAccessor();
    accessor.setAccessible(true);
    return (ShbPacket) accessor.invoke(payload);
  }

  private static List<Object> state(ShbPacket packet) throws IllegalAccessException {
    List<Object> values = new ArrayList<>();
    for (Field field : packet.getClass().getDeclaredFields()) {
      field.setAccessible(true);
      Object value = field.get(packet);
      // Arrays compare by identity, so byte arrays become text to compare their contents.
      values.add(value instanceof byte[] bytes ? Arrays.toString(bytes) : value);
    }
    return values;
  }
}
