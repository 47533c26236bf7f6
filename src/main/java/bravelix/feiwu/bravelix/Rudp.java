/*
 * Provides reliable, ordered delivery over an unreliable datagram sender. sendData stamps each
 * payload with a 7-byte header (2-byte big-endian total size, 4-byte big-endian id, 1-byte type)
 * through RudpSendPackage, which sends the package and resends it on its own timer until
 * inputRcvData sees an ack with the same id. inputRcvData also buffers incoming data packages by
 * id and hands them to the receive callback strictly in id order. The instance is itself a
 * TimerTask: once start has run, it sends a keep-alive ack every second and closes after 3 seconds
 * without input. The package lists and ids are guarded by mLock.
 */
package bravelix.feiwu.bravelix;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.locks.ReentrantLock;

public class Rudp extends TimerTask{

    public static final int enRudpPackageType_Data = 0x00;
    public static final int enRudpPackageType_Ack = 0x01;
    public static final int enRudpPackageType_Close = 0x02;

    /**
     * Added to the RTT to get each package's resend period in milliseconds, e.g. 800 + 10 = 810
     * with the initial RTT.
     */
    public static final int enRudp_AddTimeout = 10;
    public static final int enRudp_EthPacketSize = 18;
    public static final int enRudp_MaxPacketSize = 1300;

    //send and rcv package list
    private HashMap<Integer,RudpSendPackage> mSendList;
    /**
     * Out-of-order data packages keyed by id, held until every lower id down to mToRcvId has been
     * delivered.
     */
    private HashMap<Integer,RudpRcvPackage> mRcvList;

    //keep-alive timer, closes rudp when inactive
    private Timer mTimer;

    //rtt and send limit
    private int mRtt;
    /**
     * Upper bound on unacked packages in mSendList; sendData refuses new data once it is reached.
     */
    private int mSendLimit;

    //did closed
    private boolean mIsClosed;
    /**
     * Updated on every input while open; run closes the connection once it lags the clock by more
     * than 3000 ms.
     */
    private long mLastActiveTime;

    private INativeSend mNativeSend;
    private ISendCallback mSendCallback;
    private IRcvCallback mRcvCallback;
    private ICloseCallback mCloseCallback;

    //send queue id
    private int mNextToSendId;
    /**
     * Next data id expected in order; the keep-alive ack reports mToRcvId - 1, the last id
     * delivered.
     */
    private int mToRcvId;

    //lock when send data and rcv data
    private ReentrantLock mLock;

    //package counters
    private static int s_packageCount = 0;
    /**
     * Shared by all instances: the first counts packages started, the second counts transmissions
     * including resends.
     */
    private static int s_packageSendCount = 0;

    public static final String TAG = "CrossRudp";


    /**
     * Returns the value unchanged on a big-endian host and byte-reversed otherwise; ntohl, htons
     * and ntohs apply the same rule.
     */
    public static int htonl(int hostVlu)
    {
        if( ByteOrder.nativeOrder().equals(ByteOrder.BIG_ENDIAN))
        {
            return hostVlu;
        }
        return Integer.reverseBytes(hostVlu);
    }

    public static int ntohl(int netVlu)
    {
        if( ByteOrder.nativeOrder().equals(ByteOrder.BIG_ENDIAN))
        {
            return netVlu;
        }
        return Integer.reverseBytes(netVlu);
    }

    public static int htons(short vlu)
    {
        if( ByteOrder.nativeOrder().equals(ByteOrder.BIG_ENDIAN))
        {
            return vlu;
        }
        return Short.reverseBytes(vlu);
    }

    public static int ntohs(short vlu)
    {
        if( ByteOrder.nativeOrder().equals(ByteOrder.BIG_ENDIAN))
        {
            return vlu;
        }
        return Short.reverseBytes(vlu);
    }

    public static void incPackageCount()
    {
        s_packageCount++;
    }

