package com.sd.hijri.common;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.chrono.HijrahChronology;
import java.time.chrono.HijrahDate;
import java.time.temporal.ChronoField;
import java.util.Date;

/**
 * Hijri (Umm al-Qura) conversions with java.time's HijrahDate. A Hijri date kept in a number is
 * yyyyMMdd; in text it is yyyyMMdd, optionally followed by '.' and the time as hhmmss digits.
 */
public class HijriUtil {
    /** Date only. */
    public static final int DATE = 1;
    /** Date with hours and minutes. */
    public static final int DATE_MINUTES = 2;
    /** Date with hours, minutes and seconds. */
    public static final int DATE_SECONDS = 3;
    /** Day first: dd/MM/yyyy. */
    public static final int DAY_FIRST = 1;
    /** Year first: yyyy/MM/dd. */
    public static final int YEAR_FIRST = 2;

    private HijriUtil() {
    }

    public static HijriDate convertUtilDateToHijriDate(Date date) {
        LocalDateTime t = LocalDateTime.ofInstant(java.time.Instant.ofEpochMilli(date.getTime()), ZoneId.systemDefault());
        return new HijriDate(HijrahDate.from(t.toLocalDate()), t.getHour(), t.getMinute(), t.getSecond());
    }

    /** Reads yyyyMMdd[.hhmmss]. */
    public static HijriDate convertStringToHijriDate(String date) {
        String digits = date.trim();
        HijrahDate d = HijrahChronology.INSTANCE.date(Integer.parseInt(digits.substring(0, 4)),
                                                      Integer.parseInt(digits.substring(4, 6)),
                                                      Integer.parseInt(digits.substring(6, 8)));
        int dot = digits.lastIndexOf('.');
        String time = extractFraction(dot >= 0 ? digits.substring(dot + 1) : "", DATE_SECONDS);
        return new HijriDate(d, Integer.parseInt(time.substring(0, 2)), Integer.parseInt(time.substring(2, 4)),
                             Integer.parseInt(time.substring(4, 6)));
    }

    /**
     * Writes the date with as much time as type asks (DATE, DATE_MINUTES or DATE_SECONDS), day
     * first or year first as order asks (DAY_FIRST or YEAR_FIRST).
     */
    public static String convertHijriDateToString(HijriDate date, int type, int order) {
        if (date == null)
            return "";
        int y = date.getDate().get(ChronoField.YEAR);
        int m = date.getDate().get(ChronoField.MONTH_OF_YEAR);
        int d = date.getDate().get(ChronoField.DAY_OF_MONTH);
        String out = order == YEAR_FIRST ? String.format("%04d/%02d/%02d", y, m, d) : String.format("%02d/%02d/%04d", d, m, y);
        if (type == DATE_MINUTES)
            out += String.format(" %02d:%02d", date.getHour(), date.getMinute());
        else if (type == DATE_SECONDS)
            out += String.format(" %02d:%02d:%02d", date.getHour(), date.getMinute(), date.getSecond());
        return out;
    }

    /** The time digits after a date's '.', padded to hhmmss and cut to what type asks. */
    public static String extractFraction(String digits, int type) {
        StringBuilder sb = new StringBuilder(digits == null ? "" : digits.replaceAll("[^0-9]", ""));
        while (sb.length() < 6)
            sb.append('0');
        String time = sb.substring(0, 6);
        return type == DATE ? "" : type == DATE_MINUTES ? time.substring(0, 4) : time;
    }

    /** yyyyMMdd number as dd/MM/yyyy; empty for null. */
    public static String convertHijriBigDecimalToString(BigDecimal hijriDate) {
        if (hijriDate == null)
            return "";
        String s = String.format("%08d", hijriDate.longValue());
        return s.substring(6, 8) + "/" + s.substring(4, 6) + "/" + s.substring(0, 4);
    }

    /** The Hijri date of a Gregorian date as the number yyyyMMdd. */
    public static BigDecimal getHijriDate(Date gregorian) {
        HijrahDate h = convertUtilDateToHijriDate(gregorian).getDate();
        return new BigDecimal(h.get(ChronoField.YEAR) * 10000 + h.get(ChronoField.MONTH_OF_YEAR) * 100 +
                              h.get(ChronoField.DAY_OF_MONTH));
    }

    /** The Gregorian date of a Hijri yyyyMMdd number. */
    public static java.sql.Date getSQLDate(BigDecimal hijri) {
        int v = hijri.intValue();
        HijrahDate h = HijrahChronology.INSTANCE.date(v / 10000, v / 100 % 100, v % 100);
        return java.sql.Date.valueOf(LocalDate.from(h));
    }
}
