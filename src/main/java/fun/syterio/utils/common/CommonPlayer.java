/*
 * Minimal player view: UUID, name, and a permission-node check.
 */
package fun.syterio.utils.common;

import java.util.UUID;

public interface CommonPlayer {
    UUID getUuid();
    String getName();
    boolean hasPermission(String node);
}
