/*
 * Manages one SIP registration through a singleton. register and unregister drive a state machine
 * (idle, starting, ready, busy) under a ReentrantLock and release the lock during the slow start
 * or stop; calls arriving meanwhile are kept as one pending action that runs when the transition
 * ends. startSession registers a new SipProfile with SipEngine and blocks on a one-slot queue that
 * SipStatusListener fills with the outcome. After READY, the listener schedules a periodic task;
 * keepAlive pings and re-registers under timerLock and restarts the session on an I/O error.
 */
package com.lorsarix.sip;

import com.lorsarix.AppConfig;
import com.lorsarix.xmpp.XMPPJNI;
import com.selbevio.sip.SipCall;
import com.selbevio.sip.SipCodec;
import com.selbevio.sip.SipEngine;
import com.selbevio.sip.SipProfile;
import com.selbevio.stack.common.SipStackException;
import com.selbevio.stack.message.InvalidValueException;
import com.selbevio.stack.message.SipMessageException;

import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Properties;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

public class SipManager {
    // session states
    private static final int STATE_START = 0;
    private static final int STATE_READY = 1;
    private static final int STATE_BUSY = 2;
    private static final int STATE_IDLE = 3;
    // actions queued while a start or stop is in progress
    private static final int ACTION_NONE = -1;
    private static final int ACTION_START = 0;
    private static final int ACTION_STOP = 2;

    /**
     * stateLock guards writes of sessionParams. timerLock guards the keep-alive task and timestamps
     * and is shared with SipStatusListener. lock serializes the state transitions in register and
     * unregister.
     */
    private static final Object stateLock = new Object();
    static final Object timerLock = new Object();
    private static final ReentrantLock lock = new ReentrantLock();
    static final AppConfig appConfig;
    static final String TAG;
    /**
     * Runs the 20-second registration timeout from startSession and the one-minute keep-alive task
     * scheduled by SipStatusListener, with three core threads.
     */
    static ScheduledThreadPoolExecutor scheduler = new ScheduledThreadPoolExecutor(3);
    /**
     * One-slot handoff: startSession clears it before registering and blocks on take. The listener
     * clears it and then adds 1 on READY or 0 on IDLE.
     */
    static BlockingQueue<Integer> registrationResults = new ArrayBlockingQueue<Integer>(1);
    private static SipStatusListener listener;
    private static SipManager instance;
    private SipProfile session;
    private CallParams sessionParams = null;
    /**
     * Written only while lock is held. STATE_START means a register is starting a session;
     * STATE_BUSY means unregister is stopping it.
     */
    private Integer state = STATE_IDLE;
    /**
     * Holds at most one queued action together with pendingParams; a later call overwrites an
     * earlier one.
     */
    private Integer pendingAction = ACTION_NONE;
    private CallParams pendingParams = null;
    static {
        TAG = "a";
        appConfig = AppConfig.getInstance();
    }
    ScheduledFuture<?> keepAliveTask = null;
    /**
     * Registration expiry in seconds, as reported by SipEngine on READY. keepAlive uses it to
     * space re-registrations.
     */
    int keepAliveInterval = 0;
    /**
     * Epoch milliseconds of the last re-register and the last ping, guarded by timerLock.
     */
    private long lastRefreshMs = 0L;
    private long lastPingMs = 0L;

    /**
     * Runs once through getInstance. It also sets java.net.preferIPv4Stack for the whole JVM.
     */
    private SipManager() {
        listener = new SipStatusListener(this);
        Properties properties = System.getProperties();
        properties.setProperty("java.net.preferIPv4Stack", "true");
        System.setProperties(properties);
    }
    public static synchronized SipManager getInstance() {
        if (instance == null) {
            instance = new SipManager();
        }

        return instance;
    }

