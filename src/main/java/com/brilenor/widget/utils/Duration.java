package com.brilenor.widget.utils;

import java.text.ParseException;

/**
 * RFC 5545 duration such as "P1D", "PT1H30M", "P2W", "PT45S", "-PT15M" or "+P1DT2H". Like the
 * platform calendar, the "T" is optional ("P3600S" is an hour) and "M" always means minutes. A
 * day is taken as 24 hours.
 */
public class Duration {

    private long millis;

    /**
     * Replaces the current value. Throws on text that is not a duration, e.g. null, "", "1D",
     * "P", "PT", "P1DT", "PD", "P1" or "P1Y"; the value is then zero.
     */
    public void parse(String str) throws ParseException {
        millis = 0;
        if (str == null) {
            throw new ParseException("Duration is null", 0);
        }
        String s = str.trim();
        int sign = 1;
        int index = 0;
        if (s.startsWith("-") || s.startsWith("+")) {
            sign = s.charAt(0) == '-' ? -1 : 1;
            index++;
        }
        if (index >= s.length() || s.charAt(index) != 'P') {
            throw new ParseException("Expected 'P' in duration \"" + str + "\"", index);
        }
        index++;
        boolean time = false;
        int units = 0;
        long seconds = 0;
        long n = 0;
        int digits = 0;
        for (; index < s.length(); index++) {
            char c = s.charAt(index);
            if (c >= '0' && c <= '9') {
                // At most 9 digits, so the sum below cannot overflow.
                if (++digits > 9) {
                    throw new ParseException("Number too long in duration \"" + str + "\"", index);
                }
                n = n * 10 + (c - '0');
            } else if (c == 'T' && !time && digits == 0) {
                time = true;
                units = 0;
            } else if (digits > 0 && "WDHMS".indexOf(c) >= 0) {
                long unitSeconds = c == 'W' ? 7 * 24 * 3600 : c == 'D' ? 24 * 3600 : c == 'H' ? 3600 : c == 'M' ? 60 : 1;
                seconds += n * unitSeconds;
                units++;
                n = 0;
                digits = 0;
            } else {
                throw new ParseException("Unexpected '" + c + "' in duration \"" + str + "\"", index);
            }
        }
        // A number without its unit, or nothing after "P" or "T", is incomplete.
        if (digits > 0 || units == 0) {
            throw new ParseException("Incomplete duration \"" + str + "\"", s.length());
        }
        millis = sign * seconds * 1000;
    }

    /**
     * Example: after parse("PT1H30M"), addTo(0) returns 5400000.
     */
    public long addTo(long millis) {
        return millis + this.millis;
    }
}
