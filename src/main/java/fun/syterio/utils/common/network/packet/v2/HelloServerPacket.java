/*
 * Server hello for this protocol version: a plugin version code plus a string-to-string metadata
 * map, with admin status taken from the map's "isAdmin" entry. The convenience constructors fill
 * the map with fixed platform, auth-method, endpoint and token entries, while the ByteBuf
 * constructor rebuilds it from the wire. The layout is an int version, an int entry count, then
 * key and value strings in pairs.
 */
package fun.syterio.utils.common.network.packet.v2;

import fun.syterio.utils.common.ShbUtilsCommon;
import fun.syterio.utils.common.network.AuthMethod;
import fun.syterio.utils.common.network.ShbPacket;

import io.netty.buffer.ByteBuf;

import java.util.HashMap;
import java.util.Map;

public class HelloServerPacket implements ShbPacket, fun.syterio.utils.common.network.packet.HelloServerPacket {
    private int pluginVersionCode;
    private Map<String, String> meta;

    public HelloServerPacket() {
        this(false, "");
    }

    /**
     * Map.of gives an immutable map and rejects null values, so a null token throws here, and
     * getMeta's result from this path cannot be modified.
     */
    public HelloServerPacket(boolean admin, String token) {
        // The version code must match what the peer expects for this packet layout.
        this(ShbUtilsCommon.VERSION_CODE, Map.of(
                "serverPlatform", "paper",
                "apiAuthMethod", AuthMethod.REST.name(),
                "isAdmin", Boolean.toString(admin),
                "shb_api_ui", "https://api.mod-service.example/utils",
                "token", token
        ));
    }

    public HelloServerPacket(int pluginVersionCode, Map<String, String> meta) {
        this.pluginVersionCode = pluginVersionCode;
        this.meta = meta;
    }

    public HelloServerPacket(ByteBuf input) {
        read(input);
    }

    @Override
    public void read(ByteBuf input) {
        pluginVersionCode = input.readInt();
        // A count of zero yields an empty map; a key repeated on the wire keeps its last value.
        int metaSize = input.readInt();
        meta = new HashMap<>();
        for (int i = 0; i < metaSize; i++) {
            String key = ShbPacket.readString(input);
            String value = ShbPacket.readString(input);
            meta.put(key, value);
        }
    }

    @Override
    public void write(ByteBuf output) {
        output.writeInt(pluginVersionCode);
        output.writeInt(meta.size());
        // Map iteration order is unspecified, so pair order on the wire can vary; read does not
        // depend on it.
        for (Map.Entry<String, String> entry : meta.entrySet()) {
            ShbPacket.writeString(output, entry.getKey());
            ShbPacket.writeString(output, entry.getValue());
        }
    }

    @Override
    public int getPluginVersionCode() {
        return pluginVersionCode;
    }

    @Override
    public boolean isAdmin() {
        // Only the exact string "true" counts, so a missing entry, "True" or any other value gives
        // false.
        return meta.get("isAdmin") != null && meta.get("isAdmin").equals("true");
    }

    public Map<String, String> getMeta() {
        return meta;
    }
}
