/*
 * Checks Rudp through its public calls, sendData, inputRcvData, start and close, and through raw
 * datagrams. The constructor takes a send limit and four callbacks, which here record the bytes
 * sent, count closes, collect the buffers finished by an ack, and decode received bodies as text.
 * On the wire a packet is a 2-byte big-endian total size, a 4-byte id, a 1-byte type and then the
 * body, so a header is 7 bytes.
 */
package bravelix.feiwu.bravelix;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import org.junit.Test;

/**
 * Rudp's rules, through its own calls and raw datagrams.
 */
public class RudpTest
{
	/**
	 * Synchronized because resends reach the send callback while the test thread is waiting;
	 * closes is atomic because a silence close can come from another thread.
	 */
	private final List<byte[]> sent = Collections.synchronizedList(new ArrayList<byte[]>());
	private final List<String> received = new ArrayList<>();
	private final List<BufferBase> finished = new ArrayList<>();
	private final AtomicInteger closes = new AtomicInteger();

	private Rudp rudp(int sendLimit)
	{
		// Copies only the first getDataSize bytes, so later changes to the buffer do not alter
		// what was recorded.
		return new Rudp(sendLimit, data -> sent.add(Arrays.copyOf(data.getBuffer(), data.getDataSize())), closes::incrementAndGet,
				finished::add, data -> received.add(new String(data.getBuffer(), data.getWriteOffset(), data.getBodySize())));
	}

	/** A datagram as it comes off the wire: size, id, type, then the body. */
	private static BufferBase datagram(int id, int type, String body)
	{
		byte[] data = new byte[7 + body.length()];
		// ByteBuffer writes big-endian: id 1 with body "b" gives a size field of 8 followed by 0,
		// 0, 0, 1 and the type.
		ByteBuffer.wrap(data).putShort((short) data.length).putInt(id).put((byte) type).put(body.getBytes());
		BufferBase buffer = new BufferUdpSend(data);
		buffer.setBodySize(body.length());
		return buffer;
	}

	private static BufferBase body(String text)
	{
		BufferBase buffer = new BufferUdpSend();
		// The text goes at getWriteOffset, which leaves room in front of it for the header Rudp
		// writes.
		System.arraycopy(text.getBytes(), 0, buffer.getBuffer(), buffer.getWriteOffset(), text.length());
		buffer.setBodySize(text.length());
		return buffer;
	}

	private static boolean within(long millis, BooleanSupplier condition) throws InterruptedException
	{
		long end = System.currentTimeMillis() + millis;
		while (!condition.getAsBoolean() && System.currentTimeMillis() < end)
		{
			Thread.sleep(10);
		}
		return condition.getAsBoolean();
	}

	@Test
	public void dataIsAckedAndHandedOnInOrderOnce()
	{
		Rudp rudp = rudp(10);
		// Ids 1 and 2 arrive before id 0, so they are held back; once 0 arrives, all three are
		// handed on in order.
		rudp.inputRcvData(datagram(1, Rudp.enRudpPackageType_Data, "b"));
		rudp.inputRcvData(datagram(2, Rudp.enRudpPackageType_Data, "c"));
		assertEquals(Collections.emptyList(), received);
		rudp.inputRcvData(datagram(0, Rudp.enRudpPackageType_Data, "a"));
		assertEquals(Arrays.asList("a", "b", "c"), received);

		// A repeated id is acked again but not handed on again: four datagrams in give four acks,
		// the first being the 7-byte ack for id 1.
		rudp.inputRcvData(datagram(1, Rudp.enRudpPackageType_Data, "b"));
		assertEquals(Arrays.asList("a", "b", "c"), received);
		assertEquals(4, sent.size());
		assertArrayEquals(new byte[] {0, 7, 0, 0, 0, 1, Rudp.enRudpPackageType_Ack}, sent.get(0));
	}

