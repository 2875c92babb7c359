package com.selbevio.sip;

import java.util.List;
import java.util.UUID;

/**
 * Stand-in for the maker's SIP stack: the account, its registrar and the codecs it offers.
 */
public class SipProfile {
    final String user;
    final String host;
    final String password;
    final int port;
    final int proxyPort;
    final String displayName;
    List<SipCodec> codecs;
    int localPort;
    String callId;
    String tag;

    /** Requests go to host:proxyPort, the registrar's URI is sip:host:port. */
    public SipProfile(String user, String host, String password, int port, int proxyPort, String displayName) {
        this.user = user;
        this.host = host;
        this.password = password;
        this.port = port;
        this.proxyPort = proxyPort;
        this.displayName = displayName;
    }

    public void setCodecs(List<SipCodec> codecs) {
        this.codecs = codecs;
    }

    public void setLocalPort(int localPort) {
        this.localPort = localPort;
    }

    /** Picks the registration's Call-ID and the local tag. */
    public void initialize() {
        this.callId = UUID.randomUUID().toString();
        this.tag = Long.toHexString(System.nanoTime());
    }
}
