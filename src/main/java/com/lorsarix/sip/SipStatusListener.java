/*
 * Receives SipEngine status changes for SipManager and maps them to XMPPJNI registration and call
 * events. READY and IDLE also post 1 or 0 to SipManager.registrationResults to wake a waiting
 * startSession, and READY starts the keep-alive timer under SipManager.timerLock. Each event is
 * then logged to the analytics tracker with an event name and label when a tracker exists.
 */
package com.lorsarix.sip;

import com.google.android.gms.analytics.HitBuilders;
import com.lorsarix.AppConfig;
import com.lorsarix.service.LorsaRixService;
import com.lorsarix.xmpp.XMPPJNI;
import com.selbevio.sip.SipEngine;
import com.selbevio.sip.SipStatus;
import com.selbevio.sip.StatusListener;

import java.util.concurrent.TimeUnit;

public final class SipStatusListener implements StatusListener
{

   final SipManager manager;
   
   public SipStatusListener(SipManager manager)
   {
      this.manager = manager;
   }
   
   @Override
   public final void onStatusChanged(SipStatus callStatus)
   {
      // Defaults for the analytics hit: states without a case are logged as Unknown with label NA.
      String event = "Unknown";
      String label = "NA";
      switch (callStatus.getState()) {
          case ESTABLISHED:
              event = "Established";
            // Bit 0x400 of the call mode decides whether an established call is reported as
            // connected.
            if ((AppConfig.getCallMode() & 0x400L) > 0L) {
              XMPPJNI.XMPPCallConnected(0);
            }
              break;
          case BYE:
              event = "Bye";
              XMPPJNI.XMPPCallDisconnected(0);
              break;
          case READY:
              event = "Ready";
            if (AppConfig.getCallMode() != AppConfig.CALL_MODE_DEFAULT) {
              XMPPJNI.XMPPCallDisconnected(0);
            }
            // start the keep-alive timer and pick up the current registration interval
            synchronized (SipManager.timerLock) {
              // Only one timer is created, so repeated READY events do not stack tasks. The first
              // run comes after 60 seconds, then every 60 seconds.
              if (this.manager.keepAliveTask == null) {
                try {
                  this.manager.keepAliveTask = SipManager.scheduler.scheduleAtFixedRate(new KeepAliveTask(this.manager),
                      60000L,
                      60000L,
                      TimeUnit.MILLISECONDS);
                } catch (Throwable t) {
                  this.manager.keepAliveTask = null;
                }
              }
              // The engine's expiry becomes the interval keepAlive uses to space re-registrations.
              int keepAliveDelay = SipEngine.getInstance().getExpires();
              if (this.manager.keepAliveInterval != keepAliveDelay) {
                this.manager.keepAliveInterval = keepAliveDelay;
              }
            }
            XMPPJNI.XMPPRegistered(1, 0);
            // Clearing first keeps an earlier value from making add throw on the one-slot queue.
            SipManager.registrationResults.clear();
            SipManager.registrationResults.add(1);
              break;
          case IDLE:
              String reason = callStatus.getInfo();
              event = "Idle";
            // An 'unauthorized' reason, in any letter case, is reported as code 1 with label 1.
            // Any other or missing reason is reported as code 0 with label 0.
            if (reason == null || !reason.equalsIgnoreCase("unauthorized")) {
              label = "0";
              XMPPJNI.XMPPRegistered(0, 0);
            } else {
              label = "1";
              XMPPJNI.XMPPRegistered(0, 1);
            }
            this.manager.cancelKeepAlive();
            SipManager.registrationResults.clear();
            SipManager.registrationResults.add(0);
              break;
          case UNREGISTERING:
              event = "Unregistering";
            this.manager.cancelKeepAlive();
              break;
          case INCOMING:
              event = "Incoming";
              // The caller name from getInfo is passed with fixed number and jid values. The XML
              // string is built by appending a suffix to that name.
              String fromName = callStatus.getInfo();
              String fromNumber = "1234567890";
              String fromJid = "junk@gmail.com";
              String xmlForEvent = fromName + "@voice.google.com/srvend-V/junk/junk";
              XMPPJNI.notifyIncomingCall(fromName, fromNumber, fromJid, xmlForEvent);
              XMPPJNI.XMPPCallRinging(0);
              break;
          case RINGING: 
          case CALLING: 
              event = "Calling";
              XMPPJNI.XMPPCallRinging(0);
              break;
          case ERROR:
              event = "Error";
              break;
          case TIMEOUT:
              event = "Timeout";
              break;
          // A declined call is logged and reported exactly like BYE.
          case DECLINED:
              event = "Bye";
              XMPPJNI.XMPPCallDisconnected(0);
              break;
          default:
              break;
      }
      // Analytics are skipped while the service has no tracker.
      if (LorsaRixService.tracker != null) {
          LorsaRixService.tracker.setScreenName("SIP Status Change");
          LorsaRixService.tracker.send(new HitBuilders.EventBuilder().setCategory("SIP Event")
              .setAction(event)
              .setLabel(label)
              .setValue(1L)
              .build());
      }
   }


}
