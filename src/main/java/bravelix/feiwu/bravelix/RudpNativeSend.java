/*
 * Adapts a DatagramChannel to INativeSend, writing the first getDataSize bytes of each buffer as
 * one datagram.
 */
package bravelix.feiwu.bravelix;

import android.util.Log;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.DatagramChannel;

public class RudpNativeSend implements INativeSend{

    private DatagramChannel mChannel;

    public static final String TAG = "NATIVESEND";
    public RudpNativeSend(DatagramChannel channel)
    {
        mChannel = channel;
    }
    /**
     * Synchronized so that sends from the caller's thread and from the resend and keep-alive timer
     * threads do not overlap on the channel; short writes and IOExceptions are only logged, not
     * retried.
     */
    synchronized public void sendData(BufferBase sendData)
    {
        ByteBuffer buffer = ByteBuffer.wrap(sendData.getBuffer(),0,sendData.getDataSize());
        try{
            int writeSize = mChannel.write(buffer);
            if( writeSize != sendData.getDataSize() )
            {
                Log.d(TAG,"write error:" + writeSize + "!=" + sendData.getDataSize());
            }
        }
        catch (IOException e)
        {
            Log.d(TAG,"write exception:"+e);
        }
    }
}