    public static void incPackageSendCount()
    {
        s_packageSendCount++;
    }
    public INativeSend getNativeSend()
    {
        return mNativeSend;
    }

    public int getRtt(){
        return mRtt;
    }

    public void setSendLimit(int limit)
    {
        mSendLimit = limit;
    }

    /**
     * RTT starts at 800 ms until updateRtt measures an ack; both ids start at 0.
     */
    public Rudp(int sendLimit, INativeSend nativeSend, ICloseCallback closeCallback, ISendCallback sendCallback, IRcvCallback rcvCallback)
    {
        mSendList  = new HashMap<>();
        mRcvList = new HashMap<>();
        mLock = new ReentrantLock();

        mSendLimit = sendLimit;
        mIsClosed = false;
        mRtt = 800;
        mNativeSend = nativeSend;
        mCloseCallback = closeCallback;
        mSendCallback = sendCallback;
        mRcvCallback = rcvCallback;
    }

    /**
     * Must run before close, which cancels the timer created here; the first keep-alive fires
     * after one second.
     */
    public void start()
    {
        mTimer  = new Timer();
        mLastActiveTime = System.currentTimeMillis();
        int secondTime = 1000;
        mTimer.scheduleAtFixedRate(this, secondTime, secondTime);
    }

    //the timer and other threads close too, so the send list is emptied under the lock
    public void close()
    {
        // The lock is reentrant, so inputRcvData can call close while already holding it.
        mLock.lock();
        try{
            // The flag makes a second close a no-op, so the close callback runs once.
            if( ! mIsClosed)
            {
                mIsClosed = true;
                mTimer.cancel();

                if( mCloseCallback != null)
                {
                    mCloseCallback.onClose();
                }
                Iterator<Map.Entry<Integer,RudpSendPackage>> it = mSendList.entrySet().iterator();
                while(it.hasNext())
                {
                    Map.Entry<Integer,RudpSendPackage> entry = it.next();
                    // markAcked cancels each package's resend timer before its entry is dropped.
                    entry.getValue().markAcked();
                    it.remove();
                }
            }
        }
        finally{
            mLock.unlock();
        }
    }
    /**
     * Fills the first 7 bytes of sendData with a header whose size field is 7, id 0 and type
     * Close; sendData must hold at least 7 bytes.
     */
    public void makeRstPacket(byte[] sendData)
    {
        ByteBuffer sendBuffer = ByteBuffer.allocate(2);
        sendBuffer.order(ByteOrder.BIG_ENDIAN);
        short totalSize = 2 + 4 + 1;
        sendBuffer.putShort(totalSize);
        byte[] totalSizeByte = sendBuffer.array();
        System.arraycopy(totalSizeByte,0,sendData,0,totalSizeByte.length);

        sendData[2] = 0;
        sendData[3] = 0;
        sendData[4] = 0;
        sendData[5] = 0;

        sendData[6] = enRudpPackageType_Close;
    }
    /**
     * Runs on the timer thread once per second.
     */
    public void run()
    {
        if( mIsClosed )
        {
            return;
        }
        if( mNativeSend == null)
        {
            return;
        }

        long currentTime = System.currentTimeMillis();
        // E.g. with the last input at 10000 and now at 13001 the connection closes; at 13000 it
        // does not.
        if( currentTime > (mLastActiveTime + 3000))
        {
            close();
            return;
        }

        BufferBase sendData = new BufferUdpSend();
        sendData.setBodySize(0);
        makeRstPacket(sendData.getBuffer());

        ByteBuffer sendBuffer = ByteBuffer.allocate(4);
        sendBuffer.order(ByteOrder.BIG_ENDIAN);
        // Acks mToRcvId - 1, the last in-order id delivered, which is -1 before any data arrives.
        byte[] tmpByte = sendBuffer.putInt(mToRcvId - 1).array();
        System.arraycopy(tmpByte,0,sendData.getBuffer(),2,tmpByte.length);

        // Overwrites the Close type set by makeRstPacket, so the packet is a bare ack with total
        // size 7.
        sendData.getBuffer()[6] = enRudpPackageType_Ack;
        mNativeSend.sendData(sendData);
    }
    //do not change bodySize of toSendData
    //wraps toSendData in a new RudpSendPackage, sends it and adds it to the send list
    //returns 0 when the list is full or rudp is closed, as no ack would complete it then
    public int sendData(final BufferBase toSendData)
    {
        mLock.lock();
        try{
            // E.g. with a limit of 4 and 4 unacked packages, the call returns 0 and the data is
            // not sent.
            if( mIsClosed || mSendList.size() >= mSendLimit)
            {
                return 0;
            }
            final int actualDataSize = toSendData.getBodySize();
            // The package constructor writes the header into toSendData's own buffer, and start
            // sends it at once.
            RudpSendPackage sendPackage = new RudpSendPackage(this,mNextToSendId++,toSendData);
            sendPackage.start();
            mSendList.put(sendPackage.getId(),sendPackage);
            return actualDataSize;
        }
        finally{
            mLock.unlock();
        }
    }

