/*
 * Robolectric tests that push GCM messages through GCMPushReceiverService using PushExample's
 * helpers, then check the posted notification and the screen its tap opens. Each test builds a
 * bundle with message, hands it to PushExample.deliver, and inspects the result through
 * Robolectric shadows. It then follows the tap with PushExample.open and reads the screen with
 * PushExample.shows. The picture test serves a real PNG from a local HTTP server so the service's
 * download can succeed, while a file URL to a missing path covers the failure.
 */
package com.ixvotro.ixvotro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.Log;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;

@RunWith(RobolectricTestRunner.class)
public class GCMPushReceiverServiceTest {

    private static final String LINK = "http://example.com/sale";

    /**
     * Every test message shares the same title, text and link; only type and fileName vary, and a
     * null argument is stored as a null extra, which the type-less case relies on.
     */
    private static Bundle message(String type, String fileName) {
        Bundle data = new Bundle();
        data.putString("title", "Sale");
        data.putString("message", "Half price today");
        data.putString("type", type);
        data.putString("fileName", fileName);
        data.putString("link", LINK);
        return data;
    }

    /** The colour of the notification's large icon, which tells the density drawables apart. */
    private static int largeIconColour(Notification n) {
        // The drawable is loaded against the test application, so its density bucket follows the
        // run's qualifiers; one pixel is enough to tell the buckets apart.
        BitmapDrawable icon = (BitmapDrawable) n.getLargeIcon().loadDrawable(RuntimeEnvironment.getApplication());
        return icon.getBitmap().getPixel(0, 0);
    }

    /** Jobs 1 and 3: a text push, and its tap opens MainActivity, which shows the app's name. */
    @Test
    public void textPushOpensMainActivity() throws Exception {
        Notification n = PushExample.deliver(message("0", null));

        assertEquals("Sale", shadowOf(n).getContentTitle());
        assertEquals("Half price today", shadowOf(n).getContentText());
        assertEquals("Half price today", shadowOf(n).getBigText());
        assertEquals(R.drawable.xxxhdpi, n.icon);
        assertTrue((n.flags & Notification.FLAG_AUTO_CANCEL) != 0);
        assertEquals(0xFF2E7D32, largeIconColour(n)); // mdpi, Robolectric's default density

        Activity screen = PushExample.open(n);
        assertTrue(screen instanceof MainActivity);
        assertEquals("Ixvotro", PushExample.shows(screen));

        // A message with no type is a text message too.
        assertEquals(R.drawable.xxxhdpi, PushExample.deliver(message(null, null)).icon);
    }

    /** Jobs 2 and 4: a picture push, and its tap opens the notification screen on the link. */
    @Test
    @Config(qualifiers = "xhdpi")
    public void picturePushOpensLink() throws Exception {
        // Port 0 lets the system pick a free port, read back below to build the URL; the second 0
        // asks for the default backlog.
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        // The path is relative to the working directory, so the test has to run from the module
        // root.
        byte[] picture = Files.readAllBytes(Paths.get("src/main/res/mipmap/ic_launcher.png"));
        server.createContext("/p.png", exchange -> {
            exchange.sendResponseHeaders(200, picture.length);
            exchange.getResponseBody().write(picture);
            exchange.close();
        });
        server.start();
        try {
            String url = "http://localhost:" + server.getAddress().getPort() + "/p.png";
            Notification n = PushExample.deliver(message("1", url));

            assertEquals("Sale", shadowOf(n).getContentTitle());
            assertEquals(48, shadowOf(n).getBigPicture().getWidth());
            assertEquals(R.mipmap.ic_launcher, n.icon);
            assertEquals(0xFF1565C0, largeIconColour(n)); // xhdpi

            // A second picture push, before the first is tapped, opens its own link; the first keeps its.
            Bundle second = message("1", url);
            second.putString("link", LINK + "/2");
            assertEquals(LINK + "/2", PushExample.shows(PushExample.open(PushExample.deliver(second))));

            Activity screen = PushExample.open(n);
            assertTrue(screen instanceof notification);
            assertEquals(LINK, PushExample.shows(screen));
        } finally {
            // Stopping in finally frees the port even when an assertion fails; 0 means no wait for
            // open exchanges.
            server.stop(0);
        }
    }

    /** A picture that cannot be read is logged, and the notification is posted without it. */
    @Test
    public void unreadablePictureStillPosts() throws Exception {
        // A file URL to a missing path makes the picture read fail without needing a server.
        Notification n = PushExample.deliver(message("1", "file:/no/such/picture.png"));

        assertNull(shadowOf(n).getBigPicture());
        assertEquals("Sale", shadowOf(n).getContentTitle());
        // Even without the picture, the tap must still carry the link.
        assertEquals(LINK, shadowOf(n.contentIntent).getSavedIntent().getStringExtra("link"));
        // The failure has to be logged at error level under the tag Error.
        assertTrue(ShadowLog.getLogsForTag("Error").stream().anyMatch(l -> l.type == Log.ERROR));
    }
}
