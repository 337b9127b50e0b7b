/*
 * Keeps the current status-bar notifications and turns them into list rows. A notification
 * listener feeds it through posted, update and removed. update and posted rebuild one list that
 * drops ongoing and empty notifications and sorts newest first, while a second list keeps every
 * active notification. getGroups buckets the kept notifications by group key. uiNotifications
 * wraps those groups with remembered expand state and inserts the children of expanded groups.
 * Registered NLListeners hear about initial loads, posts, removals and updates.
 */
package com.brilenor.widget.nots;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;
import android.service.notification.StatusBarNotification;
import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class NLManager {
  private static NLManager instance;
  public static final String ENABLED_NOTIFICATION_LISTENERS =
      "enabled_notification_listeners";
  public static final String SETTINGS_ACTION =
      "android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS";
  private boolean gotInitialUpdate;
  /**
   * Maps each group name to the last row built for it, so expand state survives the rebuilding of
   * rows. Entries are only added or replaced here, never removed.
   */
  private HashMap<String, ExpandableNotificationGroup> groupCache = new HashMap<String, ExpandableNotificationGroup>();

  public interface NLListener {
    void onInitialUpdate();

    void onNotificationPosted(StatusBarNotification sbn);

    void onNotificationRemoved(StatusBarNotification sbn);

    void onNotificationsUpdated(StatusBarNotification sbn);
  }

  private final Context context;
  private List<StatusBarNotification> notifications;
  /**
   * Holds every active notification, unfiltered; the ongoing-call check reads this list.
   */
  private List<StatusBarNotification> unfilteredNotifications;
  private List<NLListener> listeners;
  private NotificationCollectorListener notificationListener;

  /**
   * Returns an empty list when listener access is missing. Otherwise notifications sharing a group
   * key share one NotificationGroup, and groups are sorted by getWhen descending; for example,
   * when values 100 and 250 put the 250 group first.
   */
  synchronized public List<NotificationGroup> getGroups() {
    List<NotificationGroup> notificationGroups;
    if (!hasPermission(context)) {
      notificationGroups = new ArrayList<>();
    } else {
      HashMap<String, NotificationGroup> grMap = new HashMap<String, NotificationGroup>();

      for (StatusBarNotification statusBarNotification : notifications) {
        NotificationWrapper notificationWrapper = new NotificationWrapper(statusBarNotification);
        if (shouldFilter(statusBarNotification)) {
          continue;
        }
        NotificationGroup notificationGroup = grMap.get(notificationWrapper.getGroupKey());
        if (notificationGroup == null) {
          notificationGroup = new NotificationGroup(notificationWrapper.getGroupKey(),
                                                    notificationWrapper.getPackageName());
          notificationGroup.addNotification(new NotificationWrapper(statusBarNotification));
        } else {
          notificationGroup.addNotification(new NotificationWrapper(statusBarNotification));
        }
        grMap.put(notificationWrapper.getGroupKey(), notificationGroup);
      }

      notificationGroups = new ArrayList<>();

      notificationGroups.addAll(grMap.values());

      Collections.sort(notificationGroups, new Comparator<NotificationGroup>() {
        @Override
        public int compare(NotificationGroup notificationGroup, NotificationGroup t1) {
          return Long.compare(t1.getWhen(), notificationGroup.getWhen());
        }
      });
    }


    return notificationGroups;
  }

  synchronized public List<StatusBarNotification> getNotifications() {
    List<StatusBarNotification> statusBarNotifications;
    if (!hasPermission(context)) {
      statusBarNotifications = new ArrayList<>();
    } else {
      statusBarNotifications = new ArrayList<>();
      statusBarNotifications.addAll(notifications);
    }
    return statusBarNotifications;
  }

  /**
   * Replaces both lists from the active set, and a null array leaves both empty. Only the filtered
   * list is sorted, by post time with the newest first.
   */
  synchronized public void updateNotification(StatusBarNotification[] activeNotifications) {
    notifications.clear();
    unfilteredNotifications.clear();
    if (activeNotifications != null) {
      for (StatusBarNotification notification : activeNotifications) {
        if (!shouldFilter(notification)) {
          notifications.add(notification);
        }
      }
      Collections.sort(notifications, new Comparator<StatusBarNotification>() {
        @Override
        public int compare(StatusBarNotification statusBarNotification,
                           StatusBarNotification t1) {
          return Long.compare(t1.getPostTime(), statusBarNotification.getPostTime());
        }
      });
      unfilteredNotifications.addAll(Arrays.asList(activeNotifications));
    }

  }

  /**
   * Scans the unfiltered list because ongoing notifications are dropped from the filtered one and
   * could never match there.
   */
  synchronized public boolean hasSkypeCall() {
    for (StatusBarNotification notification : unfilteredNotifications) {
      if ("com.skype.raider".equals(notification.getPackageName()) && notification.isOngoing()) {
        return true;
      }
    }
    return false;
  }

  public void removed(StatusBarNotification sbn) {
    for (NLListener listener : listeners) {
      listener.onNotificationRemoved(sbn);
    }
  }

  /**
   * Drops ongoing notifications and those the wrapper reports as empty. updateNotification,
   * getGroups and posted all use this same rule.
   */
  public boolean shouldFilter(StatusBarNotification sbn) {
    NotificationWrapper wrapper = new NotificationWrapper(sbn);
    return wrapper.isOngoing() || wrapper.isEmpty();
  }

  /**
   * Sends the delete intent first and ignores a cancelled PendingIntent. It then asks the platform
   * to cancel, by key on Lollipop and later or by package, tag and id before that. The local entry
   * is removed even when no listener is set, so the list drops it before the next update arrives.
   */
  public void cancel(StatusBarNotification sbn) {
    if (notificationListener != null) {
      if (sbn.getNotification().deleteIntent != null) {
        try {
          sbn.getNotification().deleteIntent.send();
        } catch (PendingIntent.CanceledException e) {
        }
      }
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
        notificationListener.cancelNotification(sbn.getKey());
      } else {
        notificationListener
            .cancelNotification(sbn.getPackageName(),
                                sbn.getTag(), sbn.getId());
      }
    }
    removeNotification(sbn);
  }

  private void removeNotification(StatusBarNotification sbn) {
    StatusBarNotification intemToRemove = null;
    NotificationWrapper wrapper = new NotificationWrapper(sbn);
    // Matches entries by wrapper key; when several entries match, the last one found is removed.
    for (StatusBarNotification notification : notifications) {
      NotificationWrapper we = new NotificationWrapper(notification);
      if (we.getKey().equals(wrapper.getKey())) {
        intemToRemove = notification;
      }
    }
    if (intemToRemove != null) {
      notifications.remove(intemToRemove);
    }
  }

  public void setNotificationListener(NotificationCollectorListener notificationListener) {
    this.notificationListener = notificationListener;
  }

  synchronized public void addListener(NLListener listener) {
    listeners.add(listener);
  }

  synchronized public void removeListener(NLListener listener) {
    listeners.remove(listener);
  }


  public NLManager(final Context context) {
    this.context = context;
    notifications = new ArrayList<>();
    unfilteredNotifications = new ArrayList<>();
    listeners = new ArrayList<>();
  }

  synchronized public static NLManager get(Context context) {
    if (instance == null) {
      instance = new NLManager(context.getApplicationContext());
    }
    return instance;
  }

  /**
   * Reads access from the secure setting that lists enabled listeners. A null value makes contains
   * throw, and the catch turns that into false.
   */
  public boolean hasPermission(Context context) {
    boolean enabled = false;
    try {
      String notificationListeners = Settings.Secure
          .getString(context.getContentResolver(), ENABLED_NOTIFICATION_LISTENERS);
      enabled = notificationListeners.contains(context.getPackageName());
    } catch (Exception e) {
      e.printStackTrace();
    }
    return enabled;
  }

  public void requestPermissions(Context context) {
    final Intent intent = new Intent(SETTINGS_ACTION);
    context.startActivity(intent);
  }

  /**
   * The checks run in order. A filtered notification refreshes the lists without an event. A group
   * summary returns without refreshing. A key already present refreshes and fires
   * onNotificationsUpdated only if its when time changed. Any other notification refreshes and
   * then fires onNotificationPosted. The existing entry is looked up before the refresh, because
   * the refresh replaces it.
   */
  synchronized public void posted(StatusBarNotification sbn,
                                  StatusBarNotification[] activeNotifications) {
    NotificationWrapper wrapper = new NotificationWrapper(sbn);
    if (shouldFilter(sbn)) {
      updateNotification(activeNotifications);
      return;
    } else {
      if (wrapper.isGroupSummary()) {
        return;
      }
    }

    NotificationWrapper exists = null;
    for (StatusBarNotification notification : this.notifications) {
      NotificationWrapper wr = new NotificationWrapper(notification);
      if (wr.getKey().equals(wrapper.getKey())) {
        exists = wr;
        break;
      }
    }

    if (exists != null) {
      updateNotification(activeNotifications);
      // A repost with the same when value refreshes silently, while a new when value notifies
      // listeners.
      if (exists.getNotification().when != wrapper.getNotification().when) {
        for (NLListener listener : listeners) {
          listener.onNotificationsUpdated(sbn);
        }
      }
      return;
    }

    updateNotification(activeNotifications);

    // post event
    for (NLListener listener : listeners) {
      listener.onNotificationPosted(sbn);
    }
  }

  private String getKey(StatusBarNotification statusBarNotification) {
    return String.format("%s:%d", statusBarNotification.getPackageName(),
                         statusBarNotification
                             .getId());
  }

  /**
   * Rebuilds the lists before calling onInitialUpdate, so listeners read the new state.
   */
  synchronized public void update(StatusBarNotification[] activeNotifications) {
    updateNotification(activeNotifications);
    notifyInitialUpdate();
    gotInitialUpdate = true;
  }

  private void notifyInitialUpdate() {
    for (NLListener listener : listeners) {
      listener.onInitialUpdate();
    }
  }

  /**
   * An expanded group row is followed by one single-notification row per child. For example,
   * groups A (expanded, with children a1 and a2) and B give the rows A, a1, a2, B.
   */
  private List<ExpandableNotificationGroup> combinedNotifications(
      List<ExpandableNotificationGroup> mngsNotifications) {
    List<ExpandableNotificationGroup> list = new ArrayList<>();
    for (ExpandableNotificationGroup group : mngsNotifications) {
      list.add(group);
      if (group.isGroup() && group.isExpanded()) {
        List<NotificationWrapper> notificationWrappers = group.getGroupNotifications();
        for (NotificationWrapper mngGroupNotification : notificationWrappers) {
          NotificationGroup notificationGroup = new NotificationGroup(
              mngGroupNotification
                  .getGroupKey(),
              mngGroupNotification
                  .getPackageName());
          notificationGroup.addNotification(mngGroupNotification);
          list.add(new ExpandableNotificationGroup(notificationGroup));
        }
      }
    }
    return list;
  }

  public List<ExpandableNotificationGroup> uiNotifications() {
    return combinedNotifications(cachedNotifications());
  }

  @NonNull
  private List<ExpandableNotificationGroup> cachedNotifications() {
    List<ExpandableNotificationGroup> expandableNotificationGroups = new ArrayList<>();
    for (NotificationGroup group : getGroups()) {
      ExpandableNotificationGroup ceche = groupCache.get(group.getGroupName());
      ExpandableNotificationGroup expandableNotificationGroup = new ExpandableNotificationGroup(
          group);
      expandableNotificationGroup.setExpanded(ceche == null ? false : ceche.isExpanded());
      expandableNotificationGroup.setChanged(ceche == null ? false : ceche.isChanged());
      groupCache.put(group.getGroupName(), expandableNotificationGroup);
      expandableNotificationGroup.update(group);
      expandableNotificationGroups.add(expandableNotificationGroup);
    }
    return expandableNotificationGroups;
  }
}
