// Stand-in for Fabric API's connection events: only DISCONNECT, which the caller fires when the client leaves a server.
package net.fabricmc.fabric.api.client.networking.v1;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_310;

public final class ClientPlayConnectionEvents {
  public static final DisconnectEvent DISCONNECT = new DisconnectEvent();

  private ClientPlayConnectionEvents() {
  }

  @FunctionalInterface
  public interface Disconnect {
    void onPlayDisconnect(Object handler, class_310 client);
  }

  public static final class DisconnectEvent {
    private final List<Disconnect> listeners = new ArrayList<>();

    public void register(Disconnect listener) {
      listeners.add(listener);
    }

    public void fire() {
      // The handler is null here, where Fabric passes the client's network handler.
      listeners.forEach(l -> l.onPlayDisconnect(null, class_310.method_1551()));
    }
  }
}
