/*
 * Holds one outgoing data package. The constructor writes the header into the caller's buffer,
 * start sends it and schedules resends on a dedicated Timer, and markAcked stops them. Rudp reads
 * the send time and resend count for its RTT estimate.
 */
package bravelix.feiwu.bravelix;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Timer;
import java.util.TimerTask;

public class RudpSendPackage extends TimerTask{

    public BufferBase mDataToSend;

    public boolean mIsAcked;
    public int mdwId;
    public int mReSendCount;

    public Rudp mRudp;
    public long mSendTime;
    public Timer mTimer;

    public RudpSendPackage(Rudp rudp,int dwId,BufferBase toSendData)
    {
        mRudp = rudp;
        mDataToSend = toSendData;
        mdwId = dwId;
        mReSendCount = 0;
        ByteBuffer dataSize = ByteBuffer.allocate(2);
        dataSize.order(ByteOrder.BIG_ENDIAN);
        // The size field equals the number of bytes RudpNativeSend writes, which the receiver
        // checks against the datagram length.
        byte[] sizeByte = dataSize.putShort((short) mDataToSend.getDataSize()).array();
        System.arraycopy(sizeByte,0,mDataToSend.getBuffer(),0,sizeByte.length);

        ByteBuffer word = ByteBuffer.allocate(4);
        word.order(ByteOrder.BIG_ENDIAN);
        byte[] idByte = word.putInt(mdwId).array();
        System.arraycopy(idByte,0,mDataToSend.getBuffer(),2,idByte.length);

        mDataToSend.getBuffer()[6] = Rudp.enRudpPackageType_Data;
    }

    public int getId()
    {
        return mdwId;
    }
    public BufferBase getToSendData()
    {
        return mDataToSend;
    }
    public void run()
    {
        // Every run counts as a resend, so a nonzero count excludes this package from RTT
        // measurement.
        mReSendCount ++;
        Rudp.incPackageSendCount();
        mRudp.getNativeSend().sendData(mDataToSend);
    }
    public int getReSendCount()
    {
        return mReSendCount;
    }
    /**
     * Needs start to have run first, since mTimer is created there.
     */
    public void markAcked()
    {
        mIsAcked = true;
        mTimer.cancel();
    }
    public void start()
    {
        mTimer = new Timer();
        //send immediately
        mRudp.getNativeSend().sendData(mDataToSend);
        Rudp.incPackageCount();
        Rudp.incPackageSendCount();
        mSendTime = System.currentTimeMillis();
        //if no ack receive,will send packet again
        //jitter time added
        int firstTime = mRudp.getRtt() + Rudp.enRudp_AddTimeout;
        mTimer.scheduleAtFixedRate(this,firstTime,firstTime);
    }
    public long getSendTime()
    {
        return mSendTime;
    }
}
