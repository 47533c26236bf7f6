/*
 * Outgoing sink given to Rudp; the service builds it over the UDP tunnel.
 */
package bravelix.feiwu.bravelix;

public interface INativeSend {
    void sendData(BufferBase vec);
}
