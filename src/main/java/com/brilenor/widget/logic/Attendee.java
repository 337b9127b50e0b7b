/*
 * Serializable holder for an attendee's name, email, status and image URL. Equality and hashing
 * use only name and email, with null equal to null, so two attendees that differ only in status or
 * image are equal and collapse to one entry in a hash-based set.
 */
package com.brilenor.widget.logic;

import android.text.TextUtils;

import java.io.Serializable;

public class Attendee implements Serializable {

    private String name;
    private String email;
    private Integer status;
    private String imageUrl;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Attendee)) return false;

        Attendee attendee = (Attendee) o;

        if (name != null ? !name.equals(attendee.name) : attendee.name != null) return false;
        return email != null ? email.equals(attendee.email) : attendee.email == null;

    }

    @Override
    public int hashCode() {
        int result = name != null ? name.hashCode() : 0;
        // Standard 31-multiplier combination of the two fields; a null field counts as 0.
        result = 31 * result + (email != null ? email.hashCode() : 0);
        return result;
    }

    public String getTitle() {
        // Uses the email when name is null or empty; returns null if both are missing.
        return !TextUtils.isEmpty(name) ? name : email;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }
}
