/*
 * Read-only view of a server hello, giving its plugin version code and admin flag.
 */
package fun.syterio.utils.common.network.packet;

public interface HelloServerPacket {
    int getPluginVersionCode();

    boolean isAdmin();
}
