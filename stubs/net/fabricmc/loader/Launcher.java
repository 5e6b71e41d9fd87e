// Stand-in for Fabric Loader's start, and the project's start here: reads fabric.mod.json from the
// classpath, creates each client entrypoint, calls onInitializeClient() and prints what was registered.
package net.fabricmc.loader;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;

public final class Launcher {
  private Launcher() {
  }

  public static void main(String[] args) throws Exception {
    JsonObject mod;
    try (var reader = new InputStreamReader(Launcher.class.getResourceAsStream("/fabric.mod.json"), StandardCharsets.UTF_8)) {
      mod = JsonParser.parseReader(reader).getAsJsonObject();
    }
    // Only client entrypoints run here, with no mod discovery, dependency checks or game start,
    // unlike Fabric Loader.
    for (JsonElement entrypoint : mod.getAsJsonObject("entrypoints").getAsJsonArray("client")) {
      var initializer = (ClientModInitializer) Class.forName(entrypoint.getAsString()).getConstructor().newInstance();
      initializer.onInitializeClient();
      System.out.println("Initialized client entrypoint " + entrypoint.getAsString() + " of " + mod.get("id").getAsString());
    }
    System.out.println("Client-to-server payloads: " + PayloadTypeRegistry.playC2S().codecs.keySet());
    System.out.println("Server-to-client payloads: " + PayloadTypeRegistry.playS2C().codecs.keySet());
    System.out.println("Payload receivers: " + ClientPlayNetworking.RECEIVERS.keySet());
  }
}
