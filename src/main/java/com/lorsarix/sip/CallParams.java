/*
 * Value object for one registration: name, password, STUN server, URI, options, port and public
 * IP. The public IP is the only mutable field. equals and hashCode cover all seven fields, so two
 * instances match only when every field matches, the public IP included.
 */
package com.lorsarix.sip;

import java.util.Objects;

/**
 * The parameters of one registration; the public IP may be filled in later.
 */
public class CallParams {
    private final String name;
    private final String password;
    private final String stunServer;
    private final String uri;
    private final int options;
    private final int port;
    /**
     * Not final: setPublicIp changes it after construction.
     */
    private String publicIp;

    public CallParams(String name, String password, String stunServer, String uri, int options, int port, String publicIp) {
        this.name = name;
        this.password = password;
        this.stunServer = stunServer;
        this.uri = uri;
        this.options = options;
        this.port = port;
        this.publicIp = publicIp;
    }

    public String getName() {
        return this.name;
    }

    public String getPassword() {
        return this.password;
    }

    public String getStunServer() {
        return this.stunServer;
    }

    public String getUri() {
        return this.uri;
    }

    public int getOptions() {
        return this.options;
    }

    public int getPort() {
        return this.port;
    }

    public String getPublicIp() {
        return this.publicIp;
    }

    /**
     * This changes equals and hashCode, so an instance used as a hash key cannot be found under
     * its old hash after this call.
     */
    public void setPublicIp(String publicIp) {
        this.publicIp = publicIp;
    }

    @Override
    public boolean equals(Object o) {
        // instanceof is false for null, so equals(null) returns false.
        if (!(o instanceof CallParams)) {
            return false;
        }
        CallParams p = (CallParams) o;
        // Objects.equals counts two nulls as equal, so unset strings match each other.
        return Objects.equals(this.name, p.name) && Objects.equals(this.password, p.password)
                && Objects.equals(this.stunServer, p.stunServer) && Objects.equals(this.uri, p.uri)
                && this.options == p.options && this.port == p.port && Objects.equals(this.publicIp, p.publicIp);
    }

    @Override
    public int hashCode() {
        // Hashes the same seven fields that equals compares, so equal objects get equal hashes.
        return Objects.hash(this.name, this.password, this.stunServer, this.uri, this.options, this.port, this.publicIp);
    }
}
