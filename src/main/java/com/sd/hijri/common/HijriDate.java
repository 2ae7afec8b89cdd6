/*
 * Immutable value pairing a java.time HijrahDate with an hour, minute and second; every field is
 * final and set only by the constructor, which checks no ranges.
 */
package com.sd.hijri.common;

import java.io.Serializable;
import java.time.chrono.HijrahDate;

/** A Hijri (Umm al-Qura) date with a time of day. */
public class HijriDate implements Serializable {
    private final HijrahDate date;
    /**
     * HijriUtil.convertHijriDateToString writes these as two-digit fields, so values above 99
     * would widen the output.
     */
    private final int hour;
    private final int minute;
    private final int second;

    public HijriDate(HijrahDate date, int hour, int minute, int second) {
        this.date = date;
        this.hour = hour;
        this.minute = minute;
        this.second = second;
    }

    public HijrahDate getDate() {
        return date;
    }

    public int getHour() {
        return hour;
    }

    public int getMinute() {
        return minute;
    }

    public int getSecond() {
        return second;
    }
}
