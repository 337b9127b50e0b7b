/*
 * One row of the lock screen list, holding either a calendar event or a notification group, with
 * the other left null. It supplies the adapter's view type, ids for stable ids and diffing, and
 * the equality checks DiffUtil uses. An event carries its index among events in position, which
 * decides whether the row uses the large or the small layout.
 */
package com.brilenor.widget.ui.events;

import com.brilenor.widget.logic.CalendarHelper;
import com.brilenor.widget.nots.ExpandableNotificationGroup;

public class CombinedItem {
    final private int position;
    private CalendarHelper.EventInfo eventInfo;
    private ExpandableNotificationGroup notificationGroup;
    final private int events;

    /**
     * Notification rows have no event index, so position and events are zero.
     */
    public CombinedItem(ExpandableNotificationGroup notificationGroup) {
        this.notificationGroup = notificationGroup;
        position = 0;
        events = 0;
    }

    public CombinedItem(CalendarHelper.EventInfo info,
                        int position, int events) {
        eventInfo = info;
        this.position = position;
        this.events = events;
    }

    public boolean isEvent() {
        return eventInfo != null;
    }

    public boolean isNotification() {
        return notificationGroup != null;
    }

    public long getID() {
        if (isEvent())
            return eventInfo.getID();
        else
            return notificationGroup.getUniqId();
    }

    /**
     * The event at position 0 gets -1 and any other event gets -2; for example, the third event
     * (position 2) is -2. Notifications use their group's own type.
     */
    public int getItemViewType() {
        if (isEvent()) {
            switch (position) {
                case 0:
                    return -1;
                default:
                    return -2;
            }
        }
        else {
            return notificationGroup.getItemType();
        }
    }

    public CalendarHelper.EventInfo getEventInfo() {
        return eventInfo;
    }

    public ExpandableNotificationGroup getNotificationGroup() {
        return notificationGroup;
    }

    /**
     * An event and a notification never compare equal; items of the same kind defer to the wrapped
     * object's equals.
     */
    @Override
    public boolean equals(Object o) {
        if (o instanceof CombinedItem) {
            CombinedItem other = (CombinedItem) o;
            if (isEvent() && other.isEvent())
                return eventInfo.equals(other.getEventInfo());
            else if (isNotification() && other.isNotification())
                return notificationGroup.equals(other.getNotificationGroup());
        }
        return false;
    }

    public int getPosition() {
        return position;
    }

    public boolean areSame(CombinedItem other) {
        if (isEvent() && other.isEvent() || isNotification() && other.isNotification())
            return getStringId().equals(other.getStringId());
        else
            return false;
    }

    /**
     * Example: calendar 3 and event 42 give "event_3:42". Returns null only when neither object is
     * set, e.g. when the notification constructor was given null.
     */
    public String getStringId() {
        if (isEvent())
            return String.format("event_%d:%d", eventInfo.getCalendarId(), eventInfo.getID());
        else if (isNotification())
            return String.format("notification_%s", notificationGroup.getGlobalUniqString());
        return null;
    }
}
