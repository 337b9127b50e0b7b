/*
 * Collects the wrapped notifications that share one package and group name, and picks one member
 * as the representative whose fields the text getters return. When the group has more than one
 * member and is not just a summary with a single child, the representative is the first summary,
 * or else the first member added; otherwise it is simply the first member. addNotification links
 * members to a summary as it arrives. equals compares membership by key, while areSame compares
 * only package and group name.
 */
package com.brilenor.widget.nots;

import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class NotificationGroup {
	private List<NotificationWrapper> notifications;
	private String packageName;
	private String groupName;

	public String getGroupName() {
		return groupName;
	}

	public List<NotificationWrapper> getNotifications() {
		return notifications;
	}

	public String getPackageName() {
		return packageName;
	}

	public NotificationGroup(String groupName, String packageName) {
		this.groupName = groupName;
		this.packageName = packageName;
		notifications = new ArrayList<>();
	}

	/**
	 * Example: summary plus one child gives size 2, but isOneChildInGroup is true, so this is
	 * false; summary plus two children gives true. With one member the size check short-circuits.
	 */
	public boolean isGroup() {
		return this.notifications.size() > 1 && !isOneChildInGroup();
	}

	/**
	 * Needs a non-empty list, because the fallback in getGroupStatusBarNotification calls get(0).
	 */
	public boolean isOneChildInGroup() {
		return getGroupStatusBarNotification().isGroupSummary() && getGroupNotifications().size() == 1;
	}

	/**
	 * Throws IndexOutOfBoundsException on an empty group, since either branch ends in get(0).
	 */
	public NotificationWrapper getStatusBarNotification() {
		return isGroup() ? getGroupStatusBarNotification() : this.notifications.get(0);
	}

	/**
	 * Returns the first summary in insertion order, falling back to the first member added when no
	 * summary exists.
	 */
	private NotificationWrapper getGroupStatusBarNotification() {
		NotificationWrapper statusBarNotification = null;
		for (NotificationWrapper notification : notifications) {
			if (notification.isGroupSummary()) {
				statusBarNotification = notification;
				break;
			}
		}
		if (statusBarNotification == null) {
			statusBarNotification = notifications.get(0);
		}
		return statusBarNotification;
	}

	public CharSequence getTitle() {
		return getStatusBarNotification().getTitle();
	}

	public CharSequence getSubTitle() {
		return getStatusBarNotification().getSubTitle();
	}

	public CharSequence[] getGroupLines() {
		return getStatusBarNotification().getGroupLines();
	}

	public CharSequence getText() {
		return getStatusBarNotification().getText();
	}

	public CharSequence getSummaryText() {
		return getStatusBarNotification().getSummaryText();
	}

	public CharSequence getBigText() {
		return getStatusBarNotification().getBigText();
	}

	public CharSequence getBigTitle() {
		return getStatusBarNotification().getBigTitle();
	}

	public CharSequence getConversationTitle() {
		return getStatusBarNotification().getConversationTitle();
	}

	public Parcelable[] getMessages() {
		return getStatusBarNotification().getMessages();
	}

	/**
	 * Only members that have a group and lack the summary flag; the summary and ungrouped
	 * notifications are left out.
	 */
	public List<NotificationWrapper> getGroupNotifications() {
		List<NotificationWrapper> groupNotifications = new ArrayList<>();
		for (NotificationWrapper statusBarNotification : notifications) {
			if (statusBarNotification.isGroupChild()) {
				groupNotifications.add(statusBarNotification);
			}
		}
		return groupNotifications;
	}

	/**
	 * Post time of the representative, which must wrap a StatusBarNotification for this call to
	 * work.
	 */
	public long getWhen() {
		return getStatusBarNotification().getStatusBarNotification().getPostTime();
	}

	public void addNotification(NotificationWrapper notificationWrapper) {
		notifications.add(notificationWrapper);
		// Only members present at this moment get the link, the summary included. Example: adding
		// child A, summary S, then child B leaves A.summary and S.summary set to S and B.summary
		// unset.
		if (notificationWrapper.isGroupSummary()) {
			for (NotificationWrapper wrap : notifications) {
				wrap.summary = notificationWrapper;
			}
		}
	}

	public NotificationWrapper getGroupSummaryNotification() {
		for (NotificationWrapper notification : notifications) {
			if (notification.isGroupSummary()) {
				return notification;
			}
		}
		return null;
	}

	/**
	 * Order-insensitive comparison using NotificationWrapper.equals, so by key. With duplicates,
	 * [a,a,b] and [a,b,b] compare equal, since sizes match and each contains every element of the
	 * other. Non-group arguments fall back to identity.
	 */
	@Override public boolean equals(Object o) {
		if (o instanceof NotificationGroup) {
			NotificationGroup oGroup = (NotificationGroup) o;
			if (oGroup.notifications.size() != notifications.size()) {
				return false;
			}
			for (NotificationWrapper n : notifications) {
				if (!oGroup.notifications.contains(n)) {
					return false;
				}
			}
			for (NotificationWrapper n : oGroup.notifications) {
				if (!notifications.contains(n)) {
					return false;
				}
			}
			return true;
		}
		return super.equals(o);
	}

	/**
	 * Ignores the members entirely, so two groups with different contents can be the same group.
	 */
	public boolean areSame(NotificationGroup notificationGroup) {
		return packageName.equals(notificationGroup.packageName) && groupName.equals(notificationGroup.groupName);
	}

	/**
	 * Order-dependent: members with keys k1 then k2 in package p and group g give "p:g:k1_k2_".
	 */
	public String getUniqId() {
		StringBuilder nots = new StringBuilder();
		for (NotificationWrapper w : notifications) {
			nots.append(w.getUniqId());
			nots.append("_");
		}
		return String.format("%s:%s:%s", packageName, groupName, nots.toString());
	}
}
