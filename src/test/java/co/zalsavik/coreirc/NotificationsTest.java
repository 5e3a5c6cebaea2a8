package co.zalsavik.coreirc;

import static co.zalsavik.coreirc.AppHost.NETWORK;
import static co.zalsavik.coreirc.AppHost.content;
import static co.zalsavik.coreirc.AppHost.listServiceAsRunning;
import static co.zalsavik.coreirc.AppHost.mainMenu;
import static co.zalsavik.coreirc.AppHost.menu;
import static co.zalsavik.coreirc.AppHost.notifications;
import static co.zalsavik.coreirc.AppHost.prefs;
import static co.zalsavik.coreirc.AppHost.tab;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Intent;

import androidx.core.app.NotificationCompat;

import app.ui.NetworkChatFragment;

import co.zalsavik.coreirc.service.ConnectionManagerService;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The service's and the messages' notifications, the permission request, now playing and system info. */
@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {
    @Rule public final AppHost host = new AppHost();

    @Before
    public void setUp() {
        AppHost.addLocalNetwork();
    }

    @Test
    public void serviceNotificationCountsConnectionsAndOffersDisconnectAndExit() throws Exception {
        MainActivity activity = host.start();
        Notification ongoing = notifications().getNotification(1);
        assertNotNull(ongoing);
        assertEquals("No active connections", ongoing.extras.getString(Notification.EXTRA_TEXT));
        assertNotNull("group summary", notifications().getNotification(2));
        assertEquals(MainActivity.class.getName(),
                shadowOf(ongoing.contentIntent).getSavedIntent().getComponent().getClassName());
        menu(activity, R.id.action_connect);
        assertTrue(host.await(() -> "1 active connection".equals(text(notifications().getNotification(1))), 15000));
        // Disconnect: the session ends, the count goes back to none.
        ongoing = notifications().getNotification(1);
        assertEquals(2, ongoing.actions.length);
        ongoing.actions[0].actionIntent.send();
        assertTrue(host.await(() -> Boolean.FALSE.equals(activity.connectedNetworks.get(NETWORK))
                && "No active connections".equals(text(notifications().getNotification(1))), 10000));
        ongoing = notifications().getNotification(1);
        // Swiped away: the service stops re-posting it.
        ongoing.deleteIntent.send();
        host.settle();
        assertTrue(ConnectionManagerService.notificationSilenced);
        // Exit stops the service and closes the screen.
        notifications().getNotification(1).actions[1].actionIntent.send();
        host.settle();
        assertTrue(shadowOf(host.service.get()).isStoppedBySelf());
        assertTrue(activity.isFinishing());
    }

    static String text(Notification notification) {
        return notification == null ? null : String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TEXT));
    }

    @Test
    public void matchingMessageNotifiesWhileAwayAndOpensItsTab() throws Exception {
        prefs().edit().putString("co.zalsavik.coreirc.preference.NotificationRuleSets.100",
                "{\"1\":{\"id\":1,\"rules\":[\"PRIVMSG\"],\"entries\":[\"message $contains 'ping'\",\"$or\",\"message $contains 'pong'\",\"$or\",\"channel $equals '#other'\"]}}").commit();
        MainActivity activity = host.connectAndJoin("#note10");
        try (IrcTestClient bob = new IrcTestClient("bob10")) {
            bob.send("JOIN #note10");
            assertTrue(host.await(() -> tab(activity, "#note10").contains("bob10"), 10000));
            int before = notifications().size();
            // In front: shown in the tab only.
            bob.send("PRIVMSG #note10 :ping one");
            assertTrue(host.await(() -> tab(activity, "#note10").contains("ping one"), 10000));
            assertEquals(before, notifications().size());
            // Away (the system ended the screen): a match makes a conversation notification.
            host.type(activity, "/join #other10");
            assertTrue(host.await(() -> tab(activity, "#other10").contains("JOIN"), 10000));
            host.controller.pause().stop().destroy();
            bob.send("PRIVMSG #note10 :no match");
            bob.send("PRIVMSG #note10 :pong two");
            assertTrue(host.await(() -> notifications().size() > before, 10000));
            Notification posted = null;
            for (Notification n : notifications().getAllNotifications())
                if ("co.zalsavik.coreirc.NotificationChannel.Messaging".equals(n.getChannelId()))
                    posted = n;
            NotificationCompat.MessagingStyle style = NotificationCompat.MessagingStyle.extractMessagingStyleFromNotification(posted);
            assertEquals("#note10", String.valueOf(style.getConversationTitle()));
            assertEquals(1, style.getMessages().size());
            assertEquals("pong two", String.valueOf(style.getMessages().get(0).getText()));
            // Tapping it opens the app on that tab and clears it; the system lists the service as running.
            listServiceAsRunning(activity);
            MainActivity opened = host.start(shadowOf(posted.contentIntent).getSavedIntent());
            assertTrue(host.await(() -> content(opened) instanceof NetworkChatFragment
                    && "#note10".equals(((NetworkChatFragment) content(opened)).currentTargetName()), 10000));
            assertTrue(host.service.get().messageNotifier.activeIds.isEmpty());
            // Swiped away: cleared too, the next one starts a new conversation.
            host.controller.pause();
            bob.send("PRIVMSG #note10 :ping three");
            assertTrue(host.await(() -> host.service.get().messageNotifier.notifications.size() == 1, 10000));
            host.service.get().messageNotifier.notifications.values().iterator().next().deleteIntent.send();
            host.settle();
            assertTrue(host.service.get().messageNotifier.activeIds.isEmpty());
        }
    }

    @Test
    public void aRuleSetWithoutItsOperatorsIsSkipped() throws Exception {
        prefs().edit().putString("co.zalsavik.coreirc.preference.NotificationRuleSets.100",
                "{\"1\":{\"id\":1,\"rules\":[\"PRIVMSG\"],\"entries\":[\"message $contains 'ping'\",\"message $contains 'pong'\"]},"
                        + "\"2\":{\"id\":2,\"rules\":[\"PRIVMSG\"],\"entries\":[\"message $contains 'pong'\"]}}").commit();
        MainActivity activity = host.connectAndJoin("#rules10");
        try (IrcTestClient bob = new IrcTestClient("bob10r")) {
            bob.send("JOIN #rules10");
            assertTrue(host.await(() -> tab(activity, "#rules10").contains("bob10r"), 10000));
            host.controller.pause().stop().destroy();
            bob.send("PRIVMSG #rules10 :ping");
            bob.send("PRIVMSG #rules10 :pong");
            assertTrue(host.await(() -> host.service.get().messageNotifier.notifications.size() == 1, 10000));
            NotificationCompat.MessagingStyle style = NotificationCompat.MessagingStyle.extractMessagingStyleFromNotification(
                    host.service.get().messageNotifier.notifications.values().iterator().next());
            assertEquals(1, style.getMessages().size());
            assertEquals("pong", String.valueOf(style.getMessages().get(0).getText()));
        }
    }

    @Test
    public void refusedNotificationPermissionShowsTheExplanation() {
        MainActivity activity = host.start();
        assertEquals("android.permission.POST_NOTIFICATIONS", shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        activity.onRequestPermissionsResult(2001, new String[] {"android.permission.POST_NOTIFICATIONS"}, new int[] {-1});
        assertEquals(PermissionsRequiredActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void nowPlayingIsAnnouncedInTheChosenChannels() throws Exception {
        prefs().edit().putBoolean("co.zalsavik.coreirc.preference.EnableNowPlaying", true).commit();
        MainActivity activity = host.connectAndJoin("#np10");
        host.type(activity, "/join #np10b");
        assertTrue(host.await(() -> tab(activity, "#np10b").contains("JOIN"), 10000));
        try (IrcTestClient bob = new IrcTestClient("bob10n")) {
            bob.send("JOIN #np10,#np10b");
            assertTrue(host.await(() -> tab(activity, "#np10b").contains("bob10n"), 10000));
            // Turned on for #np10 from its tab's menu.
            host.type(activity, "/query #np10");
            content(activity).onOptionsItemSelected(mainMenu(activity).findItem(R.id.action_toggle_now_playing));
            host.settle();
            Intent played = new Intent("com.android.music.metachanged");
            played.putExtra("track", "Song").putExtra("artist", "Band").putExtra("album", "Disc");
            activity.sendBroadcast(played);
            host.settle();
            assertNotNull(bob.await(l -> l.endsWith("PRIVMSG #np10 :\u0001ACTION np: Song by Band from Disc\u0001"), 10000));
            assertNull(bob.await(l -> l.contains("PRIVMSG #np10b"), 500));
            // All joined channels when the preference says so.
            prefs().edit().putBoolean("co.zalsavik.coreirc.preference.BroadcastNowPlaying", true).commit();
            played = new Intent("com.sonyericsson.music.metachanged").putExtra("TRACK_NAME", "Other");
            activity.sendBroadcast(played);
            host.settle();
            assertNotNull(bob.await(l -> l.endsWith("PRIVMSG #np10b :\u0001ACTION np: Other\u0001"), 10000));
        }
    }

    @Test
    public void sysinfoCommandSendsTheDeviceValues() throws Exception {
        MainActivity activity = host.connectAndJoin("#si10");
        try (IrcTestClient bob = new IrcTestClient("bob10s")) {
            bob.send("JOIN #si10");
            assertTrue(host.await(() -> tab(activity, "#si10").contains("bob10s"), 10000));
            host.type(activity, "/osinfo");
            assertNull(bob.await(l -> l.contains("PRIVMSG #si10"), 500));
            prefs().edit().putBoolean("co.zalsavik.coreirc.preference.EnableSysInfo", true).commit();
            host.type(activity, "/osinfo");
            assertNotNull(bob.await(l -> l.endsWith("PRIVMSG #si10 :OS: Android 15 (API 35)"), 10000));
            host.type(activity, "/sysinfo");
            assertNotNull(bob.await(l -> l.contains("PRIVMSG #si10 :") && l.contains(" running Android 15"), 10000));
        }
    }
}