    public void inputRcvData(BufferBase rcvData)
    {
        mLock.lock();
        try{
            if( mIsClosed)
            {
                return;
            }

            // Any input refreshes activity, even input that fails validation below.
            mLastActiveTime = System.currentTimeMillis();
            RudpRcvPackage rcvPackage = new RudpRcvPackage(this,rcvData);
            if( ! rcvPackage.isValid())
            {
                return;
            }

            if( rcvPackage.getPackageType() == enRudpPackageType_Ack)
            {
                final int id = rcvPackage.getId();
                if( mSendList.containsKey(id))
                {
                    // Must run before the entry is removed, since updateRtt reads the send time
                    // and resend count from mSendList.
                    updateRtt(id);
                    mSendList.get(id).markAcked();
                    BufferBase buffer = mSendList.get(id).getToSendData();
                    mSendList.remove(id);
                    mSendCallback.onSendFinish(buffer);
                }
                // An ack for an id beyond the next one to be issued ends the connection.
                if( mNextToSendId < id )
                {
                    close();
                }
            }
            else if( rcvPackage.getPackageType() == enRudpPackageType_Data)
            {
                // Duplicates of already delivered ids are dropped here; RudpRcvPackage has already
                // acked them, so the sender still stops resending.
                if( rcvPackage.getId() < mToRcvId)
                {
                    return ;
                }
                mRcvList.put(rcvPackage.getId(),rcvPackage);
                // E.g. mToRcvId 5 with 7 buffered: an arriving 5 is delivered and the loop stops
                // at the gap; a later 6 delivers 6 and 7 and leaves mToRcvId at 8.
                while( mRcvList.containsKey(mToRcvId))
                {
                    RudpRcvPackage rcvPkg = mRcvList.get(mToRcvId);
                    mRcvCallback.onRcvData(rcvPkg.getToRcvData());
                    mRcvList.remove(mToRcvId);
                    mToRcvId++;
                }
            }
            else if( rcvPackage.getPackageType() == enRudpPackageType_Close)
            {
                close();
            }
        }
        finally{
            mLock.unlock();
        }
    }
    /**
     * Called from inputRcvData under mLock. Only packages never resent are measured, since an ack
     * to a resent one could answer either send. E.g. an ack 100 ms after sending, with mRtt 800,
     * gives 100*0.8 + 800*0.2 = 240.
     */
    public void updateRtt(int packageId)
    {
        if( ! mSendList.containsKey(packageId))
        {
            return ;
        }
        if( mSendList.get(packageId).getReSendCount() == 0)
        {
            long nowTime = System.currentTimeMillis();
            double rtt = (nowTime - mSendList.get(packageId).getSendTime()) * 0.8 + mRtt * 0.2;
            mRtt = (int)rtt;
        }
    }
}
