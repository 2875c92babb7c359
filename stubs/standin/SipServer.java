package standin;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.math.BigInteger;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the SIP service: registrar and callee of one account on loopback UDP (a subset of
 * RFC 3261). REGISTER is challenged with an MD5 digest; an INVITE rings for a second, then is
 * answered. call(name) rings the registered contact, bye() ends the last answered call.
 * Run: java -cp target/classes standin.SipServer PORT USER PASSWORD, then type "call NAME" or "bye".
 */
public class SipServer extends Thread {
    private static final String SDP = "v=0\r\no=- 0 0 IN IP4 127.0.0.1\r\ns=-\r\nc=IN IP4 127.0.0.1\r\nt=0 0\r\n"
            + "m=audio 4000 RTP/AVP 0\r\na=rtpmap:0 PCMU/8000\r\n";
    private final DatagramSocket socket;
    private final String user;
    private final String password;
    private final String host;
    private final String nonce = Long.toHexString(System.nanoTime());
    private final Timer timer = new Timer(true);
    /** The registered contact, null when none. */
    public volatile InetSocketAddress contact;
    private String target;
    private String ringing;
    private String answered;
    private SocketAddress caller;

    public SipServer(int port, String user, String password) throws IOException {
        this.socket = new DatagramSocket(port, InetAddress.getLoopbackAddress());
        this.user = user;
        this.password = password;
        this.host = "127.0.0.1:" + this.socket.getLocalPort();
        setDaemon(true);
    }

    public int getPort() {
        return this.socket.getLocalPort();
    }

    public void close() {
        this.socket.close();
        this.timer.cancel();
    }

    @Override
    public void run() {
        byte[] buf = new byte[8192];
        while (!this.socket.isClosed()) {
            try {
                DatagramPacket packet = new DatagramPacket(buf, buf.length);
                this.socket.receive(packet);
                String msg = new String(buf, 0, packet.getLength(), StandardCharsets.UTF_8);
                // a double CRLF is a keep-alive
                if (!msg.trim().isEmpty()) {
                    System.out.println(msg.substring(0, msg.indexOf('\r')));
                    handle(msg, packet.getSocketAddress());
                }
            } catch (Exception e) {
            }
        }
    }

