package standin;

import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * IPv4 ICMP echo packets, as the VPN server stand-in answers them and as another app of the phone
 * stand-in sends them into the tun.
 */
public class IcmpEcho
{
	private static final int IP_HEADER = 20;

	/** An echo request from source to destination with the given sequence number. */
	public static byte[] request(String source, String destination, int sequence) throws UnknownHostException
	{
		byte[] packet = new byte[IP_HEADER + 8 + 32];
		packet[0] = 0x45;
		packet[2] = (byte) (packet.length >> 8);
		packet[3] = (byte) packet.length;
		packet[8] = 64;
		packet[9] = 1;
		System.arraycopy(InetAddress.getByName(source).getAddress(), 0, packet, 12, 4);
		System.arraycopy(InetAddress.getByName(destination).getAddress(), 0, packet, 16, 4);
		packet[IP_HEADER] = 8;
		packet[IP_HEADER + 6] = (byte) (sequence >> 8);
		packet[IP_HEADER + 7] = (byte) sequence;
		for (int i = IP_HEADER + 8; i < packet.length; i++)
		{
			packet[i] = (byte) i;
		}
		checksums(packet);
		return packet;
	}

	/** The echo reply to an echo request addressed to the gateway, or null for any other packet. */
	public static byte[] reply(byte[] packet, String gateway)
	{
		if (packet.length < IP_HEADER + 8 || packet[0] != 0x45 || packet[9] != 1 || packet[IP_HEADER] != 8
				|| !address(packet, 16).equals(gateway))
		{
			return null;
		}
		byte[] reply = packet.clone();
		System.arraycopy(packet, 16, reply, 12, 4);
		System.arraycopy(packet, 12, reply, 16, 4);
		reply[8] = 64;
		reply[IP_HEADER] = 0;
		checksums(reply);
		return reply;
	}

	/** "reply from <source>: seq=<n>" for an echo reply, or null for any other packet. */
	public static String describeReply(byte[] packet, int length)
	{
		if (length < IP_HEADER + 8 || packet[9] != 1 || packet[IP_HEADER] != 0)
		{
			return null;
		}
		int sequence = (packet[IP_HEADER + 6] & 0xff) << 8 | (packet[IP_HEADER + 7] & 0xff);
		return "reply from " + address(packet, 12) + ": seq=" + sequence;
	}

	private static String address(byte[] packet, int offset)
	{
		return (packet[offset] & 0xff) + "." + (packet[offset + 1] & 0xff) + "." + (packet[offset + 2] & 0xff) + "." + (packet[offset + 3] & 0xff);
	}

	private static void checksums(byte[] packet)
	{
		checksum(packet, 10, 0, IP_HEADER);
		checksum(packet, IP_HEADER + 2, IP_HEADER, packet.length);
	}

	/** The internet checksum of packet[from, to) written at position at. */
	private static void checksum(byte[] packet, int at, int from, int to)
	{
		packet[at] = 0;
		packet[at + 1] = 0;
		int sum = 0;
		for (int i = from; i < to; i += 2)
		{
			sum += (packet[i] & 0xff) << 8 | (i + 1 < to ? packet[i + 1] & 0xff : 0);
		}
		while (sum >> 16 != 0)
		{
			sum = (sum & 0xffff) + (sum >> 16);
		}
		packet[at] = (byte) (~sum >> 8);
		packet[at + 1] = (byte) ~sum;
	}
}
