/*
 * Static signalling entry points. XMPPStart stores the STUN server that XMPPGetPublicIP uses
 * later, and it sets the call mode. The registration and call callbacks copy their outcome into
 * AppConfig. XMPPGetPublicIP sends one STUN binding request over UDP and reads the IPv4 mapped
 * address from the reply. notifyIncomingCall opens the call screen from the application context.
 */
package com.lorsarix.xmpp;

import android.content.Intent;

import com.lorsarix.AppConfig;
import com.lorsarix.Application;
import com.lorsarix.ui.CallScreenActivity;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.util.Random;

/**
 * The signalling calls, in plain Java: they keep the STUN server and the call mode, and set
 * AppConfig's registration and call state.
 */
public class XMPPJNI {
    private static final int MAGIC_COOKIE = 0x2112A442;
    /**
     * Set by XMPPStart. Until then it is null, so XMPPGetPublicIP fails inside its try and returns
     * "".
     */
    private static String stunServer;

    public static void XMPPStart(String jid, String name, String stun, String uri, int options, int port) {
        stunServer = stun;
        AppConfig.setCallMode(options);
    }

    /**
     * Asks the STUN server ("host:port") for the mapped address with a binding request (RFC 5389).
     * Gives "" with no server or no answer within 500 ms.
     */
    public static String XMPPGetPublicIP() {
        try (DatagramSocket socket = new DatagramSocket()) {
            String[] hostAndPort = stunServer.split(":");
            socket.connect(new InetSocketAddress(hostAndPort[0], Integer.parseInt(hostAndPort[1])));
            socket.setSoTimeout(500);
            // Builds a 20-byte header: the type with a zero length, then the magic cookie, then
            // eight random bytes. The last four bytes stay zero.
            byte[] request = ByteBuffer.allocate(20).putInt(0x00010000).putInt(MAGIC_COOKIE).putLong(new Random().nextLong()).array();
            socket.send(new DatagramPacket(request, request.length));
            DatagramPacket packet = new DatagramPacket(new byte[512], 512);
            socket.receive(packet);
            ByteBuffer answer = ByteBuffer.wrap(packet.getData());
            // Attributes follow the 20-byte header as a type, a length and a value padded to four
            // bytes. A length of 8 steps 12 bytes, and a length of 5 also steps 4 + 8. At least 12
            // bytes must remain, enough for an IPv4 address value.
            for (int at = 20; at + 12 <= packet.getLength(); at += 4 + (answer.getShort(at + 2) + 3 & ~3)) {
                int type = answer.getShort(at);
                // an IPv4 XOR-MAPPED-ADDRESS or MAPPED-ADDRESS
                if ((type == 0x20 || type == 1) && answer.get(at + 5) == 1) {
                    // The byte at at + 5 is the address family, and the address sits at at + 8,
                    // XORed with MAGIC_COOKIE in the XOR form. The port is not read, and the first
                    // matching attribute wins.
                    int ip = answer.getInt(at + 8) ^ (type == 0x20 ? MAGIC_COOKIE : 0);
                    return InetAddress.getByAddress(ByteBuffer.allocate(4).putInt(ip).array()).getHostAddress();
                }
            }
        } catch (Exception e) {
            // no server, no answer
        }
        return "";
    }

    public static void XMPPRegistered(int registered, int reason) {
        // Any value other than 1 counts as not signed in.
        AppConfig.setSignedIn(registered == 1);
    }

    public static void XMPPCallRinging(int call) {
        AppConfig.setCallState(AppConfig.CALL_STATE_RINGING);
    }

    public static void XMPPCallConnected(int call) {
        AppConfig.setCallState(AppConfig.CALL_STATE_CONNECTED);
    }

    public static void XMPPCallDisconnected(int call) {
        AppConfig.setCallState(AppConfig.CALL_STATE_NONE);
    }

    /** Opens CallScreenActivity with the caller's name. */
    public static void notifyIncomingCall(String name, String number, String jid, String xml) {
        Application app = Application.getInstance();
        // FLAG_ACTIVITY_NEW_TASK is needed to start an activity from the application context. The
        // caller's name, not the number, becomes EXTRA_NAME.
        app.startActivity(new Intent(app, CallScreenActivity.class)
                .putExtra(CallScreenActivity.EXTRA_NAME, name)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
}
