/*
 * Enumerates response codes with display messages and resolves a numeric code back to its
 * constant.
 */
package fun.syterio.utils.common.network;

import java.util.HashMap;
import java.util.Map;

public enum ShbRespond {
    /**
     * Codes are unique, so the lookup map keeps exactly one constant per code.
     */
    ERROR(-1, "Unknown Error"),
    OK(0, "Ok"),
    GOAWAY(1, "GO AWAY!"),
    ILLEGAL(2, "Illegal State"),
    I_TOO_BIG(101, "Image too big!"),
    I_NO_PERMISSION(102, "You haven't permission to do that!"),
    I_BAD_REQUEST(103, "Bad send/get image request"),
    I_NOT_FOUND(104, "Image not found");

    private final int code;
    private final String message;

    ShbRespond(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    // Хранилище для быстрого поиска по коду
    private static final Map<Integer, ShbRespond> BY_CODE = new HashMap<>();

    static {
        for (var respond : values()) {
            BY_CODE.put(respond.code, respond);
        }
    }

    /**
     * Reads the map filled once when the enum class loads; of(104) gives I_NOT_FOUND, while an
     * unlisted code such as 3 gives null.
     */
    public static ShbRespond of(int code) {
        return BY_CODE.get(code);
    }
}
