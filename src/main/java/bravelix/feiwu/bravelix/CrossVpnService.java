/*
 * Runs the VPN as a bound VpnService. doStartVPN fetches a key and a UDP proxy address over HTTP
 * with Volley, then a worker thread opens a protected UDP channel, wraps it in a Rudp session,
 * sends the key and loops on a selector, passing received datagrams to Rudp. The first data Rudp
 * delivers is JSON holding the client and gateway IPs. bindVirtualIp builds the tun interface from
 * it and starts a thread that copies tun packets into Rudp, and later received data is written
 * back to the tun. Status, failures and round-trip time go to the UI as local broadcasts carrying
 * a code extra, and cleanUp runs before every new session.
 */
package bravelix.feiwu.bravelix;

import android.app.PendingIntent;
import android.content.Intent;
import android.net.VpnService;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.ParcelFileDescriptor;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.ClosedSelectorException;
import java.nio.channels.DatagramChannel;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Set;

import org.json.JSONObject;

public class CrossVpnService extends VpnService {
    public static final String TAG = "CrossVpnService";
    private String mStrVPNUrl;
    private String mStrRegion;
    private String mStrKey;
    private int mUdpPort;
    private Thread mVpnThread;
    private Thread mInterfaceThread;
    private Rudp mRudp;
    private String mUdpServer;
    /**
     * Empty until the first received data configures the tun; onRcvData uses this to tell
     * configuration from packet data.
     */
    private String mStrVirtualAddress;
    private String mStrGatewayAddress;
    private RequestQueue mQueue;
    private ArrayList<String> mAppFilterList;
    private FileInputStream mInputStream;
    private FileOutputStream mOutputStream;
    private ParcelFileDescriptor mInterface;
    private PendingIntent mConfigureIntent;
    private Selector mSelector;
    private Handler guiHandler;
    /**
     * Updated from Rudp after each completed send and read by sendVpnConnectionRtt.
     */
    private int mRtt = 0;
    /**
     * Zero until the first throttle check stamps it.
     */
    private long mLastSendRttTime;

    public static final String SEND_TOACTIVITY = "Service_To_Activity";
    /**
     * Values of the "code" extra in SEND_TOACTIVITY broadcasts; CONNECT_RTT also carries an "RTT"
     * extra.
     */
    public static final int CONNECT_SUCCESS = 1;
    public static final int CONNECT_FAIL = 2;
    public static final int CONNECT_RTT = 3;

    private final IBinder mBinder = new CrossBinder();
    /**
     * Gives clients bound in the same process direct access to the service and its package-private
     * start and stop methods.
     */
    public class CrossBinder extends Binder {
        CrossVpnService getService() {
            return CrossVpnService.this;
        }
    }

