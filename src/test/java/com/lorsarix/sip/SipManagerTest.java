/*
 * Drives SipManager's registration against the SIP server that signs in alice and against plain
 * UDP peers that play the registrar by reading packets and, when asked, granting 3 s.
 * Registrations block until a peer answers, a result arrives or the timeout task fires, so tests
 * start them on their own threads. The manager is one shared singleton for every test, and
 * analytics hits are read back from the log tag the tracker writes to.
 */
package com.lorsarix.sip;

import static org.junit.Assert.*;

import android.preference.PreferenceManager;

import com.lorsarix.AppConfig;
import com.lorsarix.service.LorsaRixService;
import com.lorsarix.utilities.ExitManager;
import com.lorsarix.xmpp.XMPPJNI;
import com.selbevio.sip.SipEngine;
import com.selbevio.sip.SipProfile;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLog;

import standin.SipServer;

@RunWith(RobolectricTestRunner.class)
public class SipManagerTest {
    private final SipManager manager = SipManager.getInstance();
    /**
     * Running it by hand ends a pending registration without the 20 s wait seen in
     * silentRegistrarTimesOut.
     */
    private final RegistrationTimeoutTask timeout = new RegistrationTimeoutTask(manager);
    private SipServer server;

    @Before
    public void setUp() throws IOException {
        // Port 0 lets the system pick a free port, read back with getPort.
        server = new SipServer(0, "alice", "secret");
        server.start();
    }

    @After
    public void tearDown() {
        server.close();
    }

    @Test
    public void serviceRegistersTheSavedAccount() throws Exception {
        ServiceController<LorsaRixService> service = startService();
        assertTrue(AppConfig.isConnected());
        // the stand-in accepts only a right digest answer to its challenge
        assertNotNull(server.contact);
        assertNotNull(manager.keepAliveTask);
        assertEquals(300, manager.keepAliveInterval);
        assertTrue(analytics().contains("action=Ready"));
        service.destroy();
    }

    @Test
    public void refusedPasswordIsNotSignedIn() throws Exception {
        Robolectric.buildService(LorsaRixService.class).create();
        // The server refuses the wrong password, yet register must still return; it runs on its
        // own thread so the test can watch analytics meanwhile and then check that it ended within
        // 2 s.
        Thread start = new Thread(() -> manager.register("alice", "wrong", "", "127.0.0.1", 256, server.getPort()));
        start.start();
        await(() -> analytics().contains("label=1"));
        assertFalse(AppConfig.isSignedIn());
        assertNull(server.contact);
        start.join(2000);
        assertFalse(start.isAlive());
    }

    @Test(timeout = 30000)
    public void silentRegistrarTimesOut() throws Exception {
        DatagramSocket peer = peer();
        XMPPJNI.XMPPRegistered(1, 0);
        long begin = System.currentTimeMillis();
        register(peer);
        // The peer never answers, so register returns only on its own timeout: at least 20 s must
        // pass, and the 30 s test timeout bounds it.
        assertTrue(System.currentTimeMillis() - begin >= 20000);
        assertTrue(receive(peer, false).startsWith("REGISTER"));
        assertFalse(AppConfig.isSignedIn());
    }

    @Test
    public void actionsArrivingDuringAStartAreQueued() throws Exception {
        DatagramSocket a = peer();
        DatagramSocket b = peer();
        // a start queued during another runs once after it; a repeat is ignored
        Thread start = start(a);
        assertTrue(receive(a, false).startsWith("REGISTER"));
        // a holds the running start, so both register(b) calls return at once; timeout.run ends
        // a's attempt and the one queued b start then runs on a's thread, which is why start.join
        // waits for it.
        register(b);
        register(b);
        timeout.run();
        assertTrue(receive(b, false).startsWith("REGISTER"));
        SipManager.registrationResults.add(1);
        start.join();
        manager.unregister();
        assertTrue(receive(b, false).contains("Expires: 0"));
        // the running parameters cancel the queued start
        start = start(a);
        assertTrue(receive(a, false).startsWith("REGISTER"));
        register(b);
        // register(a) repeats the parameters already in progress, so the queued b start is dropped
        // and b hears nothing within the one-second wait.
        register(a);
        timeout.run();
        start.join();
        assertNull(receive(b, false));
        // a stop queued during a start unregisters after it
        start = start(a);
        assertTrue(receive(a, false).startsWith("REGISTER"));
        // Called while a's start still waits, so the stop waits too and sends Expires: 0 to a once
        // the result is added.
        manager.unregister();
        SipManager.registrationResults.add(1);
        start.join();
        assertTrue(receive(a, false).contains("Expires: 0"));
        // restart registers again with the last parameters
        start = new Thread(manager::restart);
        start.start();
        assertTrue(receive(a, false).contains("Expires: 3600"));
        timeout.run();
        start.join();
    }

