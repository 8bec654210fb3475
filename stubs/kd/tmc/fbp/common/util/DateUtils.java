package kd.tmc.fbp.common.util;

import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.util.Date;

/** Stand-in for the treasury library's date helpers; every date but getDataFormat's is a day's start. */
public final class DateUtils {

    public static Date getCurrentDate() {
        return date(LocalDate.now().atStartOfDay());
    }

    public static Date getFirstDayOfMonth(Date date) {
        return date(day(date).withDayOfMonth(1).atStartOfDay());
    }

    public static Date getLastDayOfMonth(Date date) {
        LocalDate day = day(date);
        return date(day.withDayOfMonth(day.lengthOfMonth()).atStartOfDay());
    }

    /** The day the given number of months before the date. */
    public static Date getLastMonth(Date date, int months) {
        return date(day(date).minusMonths(months).atStartOfDay());
    }

    /** The start of the date's day, or with isStart false its end. */
    public static Date getDataFormat(Date date, boolean isStart) {
        return date(day(date).atTime(isStart ? LocalTime.MIN : LocalTime.MAX));
    }

    private static LocalDate day(Date date) {
        return Instant.ofEpochMilli(date.getTime()).atZone(ZoneId.systemDefault()).toLocalDate();
    }

    private static Date date(LocalDateTime time) {
        return Date.from(time.atZone(ZoneId.systemDefault()).toInstant());
    }

    private DateUtils() {}
}
