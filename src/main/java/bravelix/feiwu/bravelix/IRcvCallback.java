/*
 * Callback given to Rudp; the service reads each buffer body at its offset.
 */
package bravelix.feiwu.bravelix;

public interface IRcvCallback {
    void onRcvData(BufferBase buf);
}