    @Test
    public void callModePicksTheOfferedCodecs() throws Exception {
        DatagramSocket peer = peer();
        Thread start = start(peer);
        receive(peer, true);
        start.join();
        // 256 takes the last other mode
        long[] modes = {0x401, 0x200, 256, 1, 256};
        boolean[] extended = {true, false, false, true, true};
        for (int i = 0; i < modes.length; i++) {
            AppConfig.setCallMode(modes[i]);
            SipManager.applyCallMode();
            manager.placeCall("5551234");
            assertEquals(extended[i], receive(peer, false).contains("RTP/AVP 0 101\r\n"));
        }
        manager.unregister();
    }

    @Test
    public void stoppingTheServiceUnregisters() throws Exception {
        ServiceController<LorsaRixService> service = startService();
        ExitManager.getInstance().exit(RuntimeEnvironment.getApplication());
        assertEquals(LorsaRixService.class.getName(),
                Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent().getClassName());
        service.destroy();
        assertFalse(AppConfig.isSignedIn());
        // a stop arriving before register() returns runs when it does
        await(() -> manager.keepAliveTask == null && server.contact == null);
    }

    @Test
    public void keepAliveLimitsPingsAndRefreshesTheRegistration() throws Exception {
        DatagramSocket peer = peer();
        Thread start = start(peer);
        receive(peer, true);
        start.join();
        manager.keepAlive();
        assertEquals("\r\n\r\n", receive(peer, false));
        assertTrue(receive(peer, false).startsWith("REGISTER"));
        // no ping within 50 s, no refresh before a third of the expiry (1 s) has passed
        manager.keepAlive();
        assertNull(receive(peer, false));
        AppConfig.setCallMode(0x401);
        manager.keepAlive();
        assertNull(receive(peer, false));
        // Back at mode 256 the next keepAlive sends a REGISTER again, while mode 0x401 sent
        // nothing.
        AppConfig.setCallMode(256);
        manager.keepAlive();
        assertTrue(receive(peer, false).startsWith("REGISTER"));
        // a failing socket restarts the session
        SipProfile taken = new SipProfile("alice", "127.0.0.1", "secret", 1, 1, "alice");
        taken.setLocalPort(peer.getLocalPort());
        try {
            SipEngine.getInstance().configure(taken, "UDP");
            fail();
        } catch (IOException e) {
        }
        // Waits past 1 s, a third of the 3 s expiry, so a refresh is due.
        Thread.sleep(1100);
        // The restart blocks until the peer grants it, so keepAlive runs on a thread while receive
        // answers.
        start = new Thread(manager::keepAlive);
        start.start();
        assertTrue(receive(peer, true).contains("Expires: 3600"));
        start.join();
        assertTrue(AppConfig.isSignedIn());
        manager.unregister();
    }

    /**
     * Saves the account the server accepts and its host:port, marks the app logged in, starts the
     * service and waits up to 5 s for sign-in.
     */
    private ServiceController<LorsaRixService> startService() throws InterruptedException {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("username", "alice")
                .putString("encryptedPassword", "secret").putString("ringto_host", "127.0.0.1:" + server.getPort()).commit();
        AppConfig.setLoggedIn(true);
        ServiceController<LorsaRixService> service = Robolectric.buildService(LorsaRixService.class).create().startCommand(0, 1);
        await(AppConfig::isSignedIn);
        return service;
    }

    private void register(DatagramSocket peer) {
        // no STUN server
        manager.register("alice", "secret", "", "127.0.0.1", 256, peer.getLocalPort());
    }

    private Thread start(DatagramSocket peer) {
        Thread start = new Thread(() -> register(peer));
        start.start();
        return start;
    }

    private static DatagramSocket peer() throws IOException {
        // Loopback on a free port; the 1 s timeout makes receive return null when nothing arrives.
        DatagramSocket peer = new DatagramSocket(0, InetAddress.getLoopbackAddress());
        peer.setSoTimeout(1000);
        return peer;
    }

    /** The next packet at the peer, null after a second; with ok, answered as a registrar granting 3 s. */
    private static String receive(DatagramSocket peer, boolean ok) throws IOException {
        DatagramPacket packet = new DatagramPacket(new byte[4096], 4096);
        try {
            peer.receive(packet);
        } catch (SocketTimeoutException e) {
            return null;
        }
        if (ok) {
            // CSeq and Expires are fixed, so every granted registration lasts 3 s whatever was
            // asked.
            byte[] answer = "SIP/2.0 200 OK\r\nCSeq: 1 REGISTER\r\nExpires: 3\r\n\r\n".getBytes();
            peer.send(new DatagramPacket(answer, answer.length, packet.getSocketAddress()));
        }
        return new String(packet.getData(), 0, packet.getLength());
    }

    /**
     * Concatenates every message logged under Analytics, so contains matches a field in any hit
     * sent so far.
     */
    private static String analytics() {
        StringBuilder hits = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Analytics")) {
            hits.append(item.msg);
        }
        return hits.toString();
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        // Polls at most 50 times 100 ms, about 5 s, then asserts once more so a condition that
        // never holds fails.
        for (int i = 0; i < 50 && !condition.getAsBoolean(); i++) {
            Thread.sleep(100);
        }
        assertTrue(condition.getAsBoolean());
    }
}
