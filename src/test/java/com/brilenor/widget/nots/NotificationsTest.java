/*
 * Checks how notifications are collected through NotificationCollectorListener and NLManager, and
 * how the lock screen's list shows them. Tests grant listener access in secure settings, then
 * connect the service with a set of active StatusBarNotifications or post and remove them one at a
 * time. After each step they drain both the service's background looper and the main looper.
 * Listener callbacks are logged as text in heard, groups are read back as title strings, and list
 * rows are read as holder type plus visible body text. The last test sends the app's test
 * broadcasts and inspects the NotificationManager shadow.
 */
package com.brilenor.widget.nots;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Person;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Process;
import android.os.SystemClock;
import android.provider.Settings;
import android.service.notification.StatusBarNotification;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brilenor.widget.Phone;
import com.brilenor.widget.R;
import com.brilenor.widget.Utils;
import com.brilenor.widget.ui.LockActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Issue 6: notification collection (job 7) and the notification test broadcasts (job 12). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1000dp")
public class NotificationsTest {
    private static final String PKG = "com.brilenor.widget";
    /**
     * Set by connect; post, drain and the swipe test use it, so connect must run before them.
     */
    private NotificationCollectorListener service;
    /**
     * Callback log in delivery order; listen must be registered before the events it is meant to
     * record.
     */
    private final List<String> heard = new ArrayList<>();

    @After
    public void tearDown() throws Exception {
        Phone.reset();
    }

    @Test
    public void connectLoadsActiveNotificationsGroupedNewestFirst() {
        grant();
        listen();
        // The ongoing id 4 and the untitled id 5 are expected to be left out; the two g members
        // form one group ordered 3000 then 1000, and that group comes before S at 2000.
        connect(sbn(1, 1000, note("A1", "a1", "g")), sbn(2, 3000, note("A2", "a2", "g")),
                sbn(3, 2000, note("S", "single", null)), sbn(4, 5000, note("On", "call", null).setOngoing(true)),
                sbn(5, 6000, note(null, null, null)));
        // Connecting gives one initial update and no per-notification posted callbacks.
        assertEquals("[initial]", heard.toString());
        List<NotificationGroup> groups = NLManager.get(Phone.app()).getGroups();
        assertEquals("[A2 A1 , S ]", titles(groups));
    }

    @Test
    public void postedAndRemovedTellListenersButFilteredOnesDoNot() {
        grant();
        connect();
        // listen is registered after connect here, so heard does not start with the initial
        // update.
        listen();
        StatusBarNotification plain = sbn(1, 1000, note("T", "text", null).setWhen(1));
        post(sbn(2, 2000, note("On", "call", null).setOngoing(true)));
        post(sbn(3, 3000, note(null, null, null)));
        post(plain);
        // Posting plain twice must give a single posted callback, and the ongoing and untitled
        // posts give none.
        post(plain);
        String key = plain.getKey();
        assertEquals("[posted " + key + "]", heard.toString());
        // Same id, and so the same key, with a later when must report an update rather than a new
        // post.
        post(sbn(1, 1500, note("T", "text", null).setWhen(5)));
        // Removing it from the shadow's active set before the removal callback matches what the
        // system does.
        service.cancelNotification(key);
        service.onNotificationRemoved(plain);
        drain();
        assertEquals("[posted " + key + ", updated " + key + ", removed " + key + "]", heard.toString());
        assertEquals("[]", titles(NLManager.get(Phone.app()).getGroups()));
    }

    @Test
    public void lockListShowsRowsAndGroupExpandsAndCollapses() {
        grant();
        connect(sbn(1, 1000, note("A1", "a1", "g")), sbn(2, 3000, note("A2", "a2", "g")),
                sbn(3, 2000, note("S", "single", null)));
        RecyclerView list = openList();
        // Collapsed, the group row's body shows the children's titles A2 then A1.
        assertEquals("[Group:A2A1, Simple:Ssingle]", rows(list));
        list.getChildAt(0).findViewById(R.id.header).performClick();
        Phone.idleFor(500);
        // Expanded, the group row's body is empty and each child gets its own Simple row, newest
        // first.
        assertEquals("[Group:, Simple:A2a2, Simple:A1a1, Simple:Ssingle]", rows(list));
        list.getChildAt(0).findViewById(R.id.header).performClick();
        Phone.idleFor(500);
        assertEquals("[Group:A2A1, Simple:Ssingle]", rows(list));
    }

