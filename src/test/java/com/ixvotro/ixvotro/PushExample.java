/*
 * Runs one GCM message end to end under Robolectric and exposes each step as a helper that the
 * tests reuse. deliver starts the service with a receive intent and polls the shadow
 * NotificationManager until a notification appears. open fires that notification's content intent
 * and builds the activity it starts. shows reads the resulting screen's first content view. push
 * chains the three and prints each field; open needs a notification returned by deliver.
 */
package com.ixvotro.ixvotro;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The README's start command: does the host's part for one GCM message made of the system
 * properties title, message, type, fileName and link. It delivers the message to
 * GCMPushReceiverService as GCM would, prints the notification that the service posts, then opens
 * that notification's screen as a tap would and prints what it shows.
 */
@RunWith(RobolectricTestRunner.class)
public class PushExample {

    @Test
    public void push() throws Exception {
        Bundle data = new Bundle();
        // A property that is not set gives null, so the key holds a null value and getString
        // returns null for it, as for a missing key; with no type property, for example, the
        // message counts as text.
        for (String key : new String[] {"title", "message", "type", "fileName", "link"}) {
            data.putString(key, System.getProperty(key));
        }
        Notification n = deliver(data);
        System.out.println("Title:       " + shadowOf(n).getContentTitle());
        System.out.println("Text:        " + shadowOf(n).getContentText());
        Bitmap picture = shadowOf(n).getBigPicture();
        // A big picture wins over big text, and if neither style was set the line reads none.
        System.out.println(picture != null ? "Big picture: " + picture.getWidth() + "x" + picture.getHeight()
                : shadowOf(n).getBigText() != null ? "Big text:    " + shadowOf(n).getBigText()
                : "Big picture: none");
        System.out.println("Large icon:  " + (n.getLargeIcon() != null ? "set" : "none"));
        System.out.println("Small icon:  "
                + RuntimeEnvironment.getApplication().getResources().getResourceEntryName(n.icon));
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        System.out.println("Opens:       " + tap.getComponent().getClassName()
                + ", link " + tap.getStringExtra("link"));
        System.out.println("Screen:      " + shows(open(n)));
    }

    /** Delivers one GCM message to the service and waits for the notification that it posts. */
    static Notification deliver(Bundle data) throws InterruptedException {
        // The action must match the one the listener service checks, or the intent is ignored; the
        // from extra is split off into the sender argument.
        Intent message = new Intent("com.google.android.c2dm.intent.RECEIVE")
                .putExtras(data).putExtra("from", "example-sender");
        NotificationManager manager =
                RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        // Clearing earlier notifications lets the wait below end only on this message's
        // notification, and makes get(0) return it.
        manager.cancelAll();
        Robolectric.buildService(GCMPushReceiverService.class, message).create().startCommand(0, 1);
        // Polls up to 200 times at 50 ms intervals, about 10 seconds in all, before giving up.
        for (int i = 0; i < 200 && shadowOf(manager).getAllNotifications().isEmpty(); i++) {
            Thread.sleep(50); // the picture is downloaded on a background thread
            // Idling runs any tasks posted to the main thread in the meantime, so work the service
            // hands back to it can finish.
            shadowOf(Looper.getMainLooper()).idle();
        }
        // If nothing was posted in time the list is empty and get(0) throws
        // IndexOutOfBoundsException.
        return shadowOf(manager).getAllNotifications().get(0);
    }

    /** Sends the notification's content intent, as a tap would, and builds the activity it starts. */
    static Activity open(Notification n) throws Exception {
        // Robolectric records the activity intent this starts instead of launching it, and the
        // next line reads it back.
        n.contentIntent.send();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Class<? extends Activity> screen =
                Class.forName(started.getComponent().getClassName()).asSubclass(Activity.class);
        // setup drives the activity through create, start and resume, so onCreate has set the
        // content view before shows reads it.
        return Robolectric.buildActivity(screen, started).setup().get();
    }

    /** What a screen shows: the URL that its WebView loaded, or its text. */
    static String shows(Activity screen) {
        // The content frame's first child is the layout root set by setContentView, so that root
        // must itself be a WebView or a TextView; any other view type fails the cast.
        View view = ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
        return view instanceof WebView ? shadowOf((WebView) view).getLastLoadedUrl()
                : ((TextView) view).getText().toString();
    }
}
