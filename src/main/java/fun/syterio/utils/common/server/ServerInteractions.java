/*
 * Server-side actions over a generic player type P, with overloads taking either a player object
 * or a UUID for hello and flip, plus a toast action.
 */
package fun.syterio.utils.common.server;

import java.util.UUID;

public interface ServerInteractions<P> {
    void showToast(P player, String content);

    void sendHello(P player);

    void sendHello(UUID player);

    void sendFlipState(P target, P receiver);

    void flipPlayer(P player);

    void flipPlayer(UUID player);

    void flipPlayer(P target, P receiver);

    void flipPlayer(UUID player, P receiver);
}