    private synchronized void handle(String msg, SocketAddress from) {
        if (msg.startsWith("SIP/2.0")) {
            // a final answer to our INVITE is acknowledged
            if (header(msg, "CSeq").endsWith("INVITE") && msg.charAt(8) > '1') {
                send("ACK " + this.target + " SIP/2.0\r\n" + copy(msg, "Via|From|To|Call-ID") + "CSeq: 1 ACK\r\nContent-Length: 0\r\n\r\n", from);
            }
        } else if (msg.startsWith("REGISTER")) {
            String auth = header(msg, "Authorization");
            if (auth == null) {
                reply(msg, "401 Unauthorized", "WWW-Authenticate: Digest realm=\"standin\", nonce=\"" + this.nonce + "\", algorithm=MD5\r\n", "", from);
            } else if (!md5(md5(this.user + ":standin:" + this.password) + ":" + this.nonce + ":" + md5("REGISTER:" + param(auth, "uri")))
                    .equals(param(auth, "response"))) {
                reply(msg, "403 Forbidden", "", "", from);
            } else {
                boolean remove = "0".equals(header(msg, "Expires"));
                this.contact = remove ? null : (InetSocketAddress) from;
                reply(msg, "200 OK", "Expires: " + (remove ? 0 : 300) + "\r\n", "", from);
            }
        } else if (msg.startsWith("INVITE")) {
            reply(msg, "100 Trying", "", "", from);
            reply(msg, "180 Ringing", "", "", from);
            final String invite = this.ringing = msg;
            final SocketAddress caller = from;
            this.timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    answer(invite, caller);
                }
            }, 1000);
        } else if (msg.startsWith("CANCEL")) {
            reply(msg, "200 OK", "", "", from);
            if (this.ringing != null) {
                reply(this.ringing, "487 Request Terminated", "", "", from);
                this.ringing = null;
            }
        } else if (!msg.startsWith("ACK")) {
            reply(msg, "200 OK", "", "", from);
        }
    }

    private synchronized void answer(String invite, SocketAddress caller) {
        if (invite == this.ringing) {
            this.ringing = null;
            this.answered = invite;
            this.caller = caller;
            reply(invite, "200 OK", "Contact: <sip:" + this.host + ">\r\n", SDP, caller);
        }
    }

    /** Sends an INVITE from NAME to the registered contact. */
    public synchronized void call(String name) {
        String id = Long.toHexString(System.nanoTime());
        this.target = "sip:" + this.user + "@" + this.contact.getHostString() + ":" + this.contact.getPort();
        send("INVITE " + this.target + " SIP/2.0\r\nVia: SIP/2.0/UDP " + this.host + ";branch=z9hG4bK" + id
                + "\r\nMax-Forwards: 70\r\nFrom: \"" + name + "\" <sip:caller@" + this.host + ">;tag=" + id + "\r\nTo: <sip:"
                + this.user + "@" + this.host + ">\r\nCall-ID: " + id + "\r\nCSeq: 1 INVITE\r\nContact: <sip:caller@" + this.host
                + ">\r\nContent-Type: application/sdp\r\nContent-Length: " + SDP.length() + "\r\n\r\n" + SDP, this.contact);
    }

    /** Ends the last answered call with a BYE. */
    public synchronized void bye() {
        String a = this.answered;
        send("BYE " + header(a, "Contact").replaceAll("[<>]", "") + " SIP/2.0\r\nVia: SIP/2.0/UDP " + this.host + ";branch=z9hG4bK"
                + Long.toHexString(System.nanoTime()) + "\r\nMax-Forwards: 70\r\nFrom: " + header(a, "To") + ";tag=" + this.nonce
                + "\r\nTo: " + header(a, "From") + "\r\nCall-ID: " + header(a, "Call-ID") + "\r\nCSeq: 1 BYE\r\nContent-Length: 0\r\n\r\n", this.caller);
    }

    private void reply(String msg, String status, String extra, String body, SocketAddress to) {
        send("SIP/2.0 " + status + "\r\n" + copy(msg, "Via|From|To|Call-ID|CSeq") + extra + (body.isEmpty() ? "" : "Content-Type: application/sdp\r\n")
                + "Content-Length: " + body.length() + "\r\n\r\n" + body, to);
    }

    /** The named header lines of a message, To given our tag. */
    private String copy(String msg, String names) {
        StringBuilder lines = new StringBuilder();
        for (String line : msg.split("\r\n")) {
            if (line.matches("(" + names + "):.*")) {
                lines.append(line).append(line.startsWith("To:") && !line.contains("tag=") ? ";tag=" + this.nonce : "").append("\r\n");
            }
        }
        return lines.toString();
    }

    private void send(String text, SocketAddress to) {
        byte[] data = text.getBytes(StandardCharsets.UTF_8);
        try {
            this.socket.send(new DatagramPacket(data, data.length, to));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static String header(String msg, String name) {
        Matcher m = Pattern.compile("(?mi)^" + name + ":\\s*(.*?)\\s*$").matcher(msg);
        return m.find() ? m.group(1) : null;
    }

    private static String param(String value, String name) {
        Matcher m = Pattern.compile(name + "=\"?([^\",]*)").matcher(value);
        return m.find() ? m.group(1) : null;
    }

    private static String md5(String text) {
        try {
            return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static void main(String[] args) throws Exception {
        SipServer server = new SipServer(Integer.parseInt(args[0]), args[1], args[2]);
        server.start();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null; ) {
            try {
                if (line.startsWith("call ")) {
                    server.call(line.substring(5));
                } else if (line.equals("bye")) {
                    server.bye();
                }
            } catch (RuntimeException e) {
                System.out.println("no call: " + e);
            }
        }
        server.join();
    }
}
