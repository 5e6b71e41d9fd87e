package fun.syterio.utils;

import com.cinemamod.mcef.MCEF;

import fun.syterio.utils.common.ShbUtilsCommon;
import fun.syterio.utils.common.network.ShbPacket;
import fun.syterio.utils.common.network.ShbPackets;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.loader.Launcher;
import net.minecraft.class_2960;
import net.minecraft.class_310;

/**
 * Starts the mod once, as the loader does, and plays the server plugin's side of the channel.
 */
final class Game {
  /**
   * The same channel id the mod registers, so packets sent here reach its receiver.
   */
  static final class_2960 CHANNEL = class_2960.method_60654(ShbUtilsCommon.CHANEL);
  static final class_310 CLIENT = class_310.method_1551();

  static {
    try {
      Launcher.main(new String[0]);
    } catch (Exception e) {
      // A launch failure fails every test that touches Game, not only the first one.
      throw new ExceptionInInitializerError(e);
    }
  }

  private Game() {
  }

  /** Leaves the server and clears what the stand-ins keep, so each test starts fresh. */
  static void reset() {
    // Disconnect goes first so the mod clears its session through its own handler.
    ClientPlayConnectionEvents.DISCONNECT.fire();
    CLIENT.method_1507(null);
    CLIENT.method_1566().toasts.clear();
    CLIENT.method_22683().scale = 2.0;
    CLIENT.field_1690.method_48191().method_41748(1.0);
    ClientPlayNetworking.SENT.clear();
    MCEF.BROWSERS.clear();
    ShbuClient.customButtonScreenSupplier = null;
  }

  /** Bytes as the server plugin writes them: the packet's id, then its body. */
  static byte[] bytesOf(String id, ShbPacket packet) {
    ByteBuf buf = Unpooled.buffer();
    // The id is written with writeString, so lastSent and the codec read it back with readString.
    ShbPacket.writeString(buf, id);
    packet.write(buf);
    byte[] bytes = new byte[buf.readableBytes()];
    buf.readBytes(bytes);
    return bytes;
  }

  static void fromServer(ShbPacket packet) {
    // The id is looked up by the packet's class, so only registered types can be sent this way.
    ClientPlayNetworking.receiveFromServer(CHANNEL, bytesOf(ShbPackets.getByClass(packet.getClass()).id(), packet));
  }

  /** The last packet the client sent, read as the server plugin reads it. */
  static ShbPacket lastSent() {
    var sent = ClientPlayNetworking.SENT.get(ClientPlayNetworking.SENT.size() - 1);
    ByteBuf buf = Unpooled.wrappedBuffer(sent.getValue());
    // The factory reads the body from the same buffer, after the id has been consumed.
    return ShbPackets.getById(ShbPacket.readString(buf)).factory().create(buf);
  }
}
