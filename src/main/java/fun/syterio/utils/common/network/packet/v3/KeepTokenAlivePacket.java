/*
 * Carries a token together with a player's name and UUID as three strings, written and read in the
 * order token, name, UUID. Each field stays non-null: defaults are empty strings, the
 * three-argument constructor maps null to empty, and read passes each decoded string through safe.
 */
package fun.syterio.utils.common.network.packet.v3;

import fun.syterio.utils.common.network.ShbPacket;

import io.netty.buffer.ByteBuf;

public class KeepTokenAlivePacket implements ShbPacket {
    private String token = "";
    private String playerName = "";
    private String playerUuid = "";

    public KeepTokenAlivePacket() {
    }

    /**
     * Passing null for any argument stores an empty string, so the getters return "" instead of
     * null.
     */
    public KeepTokenAlivePacket(String token, String playerName, String playerUuid) {
        this.token = token == null ? "" : token;
        this.playerName = playerName == null ? "" : playerName;
        this.playerUuid = playerUuid == null ? "" : playerUuid;
    }

    public KeepTokenAlivePacket(ByteBuf input) {
        read(input);
    }

    @Override
    public void read(ByteBuf input) {
        // safe turns a null from readString into an empty string, keeping the same guarantee for
        // decoded packets.
        token = safe(ShbPacket.readString(input));
        playerName = safe(ShbPacket.readString(input));
        playerUuid = safe(ShbPacket.readString(input));
    }

    @Override
    public void write(ByteBuf output) {
        ShbPacket.writeString(output, token);
        ShbPacket.writeString(output, playerName);
        ShbPacket.writeString(output, playerUuid);
    }

    public String getToken() {
        return token;
    }

    public String getPlayerName() {
        return playerName;
    }

    public String getPlayerUuid() {
        return playerUuid;
    }

    private static String safe(String value) {
        return value == null ? "" : value;
    }
}
