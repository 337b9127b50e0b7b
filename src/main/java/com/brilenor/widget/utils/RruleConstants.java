/*
 * String constants for recurrence rule text, shared so callers spell them alike: part names such
 * as FREQ and INTERVAL, and frequency values from DAILY to YEARLY.
 */
package com.brilenor.widget.utils;

public class RruleConstants {
    public static final String RULE_FREQ = "FREQ";
    public static final String RULE_BY_DAY = "BYDAY";
    public static final String RULE_BY_WEEK = "BYWEEK";
    public static final String RULE_BY_MONTH = "BYMONTH";
    public static final String RULE_BY_YEAR = "BYYEAR";
    public static final String RULE_INTERVAL = "INTERVAL";
    public static final String VALUE_DAILY = "DAILY";
    public static final String VALUE_WEEKLY = "WEEKLY";
    public static final String VALUE_MONTHLY = "MONTHLY";
    public static final String VALUE_YEARLY = "YEARLY";
}