    @Test
    public void bigTextInboxAndMessagingGetTheirOwnRows() {
        grant();
        Notification.MessagingStyle chat = new Notification.MessagingStyle(new Person.Builder().setName("Me").build());
        Person ann = new Person.Builder().setName("Ann").build();
        // The third message has a null sender, which MessagingStyle treats as the user and shows
        // as Me.
        chat.addMessage("one", 1, ann).addMessage("two", 2, ann).addMessage("three", 3, (Person) null);
        connect(sbn(1, 3000, note("B", "short", null).setStyle(new Notification.BigTextStyle().bigText("long text"))),
                sbn(2, 2000, note("I", "2 new", null).setStyle(new Notification.InboxStyle().addLine("l1").addLine("l2"))),
                sbn(3, 1000, note("M", "three", null).setStyle(chat)));
        RecyclerView list = openList();
        // the platform titles a chat without conversation title by its last sender
        assertEquals("[BigText:Bshort, Inbox:I2 new, Messaging:AnnAnn twoMe three]", rows(list));
        // Expanding the first two rows switches the BigText body to its long text and the Inbox
        // body to its lines.
        list.getChildAt(0).findViewById(R.id.header).performClick();
        Phone.idleFor(500);
        list.getChildAt(1).findViewById(R.id.header).performClick();
        Phone.idleFor(500);
        // an inbox without a big content title keeps its title when expanded
        assertEquals("[BigText:Blong text, Inbox:Il1l2, Messaging:AnnAnn twoMe three]", rows(list));
    }

    @Test
    public void recycledInboxRowShowsAGroupChildsOwnTime() {
        grant();
        long now = System.currentTimeMillis();
        connect(sbn(1, 3000, note("I", "2 new", null).setWhen(now - 2 * 60_000).setStyle(new Notification.InboxStyle().addLine("l1"))),
                sbn(2, 2000, note("C", "child", "g").setWhen(now - 30 * 60_000).setStyle(new Notification.InboxStyle().addLine("c1"))));
        RecyclerView list = openList();
        RecyclerView.Adapter adapter = list.getAdapter();
        // One holder is bound to row 0 and then reused for row 1, as recycling does, so group_time
        // must come from the child's own when and not keep the inbox row's time.
        RecyclerView.ViewHolder row = adapter.createViewHolder(list, adapter.getItemViewType(0));
        adapter.bindViewHolder(row, 0);
        adapter.bindViewHolder(row, 1);
        assertEquals("Inbox:Cchild", rows(list).split(", ")[1].replace("]", ""));
        assertEquals(Utils.formatNotificationTime(Phone.app(), now - 30 * 60_000),
                ((TextView) row.itemView.findViewById(R.id.group_time)).getText().toString());
    }

    @Test
    public void swipeRightCancelsRowThroughListener() {
        grant();
        StatusBarNotification single = sbn(1, 1000, note("S", "single", null));
        StatusBarNotification child = sbn(2, 3000, note("C", "c", "g"));
        StatusBarNotification child2 = sbn(4, 3000, note("C2", "c2", "g"));
        // summary is the group summary for g, posted with two children of the same group.
        StatusBarNotification summary = sbn(3, 2000, note("Sum", "sum", "g").setGroupSummary(true));
        connect(single, child, child2, summary);
        RecyclerView list = openList();
        swipeRight(list, 1);
        // The first swipe leaves a single row in the list.
        assertEquals(1, list.getAdapter().getItemCount());
        swipeRight(list, 0);
        // After both swipes only the two group children are still active, so the single and the
        // summary were cancelled through the listener.
        assertEquals("[" + child.getKey() + ", " + child2.getKey() + "]", keys(service.getActiveNotifications()));
    }

    @Test
    public void testBroadcastsPostGroupedNotificationAndCancelTheLast() {
        NotificationManager manager = (NotificationManager) Phone.app().getSystemService(Context.NOTIFICATION_SERVICE);
        // Two add broadcasts are expected to post two notifications, the second in group bbgroup.
        Phone.app().sendBroadcast(new Intent("com.test.notification.add"));
        Phone.app().sendBroadcast(new Intent("com.test.notification.add"));
        Phone.idle();
        StatusBarNotification[] posted = shadowOf(manager).getActiveNotifications();
        assertEquals(2, posted.length);
        assertEquals("bbgroup", posted[1].getNotification().getGroup());
        Phone.app().sendBroadcast(new Intent("com.test.notification.remove"));
        Phone.idle();
        StatusBarNotification[] left = shadowOf(manager).getActiveNotifications();
        assertEquals(1, left.length);
        // The remove broadcast cancels the notification with the higher id and leaves the lower
        // one.
        assertEquals(Math.min(posted[0].getId(), posted[1].getId()), left[0].getId());
    }

    // --- the phone's part ---

    private void grant() {
        // Writes the listener's flattened component name under the key NLManager reads, so access
        // counts as granted.
        Settings.Secure.putString(Phone.app().getContentResolver(), NLManager.ENABLED_NOTIFICATION_LISTENERS,
                new ComponentName(Phone.app(), NotificationCollectorListener.class).flattenToString());
    }

