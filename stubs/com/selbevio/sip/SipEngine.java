package com.selbevio.sip;

import static com.selbevio.sip.SipStatus.State.*;

import com.selbevio.stack.common.SipStackException;

import java.io.IOException;
import java.math.BigInteger;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the maker's SIP stack: a user agent speaking SIP over UDP (a subset of RFC 3261)
 * with the registrar, which also carries the calls. Status changes go to the listeners.
 */
public class SipEngine {
    private static SipEngine instance;
    private final Set<StatusListener> listeners = new CopyOnWriteArraySet<StatusListener>();
    private SipProfile profile;
    private DatagramSocket socket;
    private InetSocketAddress registrar;
    private String ip;
    private int cseq;
    private int authSeq; // CSeq of the last REGISTER that carried credentials
    private int requested; // expiry asked for by the last REGISTER
    private int expires; // expiry granted by the registrar
    private boolean extended;
    // the current call
    private SipStatus.State callState;
    private String callId;
    private String to;
    private String target;
    private String branch;
    private int inviteSeq;
    private String invite;

    public static synchronized SipEngine getInstance() {
        if (instance == null) {
            instance = new SipEngine();
        }
        return instance;
    }

    /** Binds the profile's local port unless bound already; requests go to the profile's registrar. */
    public void configure(SipProfile profile, String transport) throws IOException {
        if (this.socket == null || this.socket.getLocalPort() != profile.localPort) {
            if (this.socket != null) {
                this.socket.close();
            }
            final DatagramSocket socket = this.socket = new DatagramSocket(profile.localPort);
            new Thread() {
                @Override
                public void run() {
                    byte[] buf = new byte[8192];
                    while (!socket.isClosed()) {
                        try {
                            DatagramPacket packet = new DatagramPacket(buf, buf.length);
                            socket.receive(packet);
                            handle(new String(buf, 0, packet.getLength(), StandardCharsets.UTF_8));
                        } catch (Exception e) {
                            // a bad message; the loop ends with the socket
                        }
                    }
                }
            }.start();
        }
        this.profile = profile;
        this.registrar = new InetSocketAddress(profile.host, profile.proxyPort);
        // the local address towards the registrar, for Via, Contact and SDP
        try (DatagramSocket probe = new DatagramSocket()) {
            probe.connect(this.registrar);
            this.ip = probe.getLocalAddress().getHostAddress();
        }
    }

    public void addListener(StatusListener listener) {
        this.listeners.add(listener);
    }

    public void removeListener(StatusListener listener) {
        this.listeners.remove(listener);
    }

    /** Sends REGISTER; the outcome comes to the listeners. */
    public void register() throws IOException {
        sendRegister(3600, null);
    }

    /** Sends REGISTER with expiry 0 without waiting for the answer. */
    public void unregister() throws IOException {
        sendRegister(0, null);
    }

    public int getExpires() {
        return this.expires;
    }

    /** A double CRLF keeps the binding open (RFC 5626). */
    public void sendKeepAlive() throws IOException {
        send("\r\n\r\n");
    }

    public void startCall(SipCall call) throws SipStackException {
        this.callId = UUID.randomUUID().toString();
        this.to = "<sip:" + call.number + "@" + call.host + ">";
        this.target = "sip:" + call.number + "@" + call.host + ":" + this.profile.port;
        this.branch = id();
        this.inviteSeq = ++this.cseq;
        this.callState = CALLING;
        try {
            send(request("INVITE", this.target, this.callId, this.to, this.inviteSeq, this.branch, "", sdp()));
        } catch (IOException e) {
            throw new SipStackException(e);
        }
        report(CALLING, null);
    }

    /** BYE when established, CANCEL while ringing out, 603 for an incoming call. */
    public void hangUp() throws IOException {
        SipStatus.State state = this.callState;
        if (state == ESTABLISHED) {
            this.callState = null;
            send(request("BYE", this.target, this.callId, this.to, ++this.cseq, id(), "", ""));
            report(BYE, null);
        } else if (state == INCOMING) {
            this.callState = null;
            reply(this.invite, "603 Decline");
            report(DECLINED, null);
        } else if (state != null) {
            send(request("CANCEL", this.target, this.callId, this.to, this.inviteSeq, this.branch, "", ""));
        }
    }

    /** Extended mode offers all the profile's codecs, standard mode only the first. */
    public void setExtendedMode() {
        this.extended = true;
    }

    public void setStandardMode() {
        this.extended = false;
    }

