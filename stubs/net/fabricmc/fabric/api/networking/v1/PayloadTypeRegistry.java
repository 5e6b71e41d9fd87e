// Stand-in for Fabric API's payload registry: one codec per payload id and direction.
package net.fabricmc.fabric.api.networking.v1;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public final class PayloadTypeRegistry {
  private static final PayloadTypeRegistry PLAY_C2S = new PayloadTypeRegistry();
  private static final PayloadTypeRegistry PLAY_S2C = new PayloadTypeRegistry();
  /**
   * This map is public so the launcher can list the ids; Fabric's registry exposes no such public
   * map.
   */
  public final Map<class_2960, class_9139<? super class_9129, ?>> codecs = new LinkedHashMap<>();

  public static PayloadTypeRegistry playC2S() {
    return PLAY_C2S;
  }

  public static PayloadTypeRegistry playS2C() {
    return PLAY_S2C;
  }

  /**
   * This returns nothing, whereas Fabric's register returns the payload type paired with its
   * codec.
   */
  public <T extends class_8710> void register(class_8710.class_9154<T> id, class_9139<? super class_9129, T> codec) {
    if (codecs.putIfAbsent(id.id(), codec) != null) {
      throw new IllegalArgumentException("Payload " + id.id() + " is already registered");
    }
  }

  @SuppressWarnings("unchecked")
  public class_9139<class_9129, class_8710> codec(class_2960 id) {
    var codec = codecs.get(id);
    if (codec == null) throw new IllegalStateException("No payload registered for " + id);
    return (class_9139<class_9129, class_8710>) codec;
  }
}