    private static Notification.Builder note(String title, String text, String group) {
        Notification.Builder b = new Notification.Builder(Phone.app(), "c").setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(title).setContentText(text);
        return group == null ? b : b.setGroup(group);
    }

    private static StatusBarNotification sbn(int id, long postTime, Notification.Builder b) {
        // Package, id and the process's user form the notification key, so two notifications built
        // with the same id share a key.
        return new StatusBarNotification(PKG, PKG, id, null, 0, 0, 0, b.build(), Process.myUserHandle(), postTime);
    }

    /** The system binds the listener service with these notifications active and connects it. */
    private void connect(StatusBarNotification... active) {
        service = Robolectric.buildService(NotificationCollectorListener.class).create().get();
        // Active notifications go into the shadow before onListenerConnected so the service finds
        // them when it connects.
        for (StatusBarNotification s : active) shadowOf(service).addActiveNotification(s);
        service.onListenerConnected();
        drain();
    }

    /** The system posts s, replacing any active one with the same key. */
    private void post(StatusBarNotification s) {
        // Cancelling first keeps at most one entry per key in the shadow's active set.
        service.cancelNotification(s.getKey());
        shadowOf(service).addActiveNotification(s);
        service.onNotificationPosted(s);
        drain();
    }

    private void drain() {
        // The background looper runs first, then the main looper, so anything the service work
        // posts to the main thread also runs before asserting.
        shadowOf(service.bgHandler.getLooper()).idle();
        Phone.idle();
    }

    private void listen() {
        NLManager.get(Phone.app()).addListener(new NLManager.NLListener() {
            public void onInitialUpdate() { heard.add("initial"); }
            public void onNotificationPosted(StatusBarNotification sbn) { heard.add("posted " + sbn.getKey()); }
            public void onNotificationRemoved(StatusBarNotification sbn) { heard.add("removed " + sbn.getKey()); }
            public void onNotificationsUpdated(StatusBarNotification sbn) { heard.add("updated " + sbn.getKey()); }
        });
    }

    /** The lock screen opens and the user taps the notification icons. */
    private static RecyclerView openList() {
        LockActivity lock = Robolectric.buildActivity(LockActivity.class).setup().get();
        // The 500 ms idle lets the lock screen settle before the click, and the 1000 ms idle lets
        // the list switch to notifications.
        Phone.idleFor(500);
        lock.findViewById(R.id.notification_holder).performClick();
        Phone.idleFor(1000);
        return lock.findViewById(R.id.events_scroller);
    }

    /** A finger on the screen drags the row at the given position to the right. */
    private static void swipeRight(RecyclerView list, int position) {
        // Child index matches adapter position only while the list has not scrolled.
        View row = list.getChildAt(position);
        View screen = list.getRootView();
        int[] at = new int[2];
        row.getLocationInWindow(at);
        // Starts 10 px into the row at its vertical middle; ten 30 px moves 10 ms apart end 300 px
        // to the right.
        float x = at[0] + 10, y = at[1] + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        screen.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            screen.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x + i * 30, y, 0));
        }
        screen.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, x + 300, y, 0));
        Phone.idleFor(1000);
    }

    /**
     * Each group becomes its titles with a space after each, for example [A2 A1 , S ].
     */
    private static String titles(List<NotificationGroup> groups) {
        List<String> out = new ArrayList<>();
        for (NotificationGroup g : groups) {
            StringBuilder b = new StringBuilder();
            for (NotificationWrapper w : g.getNotifications()) b.append(w.getTitle()).append(' ');
            out.add(b.toString());
        }
        return out.toString();
    }

    private static String keys(StatusBarNotification[] sbns) {
        List<String> out = new ArrayList<>();
        for (StatusBarNotification s : sbns) out.add(s.getKey());
        return out.toString();
    }

    private static String rows(RecyclerView list) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            RecyclerView.ViewHolder h = list.getChildViewHolder(list.getChildAt(i));
            // Holder class names lose the NotificationViewHolder suffix, giving labels such as
            // Group or Simple.
            out.add(h.getClass().getSimpleName().replace("NotificationViewHolder", "") + ":" + texts(h.itemView));
        }
        return out.toString();
    }

    /** The visible text of a row below its header. */
    private static String texts(View v) {
        // Hidden views and the whole header subtree add nothing, so only the body text is
        // compared.
        if (v.getVisibility() != View.VISIBLE || v.getId() == R.id.header) return "";
        if (v instanceof TextView) return ((TextView) v).getText().toString();
        StringBuilder b = new StringBuilder();
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) b.append(texts(((ViewGroup) v).getChildAt(i)));
        }
        return b.toString();
    }
}
