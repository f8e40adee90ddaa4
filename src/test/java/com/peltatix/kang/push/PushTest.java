/*
 * Tests the push path: a scheduled job registers with PushManager and stores its client id, and
 * delivered messages become notifications that open Html5Activity. Constants here is the push
 * package's own class, not the utils one. Messages are JSON with pass, URL, title and description.
 * Main-looper idling lets posted work finish before the notification shadow is read.
 */
package com.peltatix.kang.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.dalsara.tongue.AppTestCase;
import com.dalsara.tongue.R;
import com.igexin.sdk.PushManager;
import com.orhanobut.hawk.Hawk;
import com.peltatix.kang.activity.Html5Activity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowNotificationManager;

public class PushTest extends AppTestCase {

    @Test
    public void scheduledJobStoresThePushId() throws Exception {
        // The job registers asynchronously, so the stored id is awaited.
        runScheduledJob(1);
        await(() -> Hawk.contains(Constants.PUSH_ID));
        assertEquals(PushManager.getInstance().getClientid(app()), Hawk.get(Constants.PUSH_ID));
        assertEquals(Integer.valueOf(Constants.GT_TYPE), Hawk.get(Constants.PUSH_TYPE));
    }

    @Test
    public void deliveredMessagesPostNotifications() throws Exception {
        runScheduledJob(1);
        NotificationManager manager = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        ShadowNotificationManager notifications = shadowOf(manager);
        // A pass of 3 or "9" posts nothing, though the notification channel is still created; a
        // pass of "2" posts.
        PushManager.getInstance().deliver("{\"pass\":3,\"URL\":\"https://app.example/a\",\"title\":\"A\",\"description\":\"a\"}");
        PushManager.getInstance().deliver("{\"pass\":\"9\",\"URL\":\"https://app.example/b\",\"title\":\"B\",\"description\":\"b\"}");
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(manager.getNotificationChannel(Constants.PUSH_CHANNEL_ID));
        assertEquals(0, notifications.size());

        PushManager.getInstance().deliver("{\"pass\":\"2\",\"URL\":\"https://app.example/c\",\"title\":\"Sale\",\"description\":\"Today\"}");
        shadowOf(Looper.getMainLooper()).idle();
        Notification notification = notifications.getNotification(Constants.PUSH_NOTIFICATION_ID);
        assertEquals("Sale", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Today", notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(R.mipmap.app_icon, notification.getSmallIcon().getResId());

        // The tap intent, saved in the PendingIntent, opens Html5Activity on the message URL with
        // single-top set.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        Html5Activity page = Robolectric.buildActivity(Html5Activity.class, tap).setup().get();
        assertEquals("https://app.example/c", shadowOf((android.webkit.WebView) page.findViewById(R.id.webview_detail)).getLastLoadedUrl());
        assertTrue((tap.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0);

        // A later message replaces the notification under the same id, with the new title and URL.
        PushManager.getInstance().deliver("{\"pass\":\"2\",\"URL\":\"https://app.example/d\",\"title\":\"New\",\"description\":\"Now\"}");
        shadowOf(Looper.getMainLooper()).idle();
        notification = notifications.getNotification(Constants.PUSH_NOTIFICATION_ID);
        assertEquals("New", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("https://app.example/d", shadowOf(notification.contentIntent).getSavedIntent().getStringExtra("loading_URL"));
    }
}
