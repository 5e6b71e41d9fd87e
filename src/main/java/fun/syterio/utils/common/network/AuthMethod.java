/*
 * Chooses whether identity reaches the web UI as query parameters or headers.
 */
package fun.syterio.utils.common.network;

public enum AuthMethod {
    REST,
    HEADER,
}
