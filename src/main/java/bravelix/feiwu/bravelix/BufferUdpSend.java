/*
 * Reserves 7 leading bytes in a 1307-byte buffer; the body after them holds up to
 * Rudp.enRudp_MaxPacketSize bytes.
 */
package bravelix.feiwu.bravelix;

public class BufferUdpSend extends BufferBase
{
    public BufferUdpSend() {
        mData = new byte[1307];
    }

    public BufferUdpSend(byte[] dat) {
        super();
        mData = dat;
    }

    @Override
    public int getWriteOffset() {
        return 7;
    }

    @Override
    public int getWriteSpace() {
        return Rudp.enRudp_MaxPacketSize;
    }
}
