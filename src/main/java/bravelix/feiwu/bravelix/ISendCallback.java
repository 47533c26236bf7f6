/*
 * Callback given to Rudp; the service refreshes its RTT reading when this fires.
 */
package bravelix.feiwu.bravelix;

public interface ISendCallback {
    void onSendFinish(BufferBase buf);
}