    private void handle(String msg) throws IOException {
        String[] cseq = header(msg, "CSeq").split(" ");
        if (msg.startsWith("SIP/2.0 ")) {
            int code = Integer.parseInt(msg.substring(8, 11));
            if (cseq[1].equals("REGISTER")) {
                if (code == 401 && Integer.parseInt(cseq[0]) != this.authSeq) {
                    sendRegister(this.requested, header(msg, "WWW-Authenticate"));
                } else if (code >= 300) {
                    report(IDLE, code == 401 || code == 403 ? "unauthorized" : msg.substring(12, msg.indexOf('\r')));
                } else if (code >= 200) {
                    this.expires = Integer.parseInt(header(msg, "Expires"));
                    report(this.requested == 0 ? IDLE : READY, null);
                }
            } else if (cseq[1].equals("INVITE")) {
                if (code == 180) {
                    this.callState = RINGING;
                    report(RINGING, null);
                } else if (code >= 200) {
                    // every final answer is acknowledged, a 2xx in a new transaction to the callee
                    this.to = header(msg, "To");
                    if (code < 300) {
                        this.target = header(msg, "Contact").replaceAll("[<>]", "");
                    }
                    send(request("ACK", this.target, this.callId, this.to, this.inviteSeq, code < 300 ? id() : this.branch, "", ""));
                    this.callState = code < 300 ? ESTABLISHED : null;
                    report(code < 300 ? ESTABLISHED : DECLINED, null);
                }
            }
        } else if (msg.startsWith("INVITE")) {
            this.invite = msg;
            this.callId = header(msg, "Call-ID");
            this.callState = INCOMING;
            reply(msg, "180 Ringing");
            Matcher from = Pattern.compile("\"?([^\"<]*?)\"?\\s*<sip:([^@>]*)").matcher(header(msg, "From"));
            from.find();
            report(INCOMING, from.group(1).isEmpty() ? from.group(2) : from.group(1));
        } else if (msg.startsWith("BYE")) {
            this.callState = null;
            reply(msg, "200 OK");
            report(BYE, null);
        }
    }

    /** With a challenge, the REGISTER carries the MD5 digest answer (RFC 2617). */
    private void sendRegister(int expires, String challenge) throws IOException {
        SipProfile p = this.profile;
        String uri = "sip:" + p.host + ":" + p.port;
        String auth = "";
        if (challenge != null) {
            String realm = param(challenge, "realm");
            String nonce = param(challenge, "nonce");
            auth = "Authorization: Digest username=\"" + p.user + "\", realm=\"" + realm + "\", nonce=\"" + nonce + "\", uri=\""
                    + uri + "\", response=\"" + md5(md5(p.user + ":" + realm + ":" + p.password) + ":" + nonce + ":"
                    + md5("REGISTER:" + uri)) + "\", algorithm=MD5\r\n";
            this.authSeq = this.cseq + 1;
        }
        this.requested = expires;
        send(request("REGISTER", uri, p.callId, "<sip:" + p.user + "@" + p.host + ">", ++this.cseq, id(),
                "Expires: " + expires + "\r\n" + auth, ""));
    }

    private String request(String method, String uri, String callId, String to, int seq, String branch, String extra, String body) {
        SipProfile p = this.profile;
        String address = this.ip + ":" + p.localPort;
        return method + " " + uri + " SIP/2.0\r\nVia: SIP/2.0/UDP " + address + ";branch=z9hG4bK" + branch
                + "\r\nMax-Forwards: 70\r\nFrom: \"" + p.displayName + "\" <sip:" + p.user + "@" + p.host + ">;tag=" + p.tag
                + "\r\nTo: " + to + "\r\nCall-ID: " + callId + "\r\nCSeq: " + seq + " " + method + "\r\nContact: <sip:" + p.user
                + "@" + address + ">\r\n" + extra + (body.isEmpty() ? "" : "Content-Type: application/sdp\r\n")
                + "Content-Length: " + body.length() + "\r\n\r\n" + body;
    }

    /** Answers a request with its Via, From, To (given our tag), Call-ID and CSeq. */
    private void reply(String request, String status) throws IOException {
        StringBuilder reply = new StringBuilder("SIP/2.0 " + status + "\r\n");
        for (String line : request.split("\r\n")) {
            if (line.matches("(Via|From|To|Call-ID|CSeq):.*")) {
                reply.append(line).append(line.startsWith("To:") && !line.contains("tag=") ? ";tag=" + this.profile.tag : "").append("\r\n");
            }
        }
        send(reply + "Content-Length: 0\r\n\r\n");
    }

    private String sdp() {
        String formats = "";
        String maps = "";
        for (SipCodec codec : this.extended ? this.profile.codecs : this.profile.codecs.subList(0, 1)) {
            formats += " " + codec.payloadType;
            maps += "a=rtpmap:" + codec.payloadType + " " + codec.name + "/" + codec.clockRate + "\r\n";
        }
        return "v=0\r\no=- 0 0 IN IP4 " + this.ip + "\r\ns=-\r\nc=IN IP4 " + this.ip + "\r\nt=0 0\r\nm=audio "
                + (this.profile.localPort + 1) + " RTP/AVP" + formats + "\r\n" + maps;
    }

    private void send(String text) throws IOException {
        byte[] data = text.getBytes(StandardCharsets.UTF_8);
        this.socket.send(new DatagramPacket(data, data.length, this.registrar));
    }

    private void report(SipStatus.State state, String info) {
        for (StatusListener listener : this.listeners) {
            listener.onStatusChanged(new SipStatus(state, info));
        }
    }

    private static String id() {
        return Long.toHexString(System.nanoTime());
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
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
