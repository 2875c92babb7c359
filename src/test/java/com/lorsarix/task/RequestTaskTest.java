/*
 * Exercises RequestTask against the recording server and ApiServer: send runs a request, waits up
 * to 5 s for the background part, then idles the main looper so the listener sees the Response.
 * The tests check the wire form of a POST, the signed headers of a login GET, that status, body
 * and tag reach the listener, and the parameter order of several requests.
 */
package com.lorsarix.task;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import com.lorsarix.Recorder;
import com.lorsarix.request.*;
import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import standin.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class RequestTaskTest {
    private Response send(Request r) throws Exception {
        // A one-slot array because the listener lambda can assign only through an effectively
        // final reference.
        Response[] res = {null};
        new RequestTask(RuntimeEnvironment.getApplication(), x -> res[0] = x).execute(r).get(5, TimeUnit.SECONDS);
        // Idling runs the listener call waiting on the main thread; without it res[0] could still
        // be null.
        shadowOf(Looper.getMainLooper()).idle();
        return res[0];
    }

    private HttpServer standIn(File media) throws Exception {
        // Its arguments are port 0, the media folder and key=value account fields.
        return Recorder.api(ApiServer.start("0", media.getPath(), "email=a@b.c", "password=pw", "Id=7", "Token=tk"));
    }

    @Test
    public void postSendsFormEncodedParams() throws Exception {
        HttpServer s = Recorder.start();
        new RequestTask(RuntimeEnvironment.getApplication(), null).execute(new CallRequest(7, "t k", "c1")).get(5, TimeUnit.SECONDS);
        // The space in "t k" is form-encoded as a plus, giving token=t+k.
        assertEquals("POST /service/call userId=7&token=t+k&callId=c1", Recorder.got.poll());
        assertEquals("application/x-www-form-urlencoded", Recorder.headers.getFirst("Content-Type"));
        s.stop(0);
    }

    @Test
    public void loginGetCarriesSignedHeaders() throws Exception {
        HttpServer s = Recorder.start();
        send(new LoginAuthRequest("a@b.c", "pw", "pw", ""));
        // The trailing space is the empty body of a GET.
        assertEquals("GET /api/v2/login/auth ", Recorder.got.poll());
        // Rebuilds the expected signature from method, path, email, password, the Date header the
        // client sent and a fixed decoded key, joined without separators, hashed with SHA-256 and
        // Base64-encoded.
        String text = "GET/api/v2/login/autha@b.cpw" + Recorder.headers.getFirst("Date")
                + new String(Base64.getDecoder().decode("Y3vLcsd2iWgUtESffsqhJH75CuJHIkagZ7G8ZQaKnGC="));
        String sig = Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-256").digest(text.getBytes()));
        assertEquals("HMAC a@b.c:cHc=:" + sig, Recorder.headers.getFirst("Authorization"));
        s.stop(0);
    }

    @Test
    public void listenerGetsStatusBodyAndTag() throws Exception {
        File media = Files.createTempDirectory("media").toFile();
        Files.write(new File(media, "p.jpg").toPath(), new byte[]{1, 2, 3});
        HttpServer s = standIn(media);
        Response r = send(new MediaRequest(7, "tk", "p.jpg"));
        assertEquals(200, r.getStatusCode());
        assertArrayEquals(new byte[]{1, 2, 3}, r.getBody());
        assertEquals("p.jpg", r.getTag());
        s.stop(0);
    }

    @Test
    public void errorStatusReachesListener() throws Exception {
        // The wrong password makes ApiServer answer 401, which must still reach the listener.
        HttpServer s = standIn(new File("."));
        assertEquals(401, send(new LoginAuthRequest("a@b.c", "bad", "bad", "")).getStatusCode());
        s.stop(0);
    }

    private static String params(Request r) {
        // Joined with spaces in list order, so the assertions also fix the order.
        return r.getParams().stream().map(p -> p.getName() + "=" + p.getValue()).collect(Collectors.joining(" "));
    }

    @Test
    public void paramsComeInDocumentedOrder() {
        assertEquals("userId=1 token=t serviceType=s deviceToken=d", params(new CreateArnRequest(1, "t", "d", "s")));
        assertEquals("email=e", params(new PasswordResetRequest("e")));
        assertEquals("userId=1 token=t to=2 from=3 text=x", params(new SendMessageRequest(1, "t", "2", "3", "x", null)));
        assertEquals("userId=1 token=t to=2 from=3 text=x fileName=f", params(new SendMmsRequest(new MmsPayload(1, "t", "2", "3", "x", "f"))));
        assertEquals("userId=1 token=t newDeviceToken=n oldDeviceToken=o serviceType=s", params(new UpdateTokenRequest(1, "t", "o", "n", "s")));
        assertEquals("email=e vc=", params(new VerifyResendRequest("e")));
    }
}
