/*
 * Robolectric tests that drive the application through PUSH broadcasts and then check the messages
 * table, notification 1001, its target intent and the open conversation screen. login saves the
 * user's number, email, user id and token before each test. push broadcasts a payload and idles
 * the main looper, so the receiver and its listener have run before the assertions. sms builds a
 * message payload whose text is its own id, and rows flattens the table into "number text read
 * file;" entries for comparison.
 */
package com.lorsarix;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.database.Cursor;
import android.os.Environment;
import android.widget.TextView;
import com.lorsarix.request.Response;
import com.lorsarix.sms.*;
import com.lorsarix.ui.SwipeTabsActivity;
import com.lorsarix.utilities.push.PushManager;
import com.selbevio.grooveip.R;
import com.selbevio.grooveip.resources.Strings;
import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.TimeUnit;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import standin.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class ApplicationTest {
    static final String ME = "+15550001111", A = "5552220000", B = "5553330000";
    Application app = (Application) RuntimeEnvironment.getApplication();
    /**
     * The directory the app is expected to create at start and to save received media into.
     */
    File media = new File(app.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "grooveip/media/receiveMMS");

    @Before
    public void login() {
        app.preferences.edit().putString("ringto_number", ME).putString("server_email_address", "me").putInt("Id", 7).putString("Token", "tk").commit();
    }

    void push(String json) {
        app.sendBroadcast(new Intent(PushManager.PUSH).putExtra("payload", json));
        shadowOf(getMainLooper()).idle();
    }

    /** A message whose text is its id. */
    void sms(String id, String from, String to, String type) {
        // The type is pasted unquoted after eventType:, so a type such as "mms,media:[...]" also
        // adds a media field to the payload.
        push("{messageId:" + id + ",from:'" + from + "',to:'" + to + "',time:'2024-01-01T10:00:00Z',text:" + id + ",eventType:" + type + "}");
    }

    String rows() {
        StringBuilder s = new StringBuilder();
        Cursor c = app.getDatabase().rawQuery("SELECT contact_number, sms_message_string, read, file_name FROM messages", null);
        while (c.moveToNext()) s.append(c.getString(0) + " " + c.getString(1) + " " + c.getString(2) + " " + c.getString(3) + ";");
        c.close();
        return s.toString();
    }

    NotificationManager nm() { return app.getSystemService(NotificationManager.class); }

    Notification n() { return shadowOf(nm()).getNotification(1001); }

    Intent target() { return shadowOf(n().contentIntent).getSavedIntent(); }

    String screen() { return target().getComponent().getClassName(); }

    SMSConversationActivity open(Intent i) { return Robolectric.buildActivity(SMSConversationActivity.class, i).setup().get(); }

    String text(SMSConversationActivity a) { return ((TextView) a.findViewById(R.id.sms_messages)).getText().toString(); }

    @Test
    public void startSetsUpTheApp() {
        assertSame(app, Application.getInstance());
        assertTrue(app.getDatabase().isOpen() && media.isDirectory());
        assertNotNull(nm().getNotificationChannel("NOTIFICATION_CHANNEL_ID_SMS_COUNT"));
        app.preferences.edit().putString("username", "u").putString("encryptedPassword", "p").commit();
        AppConfig.setLoggedIn(false);
        app.onCreate();
        // onCreate is expected to read the saved username and encryptedPassword back and set the
        // logged-in flag again.
        assertTrue(AppConfig.isLoggedIn());
    }

    @Test
    public void verificationPushSavesCode() {
        push("{messageType:0,verificationCode:4321}");
        assertEquals(4321, app.preferences.getInt("manualVerificationCode", 0));
    }

    @Test
    public void callPushSendsCallRequest() throws Exception {
        HttpServer s = Recorder.start();
        push("{messageType:2,callId:c9}");
        // The user id 7 and token tk come from login, and the request must arrive within five
        // seconds.
        assertEquals("POST /service/call userId=7&token=tk&callId=c9", Recorder.got.poll(5, TimeUnit.SECONDS));
        s.stop(0);
    }

    @Test
    public void smsPushIsStoredAndNotified() {
        sms("m1", A, ME, "sms");
        assertEquals(A + " m1 0 null;", rows());
        assertEquals(A + ": m1", n().tickerText.toString());
        assertEquals(SMSConversationActivity.class.getName(), screen());
        assertEquals(A, target().getStringExtra("CONTACT_NUMBER"));
    }

    @Test
    public void repeatedAndFilteredPushesAreDropped() {
        sms("m1", A, ME, "sms");
        sms("m1", A, ME, "sms");
        sms("m2", A, B, "sms");
        app.preferences.edit().putString("blocked_numbers", "1,+1" + B).commit();
        sms("m3", B, ME, "sms");
        app.preferences.edit().putBoolean(app.getString(Strings.smsDisabledKey), true).commit();
        sms("m4", A, ME, "sms");
        // Only m1 is left. The second m1 repeats an id, m2 is addressed to B instead of ME, m3
        // comes from the blocked +1 form of B, and m4 arrives after SMS is turned off.
        assertEquals(A + " m1 0 null;", rows());
    }

    @Test
    public void severalSendersGiveGroupedNotification() {
        sms("m1", A, ME, "sms");
        sms("m2", A, ME, "sms");
        assertEquals(SMSConversationActivity.class.getName(), screen());
        sms("m3", B, ME, "sms");
        // Once a second sender appears, the notification opens the tab screen instead of a single
        // conversation and counts all three unread messages.
        assertEquals(SwipeTabsActivity.class.getName(), screen());
        assertEquals("3 new messages", n().extras.get(Notification.EXTRA_TITLE).toString());
    }

    @Test
    public void openConversationTakesItsSendersMessages() {
        SMSConversationActivity a = open(new Intent().putExtra("CONTACT_NUMBER", A));
        sms("m1", A, ME, "sms");
        assertEquals("m1\n", text(a));
        // With A's conversation open, m1 shows at once, is stored as read and posts no
        // notification. B's message still notifies and targets B.
        assertEquals(A + " m1 1 null;", rows());
        assertNull(n());
        sms("m2", B, ME, "sms");
        assertEquals(B, target().getStringExtra("CONTACT_NUMBER"));
    }

    @Test
    public void mmsPushFetchesMediaAndUpdatesConversation() throws Exception {
        File dir = Files.createTempDirectory("media").toFile();
        Files.write(new File(dir, "pic.jpg").toPath(), new byte[]{5});
        HttpServer s = Recorder.api(ApiServer.start("0", dir.getPath()));
        SMSConversationActivity a = open(new Intent().putExtra("CONTACT_NUMBER", A));
        sms("m1", A, ME, "mms,media:['h/m/a.smil','h/m/pic.jpg']");
        // Polls up to 100 times at 50 ms intervals, because the media fetch completes
        // asynchronously.
        for (int i = 0; i < 100 && !text(a).contains("pic"); i++) {
            Thread.sleep(50);
            shadowOf(getMainLooper()).idle();
        }
        assertEquals("m1 [pic.jpg]\n", text(a));
        assertArrayEquals(new byte[]{5}, Files.readAllBytes(new File(media, "pic.jpg").toPath()));
        s.stop(0);
    }

    @Test
    public void conversationFromNotificationShowsThatNumber() {
        SmsDatabase.insertMessage(app, B, "b", 0, "MESSAGE_DIRECTION_RECEIVE", true, false, "m0", false, "me", ME, null);
        sms("m1", A, ME, "sms");
        // B's earlier message is in the table, yet the conversation opened from the notification
        // shows only A's m1.
        assertEquals("m1\n", text(open(target())));
    }

    @Test
    public void updateUiWaitsForTheFirstListener() {
        app.onRequestComplete(new Response(200, new byte[1], "f.jpg"));
        sms("m1", A, ME, "sms");
        List<String> got = new java.util.ArrayList<>();
        app.addListener(m -> got.add("1" + m.getData().getString("MESSAGE_TYPE")));
        app.addListener(m -> got.add("2" + m.getData().getString("MESSAGE_TYPE")));
        // Only one update_ui is delivered, and it goes only to the first listener added, even
        // though it was queued before any listener existed.
        assertEquals("[1update_ui]", got.toString());
    }

    @Test
    public void mediaFileIsTheFirstNotTxtOrSmil() {
        sms("m1", A, ME, "mms,media:['h/a.txt','h/b.smil']");
        sms("m2", A, ME, "mms,media:['h/a.txt','h/x/p.gif','h/q.png']");
        // m1 lists only .txt and .smil files, so it has no file name. m2 keeps the last path
        // segment of its first other media, p.gif, not q.png.
        assertEquals(A + " m1 0 null;" + A + " m2 0 p.gif;", rows());
    }
}
