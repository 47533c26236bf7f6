/*
 * Callback given to Rudp; the service treats it as the session ending.
 */
package bravelix.feiwu.bravelix;

public interface ICloseCallback {
    void onClose();
}