    /**
     * Returns 0 on every path; the registration outcome is reported through XMPPJNI. The public IP
     * is looked up before locking, so even a call that only queues pays for one lookup.
     */
    public final int register(String name, String password, String stunServer, String uri, int options, int port) {
        String publicIp = XMPPJNI.XMPPGetPublicIP();
        CallParams callparams = new CallParams(name, password, stunServer, uri, options, port, publicIp);
        lock.lock();
        try {
            switch (state) {
                case STATE_START:
                {
                    // A start is already running. A queued start is handled in the inner switch. A
                    // queued stop, or no queued action, falls through to the check below, where
                    // parameters equal to the ones being started clear the queue and any others
                    // queue a fresh start.
                    int action = pendingAction;
                    if (action != ACTION_STOP) {
                        switch (action) {
                            case ACTION_NONE:
                                break;
                            case ACTION_START:
                                if (callparams.equals(pendingParams)) {
                                    return 0;
                                }
                                // sessionParams is assigned early in startSession, so equality
                                // here means the running start already uses these parameters, and
                                // the queued start is dropped.
                                if (callparams.equals(sessionParams)) {
                                    pendingAction = ACTION_NONE;
                                    pendingParams = null;
                                    return 0;
                                }
                                pendingAction = ACTION_START;
                                pendingParams = callparams;
                                return 0;
                            default:
                                return 0;
                        }
                    }
                    if (callparams.equals(sessionParams)) {
                        pendingAction = ACTION_NONE;
                        pendingParams = null;
                        return 0;
                    }
                    pendingAction = ACTION_START;
                    pendingParams = callparams;
                    return 0;
                }
                case STATE_READY:
                    // If already registered with the same parameters while signed in, the
                    // registered status is only reported again. Otherwise execution leaves the
                    // switch and a new session starts.
                    if (AppConfig.isSignedIn() && callparams.equals(sessionParams)) {
                        XMPPJNI.XMPPRegistered(1, 0);
                        return 0;
                    }
                    break;
                case STATE_BUSY:
                    // A stop is in progress. unregister runs this queued start once the stop
                    // completes.
                    pendingAction = ACTION_START;
                    pendingParams = callparams;
                    return 0;
                case STATE_IDLE:
                    break;
                default:
                    return 0;
            }
            // The lock is released around startSession, which blocks until a registration outcome
            // arrives, so unregister or another register can queue an action meanwhile.
            state = STATE_START;

            pendingAction = ACTION_NONE;
            lock.unlock();

            boolean started = startSession(callparams);
            lock.lock();
            if (started) {
                state = STATE_READY;

            } else {
                state = STATE_IDLE;

            }
            // processPending runs with the lock held and resets pendingAction, so this loop body
            // runs at most once.
            while (pendingAction != ACTION_NONE) {
                processPending();
            }
            return 0;
        } finally {
            lock.unlock();
        }
    }
    /**
     * Runs with lock held, sets the state from the outcome and always clears the queued action and
     * parameters afterwards.
     */
    private void processPending()
    {
        if(pendingAction == ACTION_START)
            state = startSession(pendingParams) ? STATE_READY : STATE_IDLE;
        else if(pendingAction == ACTION_STOP) {
            stopSession();
            state = STATE_IDLE;
        }
        pendingAction = ACTION_NONE;
        pendingParams = null;
    }
    /**
     * Starts XMPP signalling, records the parameters, registers a fresh SipProfile with SipEngine
     * and waits for the listener's answer. It returns true only when the result is 1.
     */
    private boolean startSession(CallParams params)
    {

        String TAG_LINE = "XMPPSigStart";
        XMPPJNI.XMPPStart("junk@gmail.com", params.getName(), params.getStunServer(), params.getUri(), params.getOptions(), params.getPort());

        // fill in the public IP if the call parameters have none yet
        if(params.getPublicIp() == null || params.getPublicIp().equals(""))
            params.setPublicIp(XMPPJNI.XMPPGetPublicIP());

        synchronized(stateLock)
        {
            sessionParams = params;
        }

        // The configured port is used for both profile ports. The profile offers PCMU and
        // telephone-event at 8000 Hz and binds locally to port 5071.
        session = new SipProfile(sessionParams.getName(), sessionParams.getUri(), sessionParams.getPassword(), sessionParams.getPort(), sessionParams.getPort(), sessionParams.getName());
        ArrayList<SipCodec> codecsToOfferForEstablishedCall = new ArrayList<SipCodec>();
        codecsToOfferForEstablishedCall.add(new SipCodec(0, "PCMU", 8000));
        codecsToOfferForEstablishedCall.add(new SipCodec(101, "telephone-event", 8000));
        session.setCodecs(codecsToOfferForEstablishedCall);
        session.setLocalPort(5071);

        session.initialize();

        new StringBuilder(TAG_LINE)
                .append(": Restarting xmppSig. Public IP = ")
                .append(XMPPJNI.XMPPGetPublicIP());

        int result;
        try
        {
            SipEngine sipEngine = SipEngine.getInstance();
            sipEngine.configure(session, "UDP");

            sipEngine.addListener(listener);

            // Cleared before register so that a result left by an earlier attempt is not taken as
            // this attempt's result.
            registrationResults.clear();

            sipEngine.register(); // the outcome is delivered through the listener
            result = 1;
        }
        catch (Throwable e)
        {
            registrationResults.clear();
            result = 0;
        }

        if (result == 1)
        {
            try
            {
                // The timeout task is scheduled for 20 seconds, then take blocks until a result
                // arrives. The task is cancelled with interruption once take returns.
                ScheduledFuture<?> future = scheduler.schedule(new RegistrationTimeoutTask(this),
                        20000L,
                        TimeUnit.MILLISECONDS);

                Integer res = registrationResults.take();
                future.cancel(true);

                if (res != null)
                {
                    result = res;
                    // A result of 3 is passed on as XMPPRegistered(0, 3), and the method then
                    // returns false.
                    if (result == 3)
                    {
                        XMPPJNI.XMPPRegistered(0, 3);
                    }
                }
            }
            catch (InterruptedException e)
            {
                result = 0;
            }
        }

        // true when the registration succeeded
        return result == 1;

    }
    /**
     * Detaches the listener and cancels keep-alive before unregistering. Any exception is
     * swallowed, and 0 is returned.
     */
    private int stopSession() {
        try {
            SipEngine.getInstance().removeListener(listener);
            cancelKeepAlive();
            SipEngine.getInstance().unregister();
        } catch (Exception e) {
        }
        return 0;
    }

