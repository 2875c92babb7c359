/*
 * Checks that XMPPStart's public address lookup uses the STUN server given as host:port: a thread
 * answers one binding request with the sender's own address, so the first XMPPGetPublicIP call
 * yields 127.0.0.1.
 */
package com.lorsarix.xmpp;

import static org.junit.Assert.assertEquals;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.ByteBuffer;

import org.junit.Test;

public class XMPPJNITest {
    @Test
    public void publicIpIsTheAddressTheStunServerMaps() throws Exception {
        DatagramSocket stun = new DatagramSocket(0, InetAddress.getLoopbackAddress());
        new Thread(() -> {
            try {
                // 20 bytes hold a STUN header: type, length, magic cookie and transaction ID.
                DatagramPacket request = new DatagramPacket(new byte[20], 20);
                stun.receive(request);
                // a binding success answer: the sender's address as XOR-MAPPED-ADDRESS
                byte[] answer = ByteBuffer.allocate(32).putShort((short) 0x0101).putShort((short) 12).put(request.getData(), 4, 16)
                        .putInt(0x00200008).putShort((short) 1).putShort((short) (request.getPort() ^ 0x2112))
                        .putInt(ByteBuffer.wrap(request.getAddress().getAddress()).getInt() ^ 0x2112A442).array();
                stun.send(new DatagramPacket(answer, answer.length, request.getSocketAddress()));
            } catch (IOException e) {
            }
        }).start();
        XMPPJNI.XMPPStart("jid", "alice", "127.0.0.1:" + stun.getLocalPort(), "127.0.0.1", 256, 5060);
        assertEquals("127.0.0.1", XMPPJNI.XMPPGetPublicIP());
        // the peer answered once; now none answers
        assertEquals("", XMPPJNI.XMPPGetPublicIP());
        stun.close();
    }
}
