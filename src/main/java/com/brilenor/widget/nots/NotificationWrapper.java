/*
 * Wraps either a StatusBarNotification or a bare Notification and reads group flags, keys and text
 * extras from them. Group checks work with either form, but the key, package and text getters go
 * through the StatusBarNotification and so need the wrapper built from one. equals and hashCode
 * both use getKey, which lets lists and groups of wrappers match the same notification across
 * separate wrapper objects.
 */
package com.brilenor.widget.nots;

import android.app.Notification;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Parcelable;
import android.service.notification.StatusBarNotification;
import android.text.TextUtils;

/**
 * Wrapper, get the most out of {@link StatusBarNotification} and {@link Notification} objects.
 */
public class NotificationWrapper {
	private final StatusBarNotification statusBarNotification;
	private final Notification notification;
	/**
	 * Assigned by NotificationGroup.addNotification when a summary joins a group; it stays unset
	 * for members added after the summary.
	 */
	public NotificationWrapper summary;

	public NotificationWrapper(Notification notification) {
		this.notification = notification;
		this.statusBarNotification = null;
	}

	public NotificationWrapper(StatusBarNotification statusBarNotification) {
		this.notification = statusBarNotification.getNotification();
		this.statusBarNotification = statusBarNotification;
	}

	/**
	 * A notification with a group is a summary when FLAG_GROUP_SUMMARY is set and a child when it
	 * is clear; below KITKAT_WATCH both checks return false.
	 */
	public boolean isGroupSummary() {
		// Only notifications with a group name can be a summary or a child.
		return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH && notification.getGroup() != null && (notification.flags & Notification.FLAG_GROUP_SUMMARY) != 0);
	}

	public boolean isGroupChild() {
		return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH && notification.getGroup() != null && (notification.flags & Notification.FLAG_GROUP_SUMMARY) == 0);
	}

	/**
	 * Uses the group key from LOLLIPOP on, and the plain notification key before that, so older
	 * devices put each notification in its own group.
	 */
	public String getGroupKey() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? statusBarNotification.getGroupKey() : statusBarNotification.getKey();
	}

	public String getPackageName() {
		return statusBarNotification.getPackageName();
	}
	/**
	 * A wrapped {@link StatusBarNotification}
	 *
	 * @return may be <code>null</code> if this wrapper wraps a {@link Notification}
	 * @see #NotificationWrapper(android.service.notification.StatusBarNotification)
	 */
	public StatusBarNotification getStatusBarNotification() {
		return statusBarNotification;
	}
	/**
	 * @return the wrapped {@link Notification}
	 */
	public Notification getNotification() {
		return notification;
	}
	/**
	 * @return the {@link ApplicationInfo} for the application that created this notification.
	 */
	public ApplicationInfo getApplicationInfo(Context context) {
		// Returns null when the package is no longer installed.
		PackageManager packageManager = context.getPackageManager();
		ApplicationInfo applicationInfo;
		try {
			applicationInfo = packageManager.getApplicationInfo(statusBarNotification.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			applicationInfo = null;
			e.printStackTrace();
		}
		return applicationInfo;
	}

	/**
	 * Like the text getters below, this reads extras through the StatusBarNotification, so it
	 * needs a wrapper built from one.
	 */
	public String getTemplate() {
		return getStatusBarNotification().getNotification().extras.getString(Notification.EXTRA_TEMPLATE);
	}

	public CharSequence getText() {
		return getStatusBarNotification().getNotification().extras.getCharSequence(Notification.EXTRA_TEXT);
	}

	public CharSequence getSummaryText() {
		return getStatusBarNotification().getNotification().extras.getCharSequence(Notification.EXTRA_SUMMARY_TEXT);
	}

	public CharSequence getBigText() {
		return getStatusBarNotification().getNotification().extras.getCharSequence(Notification.EXTRA_BIG_TEXT);
	}

	public CharSequence getBigTitle() {
		return getStatusBarNotification().getNotification().extras.getCharSequence(Notification.EXTRA_TITLE_BIG);
	}

	public CharSequence getConversationTitle() {
		return getStatusBarNotification().getNotification().extras.getCharSequence(Notification.EXTRA_CONVERSATION_TITLE);
	}

	public Parcelable[] getMessages() {
		return getStatusBarNotification().getNotification().extras.getParcelableArray(Notification.EXTRA_MESSAGES);
	}

	public CharSequence[] getGroupLines() {
		return getStatusBarNotification().getNotification().extras.getCharSequenceArray(Notification.EXTRA_TEXT_LINES);
	}

	public CharSequence getTitle() {
		return getStatusBarNotification().getNotification().extras.getCharSequence(Notification.EXTRA_TITLE);
	}

	public CharSequence getSubTitle() {
		return getStatusBarNotification().getNotification().extras.getCharSequence(Notification.EXTRA_SUB_TEXT);
	}

	/**
	 * The system key, which is also what getKey returns from KITKAT_WATCH on.
	 */
	public String getUniqId() {
		return getStatusBarNotification().getKey();
	}

	/**
	 * Before KITKAT_WATCH the key is built by hand: package "p", id 7 and no tag give "p|7|null",
	 * because string concatenation turns a null tag into "null".
	 */
	public String getKey() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH ? getStatusBarNotification().getKey() : statusBarNotification.getPackageName() + '|'
		    + statusBarNotification.getId() + '|' + statusBarNotification.getTag();
	}

	public boolean isOngoing() {
		return statusBarNotification.isOngoing();
	}

	/**
	 * True only when both title and text are null or zero-length.
	 */
	public boolean isEmpty() {
		return TextUtils.isEmpty(getTitle()) && TextUtils.isEmpty(getText());
	}

	@Override
	public boolean equals(Object o) {
		// Matches by key so that two wrappers around different snapshots of the same notification
		// are equal; hashCode uses the same key to stay consistent.
		if (o instanceof NotificationWrapper) {
			return getKey().equals(((NotificationWrapper) o).getKey());
		}
		return super.equals(o);
	}

	@Override
	public int hashCode() {
		return getKey().hashCode();
	}

}
