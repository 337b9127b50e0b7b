/*
 * Wraps a NotificationGroup as one row of an expandable list and forwards the content getters to
 * it. The expanded and changed state is recorded in the shared NotificationExpander. getItemType
 * picks the layout from the group flag or from the notification's template class name. equals
 * consumes the expander's change mark, so a list comparison sees one difference after an expand
 * toggle.
 */
package com.brilenor.widget.nots;

import android.app.Notification;
import android.os.Build;
import android.os.Parcelable;
import android.text.TextUtils;

import com.brilenor.widget.logic.NotificationExpander;

import java.util.List;
import java.util.UUID;

public class ExpandableNotificationGroup {
  private NotificationGroup notificationGroup;
  /**
   * These are the row kinds returned by getItemType; TYPE_GROUP takes precedence over any
   * template.
   */
  public static final int TYPE_GROUP = 1;
  public static final int TYPE_SINGLE = 2;
  public static final int TYPE_BIG_TEXT = 3;
  public static final int TYPE_INBOX = 4;
  public static final int TYPE_MESSAGING = 5;

  private UUID uuid = UUID.randomUUID();
  private boolean changed;

  public boolean isChanged() {
    return changed;
  }

  public void setChanged(boolean changed) {
    this.changed = changed;
  }

  public NotificationGroup getNotificationGroup() {
    return notificationGroup;
  }

  @Override
  public boolean equals(Object obj) {
    // This has side effects. If the expander marks this item changed, the mark and the local flag
    // are cleared and false is returned without comparing groups. Only the first comparison after
    // a toggle therefore reports a difference, and later ones compare the wrapped groups.
    boolean does = false;
    if (obj instanceof ExpandableNotificationGroup) {
      ExpandableNotificationGroup another = (ExpandableNotificationGroup) obj;
      if (NotificationExpander.get().isChanged(this)) {
        NotificationExpander.get().unchange(this);
        changed = false;
      } else {
        does = notificationGroup.equals(another.getNotificationGroup());
      }
    }
    return does;
  }

  public ExpandableNotificationGroup(NotificationGroup notificationGroup) {
    this.notificationGroup = notificationGroup;
  }

  /**
   * Takes the int hash of the group's id and widens it to long, so distinct ids can share a value.
   */
  public long getUniqId() {
    return notificationGroup.getUniqId().hashCode();
  }


  public boolean isExpanded() {
    return NotificationExpander.get().isExpanded(this);
  }

  public void setExpanded(boolean expanded) {
    // Once set, changed stays true until equals or setChanged clears it. The change is marked in
    // the expander before the new expanded value is stored.
    changed = changed || isExpanded() != expanded;
    if (changed) {
      NotificationExpander.get().setChanged(this);
    }
    NotificationExpander.get().set(this, expanded);
  }

  public int getItemType() {
    int type;
    if (isGroup()) {
      type = TYPE_GROUP;
    } else {
      // The template is a class name string. Class.forName resolves it, and identity comparison
      // picks the style; for example, a BigTextStyle template yields TYPE_BIG_TEXT.
      String template = notificationGroup.getStatusBarNotification().getTemplate();
      type = TYPE_SINGLE;
      if (!TextUtils.isEmpty(template)) {
        try {
          Class<?> templateClass = Class.forName(template);
          if (templateClass == Notification.BigTextStyle.class) {
            type = TYPE_BIG_TEXT;
          }
          if (templateClass == Notification.InboxStyle.class) {
            type = TYPE_INBOX;
          }
          // MessagingStyle is only referenced on API 24 and later, where that class exists.
          if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            if (templateClass == Notification.MessagingStyle.class) {
              type = TYPE_MESSAGING;
            }
          }
        } catch (ClassNotFoundException e) {
          // unknown template: shown as a single notification
        }
      }
    }
    return type;
  }

  public boolean isGroup() {
    return notificationGroup.isGroup();
  }

  public NotificationWrapper getStatusBarNotification() {
    return notificationGroup.getStatusBarNotification();
  }

  public CharSequence getTitle() {
    return notificationGroup.getTitle();
  }

  public CharSequence getSubTitle() {
    return notificationGroup.getSubTitle();
  }

  public CharSequence[] getGroupLines() {
    return notificationGroup.getGroupLines();
  }

  public CharSequence getText() {
    return notificationGroup.getText();
  }

  public CharSequence getSummaryText() {
    return notificationGroup.getSummaryText();
  }

  public CharSequence getBigText() {
    return notificationGroup.getBigText();
  }

  public CharSequence getBigTitle() {
    return notificationGroup.getBigTitle();
  }

  public void toggleExpand() {
    NotificationExpander.get().toggle(this);
  }

  public CharSequence getConversationTitle() {
    return notificationGroup.getConversationTitle();
  }

  public Parcelable[] getMessages() {
    return notificationGroup.getMessages();
  }

  public List<NotificationWrapper> getGroupNotifications() {
    return notificationGroup.getGroupNotifications();
  }

  public void update(NotificationGroup group) {
    notificationGroup = group;
  }

  public NotificationWrapper getGroupSummaryNotification() {
    return notificationGroup.getGroupSummaryNotification();
  }

  public boolean areSame(ExpandableNotificationGroup notificationGroup) {
    return this.notificationGroup.areSame(notificationGroup.notificationGroup);
  }

  /**
   * Uses only the package and group name, so two groups from one package with the same group name
   * share this string. The global form appends the group's id.
   */
  public String getUniqString() {
    return notificationGroup.getPackageName() + ":" + notificationGroup.getGroupName();
  }

  public String getGlobalUniqString() {
    return notificationGroup.getPackageName() + ":" + notificationGroup.getGroupName() + ":"
        + notificationGroup.getUniqId();
  }

}
