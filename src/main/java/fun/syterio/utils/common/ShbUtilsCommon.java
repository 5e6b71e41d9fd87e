/*
 * Keeps one static list of flipped player UUIDs alongside protocol constants. Each UUID appears at
 * most once, because both mutators check membership before adding.
 */
package fun.syterio.utils.common;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class ShbUtilsCommon {
    private static final int MAX_PAYLOAD_SIZE = 32767;
    public static final int LAST_NATIVE_VERSION_CODE = 5;
    public static final int VERSION_CODE = 8;
    public static final String NAMESPACE = "syterio";
    public static final String CHANEL = NAMESPACE + ":main";
    private static final List<UUID> upsideDownPlayers = new ArrayList<>();

    // -- HELPERS -------------------------------------------------------------------------------------------------

    public static List<UUID> getUpsideDownPlayers() {
        // Returns the live list itself, so the disconnect hook can clear it directly.
        return upsideDownPlayers;
    }

    /**
     * Idempotent: setting true twice leaves one entry, and false on an absent UUID changes
     * nothing.
     */
    public static void setUpsideDownPlayer(UUID player, boolean upsideDown) {
        if (ShbUtilsCommon.isPlayerFlipped(player)) {
            if (!upsideDown) {
                ShbUtilsCommon.upsideDownPlayers.remove(player);
            }
        } else if (upsideDown) {
            ShbUtilsCommon.upsideDownPlayers.add(player);
        }
    }

    /**
     * Inverts whatever the current state is, whereas setUpsideDownPlayer targets an explicit
     * value.
     */
    public static void toggleUpsideDownPlayer(UUID player) {
        if (ShbUtilsCommon.upsideDownPlayers.contains(player)) {
            ShbUtilsCommon.upsideDownPlayers.remove(player);
        } else {
            ShbUtilsCommon.upsideDownPlayers.add(player);
        }
    }

    public static boolean isPlayerFlipped(UUID player) {
        return ShbUtilsCommon.upsideDownPlayers.contains(player);
    }

}
