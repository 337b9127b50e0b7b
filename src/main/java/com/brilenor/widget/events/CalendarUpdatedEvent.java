/*
 * An empty marker object with no fields; only its type carries meaning.
 */
package com.brilenor.widget.events;

public class CalendarUpdatedEvent {

    public CalendarUpdatedEvent(){

    }
}