    /**
     * Returns 0 on every path. While starting, it queues a stop for register to run after the
     * start. While ready, it stops the session with the lock released. While busy, it discards any
     * queued start. While idle, it does nothing.
     */
    public final int unregister() {
        lock.lock();
        try {
            switch (state) {
                case STATE_START:
                    pendingAction = ACTION_STOP;
                    pendingParams = null;
                    break;
                case STATE_READY:
                {
                    state = STATE_BUSY;
                    pendingAction = ACTION_NONE;
                    lock.unlock();
                    stopSession();
                    lock.lock();
                    state = STATE_IDLE;
                    while (pendingAction != ACTION_NONE) {
                        processPending();
                    }
                    break;
                }
                case STATE_BUSY:
                    pendingAction = ACTION_NONE;
                    pendingParams = null;
                    break;
                default:
                    break;
            }
        } finally {
            lock.unlock();
        }
        return 0;
    }

    /**
     * Reuses sessionParams, so a session must have been started before. unregister leaves the
     * state idle, so register then starts a new session.
     */
    public final void restart() {
        unregister();
        register(sessionParams.getName(), sessionParams.getPassword(), sessionParams.getStunServer(), sessionParams.getUri(), sessionParams.getOptions(), sessionParams.getPort());
    }

    /**
     * A number starting with + is unchanged; '0123' becomes '+0123', '15551234' becomes
     * '+15551234', and '5551234' becomes '+15551234'. A started session is needed for the URI.
     */
    public final int placeCall(String number)
            throws SipStackException, InvalidValueException, SipMessageException, ParseException {
        boolean startsWithPlus = number.startsWith("+");
        String dialNumber = number;
        if (!startsWithPlus) {
            boolean startsWithZero = number.startsWith("0");
            if (startsWithZero) {
                dialNumber = "+" + number;
            } else {
                boolean startsWithOne = number.startsWith("1");
                dialNumber = (startsWithOne ? "+" : "+1") + number;
            }
        }
        SipCall sipcall = new SipCall(dialNumber, sessionParams.getUri(), (byte) 0);
        SipEngine.getInstance().startCall(sipcall);
        return 0;
    }

    public static int release() {
        try {
            SipEngine.getInstance().hangUp();
        } catch (Throwable throwable) {
        }
        return 0;

    }

    /**
     * When the current mode equals CALL_MODE_DEFAULT, the saved mode is used instead. Bit 0x400 or
     * bit 1 selects extended mode: 0x401 or 1 go extended, and 2 goes standard. Errors are
     * swallowed.
     */
    public static int applyCallMode() {
        try {
            long currentMode = AppConfig.getCallMode();
            long mode = currentMode;
            if (currentMode == AppConfig.CALL_MODE_DEFAULT) {
                mode = AppConfig.getSavedCallMode();
            }
            if ((mode & 0x400L) > 0L || (mode & 1L) > 0L) {
                SipEngine.getInstance().setExtendedMode();
            } else {
                SipEngine.getInstance().setStandardMode();
            }
        } catch (Throwable throwable) {
        }
        return 0;
    }

    public final void keepAlive()
    {
        try
        {
            if (AppConfig.isSignedIn()) {
                synchronized (timerLock) {
                    long now = System.currentTimeMillis();
                    // Pings only when more than 50 seconds have passed since the last ping, so
                    // calls a minute apart each send one.
                    if (now - 50000L > lastPingMs) {
                        lastPingMs = now;
                        SipEngine.getInstance().sendKeepAlive();
                    }
                    // re-register after a third of the registration interval
                    if (AppConfig.getCallMode() == AppConfig.CALL_MODE_DEFAULT && now - Math.round(keepAliveInterval * 1000 / 3) > lastRefreshMs) {
                        // Example: with keepAliveInterval 3600 the threshold is 3600*1000/3 =
                        // 1,200,000 ms, so re-registration happens once more than 20 minutes have
                        // passed. An interval of 0 re-registers on every call. This only happens
                        // in the default call mode.
                        SipEngine.getInstance().register();
                        lastRefreshMs = now;
                    }
                }
            }
        }
        catch(IOException e)
        {
            // An I/O error from the engine triggers a full unregister and register with the stored
            // parameters.
            restart();
        }
        catch(Throwable e)
        {
        }
    }

    /**
     * cancel(false) lets a running tick finish. Clearing the field lets the next READY event
     * schedule a new task.
     */
    final void cancelKeepAlive()
    {
        synchronized (timerLock) {
            if (keepAliveTask != null) {
                try {
                    keepAliveTask.cancel(false);
                } catch (Throwable e) {
                }
                keepAliveTask = null;
            }
        }
    }
    
}