    @Override
    public void onCreate() {
        if (mQueue == null) {
            mQueue = Volley.newRequestQueue(this);
        }
        super.onCreate();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    /**
     * 停止vpn
     */
    void doStopVPN () {
        // Only tears the session down; no disconnect broadcast is sent from here.
        cleanUp();
    }

    /**
     * 开启vpn
     * @param strVPNUrl : 获取vpn地址的url字符串
     * @param region : 机房区域
     * @param appFilterList ： 不需要加入代理的应用列表
     */
    void doStartVPN(String strVPNUrl, String region, ArrayList<String>appFilterList) {
        mStrVPNUrl = strVPNUrl;
        mStrRegion = region;
        mAppFilterList = appFilterList;

        /*
         * 请求url获取vpn连结
         */
        final String strUrl = mStrVPNUrl + "?region=" + mStrRegion + "&type=tun&protocol=udp";
        StringRequest request = new StringRequest(Request.Method.GET, strUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject obj = new JSONObject(response);
                    // A missing field throws JSONException, which is caught below and reported as
                    // a disconnect.
                    mStrKey = obj.getString("key");
                    mUdpServer = obj.getString("ProxyHost");
                    mUdpPort = obj.getInt("ProxyPort");

                    // Stops any previous session before a new worker thread starts, so only one
                    // runLoop runs at a time.
                    cleanUp();

                    // An empty address marks the next received data as the IP configuration.
                    mStrVirtualAddress = "";
                    mVpnThread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            startVPN();
                        }
                    });
                    mVpnThread.start();

                } catch (Exception e) {
                    sendVpnDisconnect();
                    Log.d(TAG, "request url fail:" + strUrl);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                sendVpnDisconnect();
                Log.d(TAG, "Http Invalid Error Response:" + error);
            }
        });
        mQueue.add(request);
    }

    /**
     * vpn服务向主界面ui发送消息
     * @param data : 消息内容
     */
    void sendMessage(Intent data) {
        // The local broadcast reaches only receivers in this app that are registered for this
        // action.
        data.setAction(SEND_TOACTIVITY);
        LocalBroadcastManager.getInstance(this).sendBroadcast(data);
    }

    @Override
    public void onDestroy() {
        cleanUp();
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Asks the system to recreate the service if it is killed; nothing starts here, and a
        // session begins only through doStartVPN.
        return START_STICKY;
    }

    /**
     * 停止vpn服务
     */
    private void cleanUp() {

        if (mVpnThread != null) {
            // The interrupt ends runLoop at its next loop check and makes the tun reader's sleep
            // throw, which ends that thread.
            mVpnThread.interrupt();
            mVpnThread = null;
        }

        if (mInterfaceThread != null) {
            mInterfaceThread.interrupt();
            mInterfaceThread = null;
        }

        if (mRudp != null) {
            mRudp.close();
            mRudp = null;
        }

        if (mInterface != null) {
            try {
                // An IOException on close is ignored, so teardown goes on.
                mInterface.close();
            } catch (IOException e) {
            }
        }
    }

    /**
     * 启动vpn服务，并建立到服务器的vpn连接
     */
    private void startVPN() {
        try {
            DatagramChannel tunnel = DatagramChannel.open();
            // Protecting the socket keeps its traffic off the VPN; without this, tunnel packets
            // would route back into the tun.
            if (!protect(tunnel.socket())) {
                sendVpnDisconnect();
                throw new IllegalStateException("Cannot protect the tunnel");
            }

            // Connecting fixes the peer for read and write, and non-blocking mode is required
            // before a channel can register with a selector.
            tunnel.connect(new InetSocketAddress(mUdpServer, mUdpPort));
            tunnel.configureBlocking(false);

            // Closing an earlier session's selector ends that session's select with
            // ClosedSelectorException.
            if (mSelector != null) {
                mSelector.close();
                mSelector = null;
            }
            Selector selector = Selector.open();
            mSelector = selector;

            RudpNativeSend nativeSend = new RudpNativeSend(tunnel);

            mRtt = 0;
            mRudp = new Rudp(100, nativeSend,
                    new ICloseCallback() {
                        @Override
                        public void onClose() {
                            Log.d(TAG, "rudp closed");
                            sendVpnDisconnect();
                            cleanUp();
                        }
                    },
                    new ISendCallback() {
                        @Override
                        public void onSendFinish(BufferBase buf) {
                            // Null check because cleanUp can clear mRudp while callbacks are still
                            // arriving.
                            if (mRudp != null){
                                mRtt = mRudp.getRtt();
                            }
                        }
                    },
                    new IRcvCallback() {
                        @Override
                        public void onRcvData(BufferBase buf) {

                            // if the local tun is not created yet, use the first received data as ip info
                            if (mStrVirtualAddress.length()==0) {
                                // Decodes the body with the platform default charset, starting
                                // after the 7 reserved bytes.
                                String str = new String(buf.getBuffer(), buf.getWriteOffset(), buf.getBodySize());
                                bindVirtualIp(mRudp, str);
                            } else {
                                try {
                                    // Later data are raw IP packets handed to the tun for delivery
                                    // to local apps.
                                    mOutputStream.write(buf.getBuffer(), buf.getWriteOffset(), buf.getBodySize());
                                } catch (IOException e) {
                                    Log.d(TAG, "write interface data error:" + e);
                                }
                            }
                        }
                    });
            mRudp.start();

            BufferBase sendData = new BufferUdpSend();
            // The key is copied after the reserved offset; a 32-byte key fills bytes 7 to 38 and
            // sets the body size to 32.
            byte[] data = mStrKey.getBytes(Charset.forName("UTF-8"));
            System.arraycopy(data, 0, sendData.getBuffer(), sendData.getWriteOffset(), data.length);
            sendData.setBodySize(data.length);
            mRudp.sendData(sendData);

            // The tunnel is registered only after the key is queued. runLoop then blocks this
            // thread until the tunnel ends or cleanUp interrupts it; the session's tunnel and
            // selector are closed with it.
            tunnel.register(selector, SelectionKey.OP_READ);

            runLoop(mRudp, selector);
            tunnel.close();
            selector.close();

        } catch (IOException e) {
            // Both handled failures report a disconnect before the thread ends.
            sendVpnDisconnect();
            Log.d(TAG, "io exception:" + e.getMessage());
        } catch (IllegalStateException e) {
            sendVpnDisconnect();
            Log.d(TAG, "IllegalStateException:" + e.getMessage());
        }
    }

    /**
     * 建立与服务器的连接后，服务器会返回一个虚拟地址以及网关地址
     * 根据应用返回一个虚拟网络接口
     * @param rudp : 可靠传输
     * @param ipConf : 网络配置
     */
    void bindVirtualIp(Rudp rudp, String ipConf) {
        try {
            // The old reader and tun are torn down first, so at most one thread reads the
            // interface.
            if (mInterfaceThread != null) {
                mInterfaceThread.interrupt();
                mInterfaceThread = null;
            }
            if (mInterface != null) {
                mInterface.close();
                mInterface = null;
            }

            JSONObject obj = new JSONObject(ipConf);
            mStrVirtualAddress = obj.getString("ClientIP");
            mStrGatewayAddress = obj.getString("GatewayIP");
            // SendLimit is optional and is applied to the session only when it is present.
            if (obj.has("SendLimit")) {
                rudp.setSendLimit(obj.getInt("SendLimit"));
            }

            Builder builder = new Builder();
            builder.setMtu(1282);
            builder.addAddress(mStrVirtualAddress, 16);
            // The two /1 routes together cover all of IPv4: 0.x to 127.x and 128.x to 255.x.
            builder.addRoute("0.0.0.0", 1);
            builder.addRoute("128.0.0.0", 1);
            builder.addDnsServer("8.8.8.8");

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // addDisallowedApplication exists from API 21; because the try wraps the whole
                // loop, one failing package stops the rest from being added.
                if (mAppFilterList != null) {
                    try {
                        for (int i = 0; i < mAppFilterList.size(); i++) {
                            builder.addDisallowedApplication(mAppFilterList.get(i));
                        }
                    } catch (Exception e) {
                        Log.d(TAG, "addDisallowedApplication exception:" + e);
                    }
                }
            }
            // If establish returns null, the next line throws, and the catch below closes the
            // Rudp.
            mInterface = builder.setSession(mUdpServer).setConfigureIntent(mConfigureIntent).establish();

            // Both streams share the tun descriptor: reads take outgoing packets from apps, and
            // writes deliver received ones.
            mInputStream = new FileInputStream(mInterface.getFileDescriptor());
            mOutputStream = new FileOutputStream(mInterface.getFileDescriptor());

            mInterfaceThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    while (true) {
                        try {
                            BufferBase sendData = new BufferUdpSend();
                            // Each packet goes into a fresh buffer after the 7-byte offset, so
                            // Rudp can keep the buffer after sendData returns.
                            int len = mInputStream.read(sendData.getBuffer(), sendData.getWriteOffset(), sendData.getWriteSpace());
                            if (len > 0) {
                                sendData.setBodySize(len);
                                // Retries every millisecond while sendData returns 0, holding this
                                // packet until Rudp takes it.
                                while (mRudp.sendData(sendData) == 0){
                                    Thread.sleep(1);
                                }
                            } else {
                                // With nothing read, it waits a millisecond before reading again.
                                Thread.sleep(1);
                            }
                        } catch (IOException e) {
                            // Any failure, including an interrupt during sleep, ends the reader
                            // thread silently.
                            break;
                        } catch (InterruptedException e) {
                            break;
                        } catch (Exception e) {
                            break;
                        }
                    }
                }
            });
            mInterfaceThread.start();

            // Success is reported only once the tun exists. A failure closes the Rudp, whose close
            // callback reports the disconnect and cleans up.
            sendVpnConnectSucc();

        } catch (Exception e) {
            Log.d(TAG, "bind virtual ip exception:" + e);
            rudp.close();
        }
    }

    /**
     * 发送vpn连接断开消息
     */
    void sendVpnDisconnect() {
        Intent intent = new Intent();
        intent.putExtra("code", CONNECT_FAIL);
        sendMessage(intent);
    }

    /**
     * 发送vpn连接建立消息
     */
    void sendVpnConnectSucc() {
        Intent intent = new Intent();
        intent.putExtra("code", CONNECT_SUCCESS);
        sendMessage(intent);
    }

    /**
     * 定期发送当前连接延时
     */
    void sendVpnConnectionRtt() {

        // The first call only stamps the time, so the first broadcast comes at least a second
        // later.
        if (mLastSendRttTime == 0) {
            mLastSendRttTime =  System.currentTimeMillis();
        }

        // Broadcasts at most once per 1000 ms; stamped at 5000, calls up to 5999 return, and a
        // call at 6000 sends and restamps. It is called only before each select, so a broadcast
        // needs traffic to wake the loop.
        if (System.currentTimeMillis() < mLastSendRttTime + 1000) {
            return;
        }
        mLastSendRttTime =  System.currentTimeMillis();

        Intent intent = new Intent();
        intent.putExtra("code", CONNECT_RTT);
        intent.putExtra("RTT", mRtt);
        sendMessage(intent);
    }

    /**
     * vpn服务循环，接收udp数据交给rudp处理
     */
    void runLoop(Rudp rudp, Selector selector) {
        try {
            // An interrupt from cleanUp ends the loop; select returns at once while it is set.
            while (!Thread.currentThread().isInterrupted()) {
                sendVpnConnectionRtt();

                selector.select();
                Set<SelectionKey> keys = selector.selectedKeys();
                Iterator<SelectionKey> iterator = keys.iterator();
                while (iterator.hasNext()) {
                    SelectionKey key = iterator.next();
                    // A selected key is removed by hand; otherwise it would stay in the selected
                    // set and be handled again.
                    iterator.remove();

                    if (key.isValid() && key.isReadable()) {
                        DatagramChannel sock = (DatagramChannel)key.channel();
                        if (sock == null){
                            continue;
                        }

                        BufferBase rcvData = new BufferUdpSend();
                        // This reads from offset 0, so the 7 offset bytes are received along with
                        // the body, up to 1307 bytes in all.
                        int len = sock.read(ByteBuffer.wrap(rcvData.getBuffer(), 0, rcvData.getWriteOffset() + rcvData.getWriteSpace()));

                        // End of stream closes the channel and leaves runLoop, and startVPN then
                        // closes the tunnel and selector.
                        if (len == -1) {
                            sock.close();
                            key.cancel();
                            return;
                        }

                        // A datagram shorter than the 7-byte offset ends the whole loop, not just
                        // this packet; for example, a length of 5.
                        if (len < rcvData.getWriteOffset()){
                            Log.d(TAG, "rcv udp len invalid:" + len);
                            return;
                        }

                        // A 57-byte datagram gives a body of 50 starting at offset 7.
                        rcvData.setBodySize(len-rcvData.getWriteOffset());
                        rudp.inputRcvData(rcvData);
                    }
                }
            }
        }  catch (IOException | ClosedSelectorException e) {
            Log.d(TAG, "io exception:" + e.getMessage());
        }
    }
}
