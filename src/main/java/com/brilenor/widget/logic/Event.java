package com.brilenor.widget.logic;

import android.text.TextUtils;

/**
 * One event of the companion calendar app, filled by Gson from the JSON of its "event" column.
 * Field names are the JSON keys. Times are epoch milliseconds; duration is an RFC 5545 duration
 * and rrule an RFC 5545 recurrence rule, both used only when set.
 */
public class Event {

    private String title;
    private boolean allDay;
    private long dateStart;
    private long dateEnd;
    private String duration;
    private String rrule;
    private long calendarId;
    private int eventId;
    private String localImage;
    private String locationImage;
    private String webImage;
    private String mapImage;
    /**
     * Drawable resource id in the companion app, the image used when no other image is set.
     */
    private int tempLocalImage;

    /**
     * True for the same event (event id and calendar id) showing the same content: title, all-day
     * flag, start, end and images. Other fields (duration, rrule) are not compared.
     */
    public boolean isEqualsInList(Event other) {
        if (other == null) return false;
        if (this == other) return true;
        return eventId == other.eventId
                && calendarId == other.calendarId
                && allDay == other.allDay
                && dateStart == other.dateStart
                && dateEnd == other.dateEnd
                && tempLocalImage == other.tempLocalImage
                && TextUtils.equals(title, other.title)
                && TextUtils.equals(localImage, other.localImage)
                && TextUtils.equals(locationImage, other.locationImage)
                && TextUtils.equals(webImage, other.webImage)
                && TextUtils.equals(mapImage, other.mapImage);
    }

    public String getTitle() {
        return title;
    }

    public boolean isAllDay() {
        return allDay;
    }

    public long getDateStart() {
        return dateStart;
    }

    public void setDateStart(long dateStart) {
        this.dateStart = dateStart;
    }

    public long getDateEnd() {
        return dateEnd;
    }

    public void setDateEnd(long dateEnd) {
        this.dateEnd = dateEnd;
    }

    public String getDuration() {
        return duration;
    }

    public String getRrule() {
        return rrule;
    }

    public long getCalendarId() {
        return calendarId;
    }

    public int getEventId() {
        return eventId;
    }

    public String getLocalImage() {
        return localImage;
    }

    public String getLocationImage() {
        return locationImage;
    }

    public String getWebImage() {
        return webImage;
    }

    public String getMapImage() {
        return mapImage;
    }

    public int getTempLocalImage() {
        return tempLocalImage;
    }

    @Override
    public String toString() {
        return "Event{title=" + title + ", allDay=" + allDay + ", dateStart=" + dateStart
                + ", dateEnd=" + dateEnd + ", duration=" + duration + ", rrule=" + rrule
                + ", calendarId=" + calendarId + ", eventId=" + eventId + '}';
    }
}