	@Test
	public void ackFinishesItsPacketAndUpdatesTheRttUnlessResent() throws Exception
	{
		Rudp rudp = rudp(10);
		BufferBase first = body("x");
		assertEquals(1, rudp.sendData(first));
		// The first packet gets id 0, and its size field is 7 + 1 = 8.
		assertArrayEquals(new byte[] {0, 8, 0, 0, 0, 0, Rudp.enRudpPackageType_Data, 'x'}, sent.get(0));
		rudp.inputRcvData(datagram(0, Rudp.enRudpPackageType_Ack, ""));
		assertEquals(Collections.singletonList(first), finished);
		int rtt = rudp.getRtt();
		// The RTT comes from the time between the send and its ack, so it must be small here.
		assertTrue(rtt < 800);

		rudp.sendData(body("y"));
		// Without an ack the packet is sent again within 2000 ms; the ack that follows finishes it
		// but leaves the RTT as it was, because that packet had been resent.
		assertTrue(within(2000, () -> sent.size() > 2));
		rudp.inputRcvData(datagram(1, Rudp.enRudpPackageType_Ack, ""));
		assertEquals(2, finished.size());
		assertEquals(rtt, rudp.getRtt());
		int count = sent.size();
		// Three RTTs plus 50 ms with no further sends shows that a finished packet is no longer
		// resent.
		Thread.sleep(3 * rtt + 50);
		assertEquals(count, sent.size());
	}

	@Test
	public void closePacketAckBeyondTheSentAndSilenceClose() throws Exception
	{
		Rudp closed = rudp(10);
		closed.start();
		closed.inputRcvData(datagram(0, Rudp.enRudpPackageType_Close, ""));
		// A second Close packet must not run the close callback again.
		closed.inputRcvData(datagram(0, Rudp.enRudpPackageType_Close, ""));
		assertEquals(1, closes.get());

		Rudp acked = rudp(10);
		acked.start();
		acked.sendData(body("x"));
		// With only id 0 sent, an ack for 1 keeps the Rudp open, while an ack for 2 is beyond what
		// was sent and closes it.
		acked.inputRcvData(datagram(1, Rudp.enRudpPackageType_Ack, ""));
		assertEquals(1, closes.get());
		acked.inputRcvData(datagram(2, Rudp.enRudpPackageType_Ack, ""));
		assertEquals(2, closes.get());

		Rudp silent = rudp(10);
		silent.start();
		// A started Rudp that hears nothing stays open for 2500 ms and closes within the next 2500
		// ms.
		Thread.sleep(2500);
		assertEquals(2, closes.get());
		assertTrue(within(2500, () -> closes.get() == 3));
	}

	@Test
	public void fullSendListOrAClosedRudpRefusesMoreData()
	{
		Rudp rudp = rudp(2);
		rudp.start();
		assertEquals(1, rudp.sendData(body("a")));
		assertEquals(1, rudp.sendData(body("b")));
		// With a limit of 2 and no acks, the third send is refused with 0.
		assertEquals(0, rudp.sendData(body("c")));
		rudp.close();
		sent.clear();
		// After close, sends are refused and nothing reaches the send callback.
		assertEquals(0, rudp.sendData(body("d")));
		assertEquals(Collections.emptyList(), sent);
	}

	@Test
	public void aCloseWaitsForASendUnderWaySoNoPacketIsLeftResending() throws Exception
	{
		CountDownLatch inSend = new CountDownLatch(1);
		CountDownLatch release = new CountDownLatch(1);
		Rudp rudp = new Rudp(10, data -> {
			inSend.countDown();
			// The send callback blocks until it is released, so close is called while a send is
			// still under way.
			try
			{
				release.await();
			}
			catch (InterruptedException e)
			{
			}
			sent.add(data.getBuffer());
		}, closes::incrementAndGet, finished::add, data -> { });
		rudp.start();
		Thread sender = new Thread(() -> rudp.sendData(body("x")));
		sender.start();
		inSend.await();
		Thread closer = new Thread(rudp::close);
		closer.start();
		// The 200 ms join gives close time to run while the send is held; once both threads have
		// finished, 1200 ms without a new send shows that no packet was left resending.
		closer.join(200);
		release.countDown();
		sender.join();
		closer.join();
		int count = sent.size();
		Thread.sleep(1200);
		assertEquals(count, sent.size());
	}

	@Test
	public void malformedDatagramsAreIgnored()
	{
		Rudp rudp = rudp(10);
		BufferBase wrongSize = datagram(0, Rudp.enRudpPackageType_Data, "abc");
		// Byte 1 is the low byte of the size field, so the value 99 no longer matches the 10-byte
		// datagram.
		wrongSize.getBuffer()[1] = 99;
		rudp.inputRcvData(wrongSize);
		BufferBase shortOne = new BufferBase();
		// Five bytes cannot hold the 7-byte header.
		shortOne.mData = new byte[] {0, 5, 0, 0, 0};
		shortOne.setBodySize(5);
		rudp.inputRcvData(shortOne);
		// Neither malformed datagram may be handed on or acked.
		assertEquals(Collections.emptyList(), received);
		assertEquals(Collections.emptyList(), sent);
	}
}
