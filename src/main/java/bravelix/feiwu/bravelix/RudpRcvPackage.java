/*
 * Parses one incoming datagram's 7-byte header and, for a data package, replies with an ack
 * carrying the same id straight from the constructor. Rudp reads the result through isValid,
 * getPackageType, getId and getToRcvData.
 */
package bravelix.feiwu.bravelix;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class RudpRcvPackage {

    public Rudp mRudp;

    public BufferBase mRcvData;

    public int mdwId;
    public int mPackageType;

    public boolean mIsValid;


    public RudpRcvPackage(Rudp rudp, BufferBase rcvData)
    {
        mIsValid = false;
        // Fewer than 7 bytes, or a size field that differs from the received length, leaves the
        // package invalid and sends no ack.
        if( rcvData.getDataSize() < 7)
        {
            return ;
        }
        // ByteBuffer.wrap reads big-endian by default, matching the byte order the writers use.
        ByteBuffer word = ByteBuffer.wrap(rcvData.getBuffer(), 0, 2);
        short totalSize = word.getShort();
        if( totalSize != rcvData.getDataSize())
        {
            return ;
        }
        mRudp = rudp;
        mIsValid = true;
        word = ByteBuffer.wrap(rcvData.getBuffer(),2,4);
        mdwId = word.getInt();
        // Byte 6 holds the package type.
        mPackageType = rcvData.getBuffer()[6];
        mRcvData = rcvData;

        // The ack is sent even for a duplicate id, so a sender whose earlier ack was lost stops
        // resending.
        if( mPackageType == Rudp.enRudpPackageType_Data )
        {
            BufferBase buffer = new BufferUdpSend();
            buffer.setBodySize(0);

            ByteBuffer sendBuffer = ByteBuffer.allocate(2);
            sendBuffer.order(ByteOrder.BIG_ENDIAN);
            short totalSZ = 2 + 4 + 1;

            sendBuffer.putShort(totalSZ);
            byte[] totalSizeByte = sendBuffer.array();
            System.arraycopy(totalSizeByte,0,buffer.getBuffer(),0,totalSizeByte.length);

            ByteBuffer idBuffer = ByteBuffer.allocate(4);
            idBuffer.order(ByteOrder.BIG_ENDIAN);
            byte[] idArray = idBuffer.putInt(mdwId).array();
            System.arraycopy(idArray,0,buffer.getBuffer(),2,idArray.length);

            buffer.getBuffer()[6] = Rudp.enRudpPackageType_Ack;

            mRudp.getNativeSend().sendData(buffer);
        }
    }

    public boolean isValid()
    {
        return mIsValid;
    }

    public BufferBase getToRcvData()
    {
        return mRcvData;
    }

    public int getPackageType()
    {
        return mPackageType;
    }
    public int getId()
    {
        return mdwId;
    }
}
