/*
 * Checks the static date helpers of DateTools against values built independently with java.time.
 * The helpers cover reading the clock, taking parts of date strings, converting between patterns,
 * comparing, finding period bounds, shifting by units and locating the start of a stair cycle.
 * Expectations that depend on the run date are rebuilt from LocalDate.now() inside each test, so
 * the assertions hold on any day. Those built from epoch millis go through format, so they follow
 * the machine's time zone.
 */
package com.af.plugins;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.time.temporal.TemporalAdjusters;
import java.util.Date;

import org.junit.jupiter.api.Test;

class DateToolsTest {
    /**
     * Matches the full timestamp text that DateTools produces, so getNow2 can be parsed back and
     * millis can be formatted for comparison.
     */
    private static final DateTimeFormatter DATE_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    // 期望值按本机时区由java.time算出
    private static String format(long millis) {
        // Because the zone is the machine's, the text for a given millis value differs between
        // machines. That is why formatLongToDate and dateDisp are checked against this helper
        // rather than against literals.
        return Instant.ofEpochMilli(millis).atZone(ZoneId.systemDefault()).format(DATE_TIME);
    }

    @Test
    void nowFollowsTheClock() {
        // Reading the clock before getNow, and calling getCurrentTimeMillis after it, brackets
        // getNow between two readings. Swapping the order would make the check fail on a fast
        // machine.
        long before = System.currentTimeMillis();
        long now = DateTools.getNow().getTime();
        assertTrue(before <= now && now <= DateTools.getCurrentTimeMillis());
        LocalDateTime time = LocalDateTime.parse(DateTools.getNow2(), DATE_TIME);
        // getNow2 has only second precision and is read at a different moment from
        // LocalDateTime.now(), so a 5-second tolerance replaces equality.
        assertTrue(Math.abs(ChronoUnit.SECONDS.between(time, LocalDateTime.now())) < 5);
        LocalDate today = LocalDate.now();
        assertEquals(today.toString(), DateTools.getNow("yyyy-MM-dd"));
        assertEquals(String.valueOf(today.getYear()), DateTools.getNowYear());
        // String.valueOf of the int means the month has no leading zero, for example March is
        // expected as "3", not "03"; getNowDay is the same.
        assertEquals(String.valueOf(today.getMonthValue()), DateTools.getNowMonth());
        assertEquals(today.getMonthValue(), DateTools.getNowMonthAsInt());
        assertEquals(String.valueOf(today.getDayOfMonth()), DateTools.getNowDay());
        // java.time numbers Monday as 1 through Sunday as 7, and % 7 maps Sunday to 0 while
        // leaving Monday to Saturday as 1 to 6.
        assertEquals(String.valueOf(today.getDayOfWeek().getValue() % 7), DateTools.getNowDayOfWeek());
    }

    @Test
    void partsOfADate() throws Exception {
        // getMonth and getDate accept both date-only text and a full timestamp, and return plain
        // ints.
        assertEquals(3, DateTools.getMonth("2020-03-13"));
        assertEquals(3, DateTools.getMonth("2020-03-13 12:20:12"));
        assertEquals(13, DateTools.getDate("2020-03-13"));
        assertEquals(13, DateTools.getDate("2020-03-13 12:20:12"));
        // The year and month are joined with no separator, for example "2020-04-13 12:12:12" gives
        // "202004".
        assertEquals("202004", DateTools.getYearMonth("2020-04-13 12:12:12"));
        assertEquals("202011", DateTools.getYearMonth("2020-11-13"));
    }

    @Test
    void formatConversion() throws Exception {
        // Date-only text is padded to midnight in the full pattern.
        assertEquals("2020-03-10 00:00:00", DateTools.formatConvert("2020-03-10"));
        // A 14-digit compact yyyyMMddHHmmss string is spread into the dashed pattern.
        assertEquals("2020-03-10 10:52:14", DateTools.formatDateTime("20200310105214"));
        // The input pattern lacks seconds, so the output fills them as 00.
        assertEquals("2020-03-10 10:52:00", DateTools.formatDateTime("2020/03/10 10:52", "yyyy/MM/dd HH:mm"));
        assertEquals("2020年03月10日", DateTools.formatDateTime("2020-03-10 10:52:14", "yyyy-MM-dd HH:mm:ss", "yyyy年MM月dd日"));
        // formatLongToDate is an instance method and takes epoch millis as text.
        assertEquals(format(1583808734000L), new DateTools().formatLongToDate("1583808734000"));
    }

    @Test
    void comparison() throws Exception {
        assertTrue(DateTools.compareDate("2020-03-10 10:00:00", "2020-03-09 23:59:59"));
        assertFalse(DateTools.compareDate("2020-03-09 23:59:59", "2020-03-10 10:00:00"));
        // Equal timestamps give true, so compareDate means "first is not earlier than second".
        assertTrue(DateTools.compareDate("2020-03-10 10:00:00", "2020-03-10 10:00:00"));
        // The second value carries a time that the yyyy-MM-dd pattern lacks, and still counts as
        // not earlier than the first.
        assertTrue(DateTools.compareFormatDate("2020-03-10", "2020-03-10 08:00", "yyyy-MM-dd"));
        assertFalse(DateTools.compareFormatDate("2020-03-09", "2020-03-10", "yyyy-MM-dd"));
    }

    @Test
    void periodStartAndEnd() {
        // February 2020 is in a leap year, so the month end expected below is the 29th.
        String date = "2020-02-10 10:52:14";
        assertEquals("2020-02-01 00:00:00", DateTools.getStartDate(date, "month"));
        // Unit names are accepted in any letter case: "month", "YEAR" and "day".
        assertEquals("2020-01-01 00:00:00", DateTools.getStartDate(date, "YEAR"));
        // The third argument is the output pattern and replaces the full timestamp form.
        assertEquals("2020-02-10", DateTools.getStartDate(date, "day", "yyyy-MM-dd"));
        assertEquals("2020-02-29 23:59:59", DateTools.getEndDate(date, "month"));
        assertEquals("2020-12-31", DateTools.getEndDate(date, "year", "yyyy-MM-dd"));
        assertEquals("2020-02-10 23:59:59", DateTools.getEndDate(date, "day"));
        // LocalDate.toString gives yyyy-MM-dd, the form these month helpers are expected to
        // return.
        LocalDate firstDay = LocalDate.now().withDayOfMonth(1);
        assertEquals(firstDay.toString(), DateTools.getCurrentMonthStart());
        assertEquals(firstDay.minusMonths(1).toString(), DateTools.getLastMonthStart());
        assertEquals(firstDay.minusMonths(2).toString(), DateTools.getFrontLastMonthStart());
        assertEquals(firstDay.plusMonths(1).with(TemporalAdjusters.lastDayOfMonth()).toString(), DateTools.getNextMonthEnd());
        // Empty date text and an empty unit are each expected to throw a RuntimeException.
        assertThrows(RuntimeException.class, () -> DateTools.getStartDate("", "month"));
        assertThrows(RuntimeException.class, () -> DateTools.getEndDate(date, ""));
    }

    @Test
    void shifting() throws Exception {
        // nextMonth gives the named day of the following month at midnight. December rolls the
        // year, so 2020-12-15 gives 2021-01-25.
        assertEquals("2020-12-25 00:00:00", DateTools.nextMonth("2020-11-30 10:00:00", "25"));
        assertEquals("2021-01-25 00:00:00", DateTools.nextMonth("2020-12-15 08:30:00", "25"));
        LocalDate today = LocalDate.now();
        // A null pattern is expected to give yyyy-MM-dd, and the unit name is case-insensitive.
        assertEquals(today.minusYears(1).toString(), DateTools.getDiffDate("YEAR", "-1", null));
        assertEquals(today.plusMonths(2).format(DateTimeFormatter.ofPattern("yyyy-MM")), DateTools.getDiffDate("month", "2", "yyyy-MM"));
        assertEquals(today.minusDays(10).toString(), DateTools.getDiffDate("DATE", "-10", null));
        assertEquals("2021-01-31 10:00:00", DateTools.getDelayDate("2020-01-31 10:00:00", "YEAR", "1"));
        // Adding one month to January 31 is expected to clamp to the last day of February (29 in
        // 2020) while keeping the time of day.
        assertEquals("2020-02-29 10:00:00", DateTools.getDelayDate("2020-01-31 10:00:00", "month", "1"));
        // Going back 31 days from 2020-01-31 crosses into the previous year.
        assertEquals("2019-12-31 10:00:00", DateTools.getDelayDate("2020-01-31 10:00:00", "DAY", "-31"));
        // WEEK is not an accepted unit and is expected to throw.
        assertThrows(RuntimeException.class, () -> DateTools.getDelayDate("2020-01-31 10:00:00", "WEEK", "1"));
    }

    @Test
    void stairCycleStart() throws Exception {
        LocalDate today = LocalDate.now();
        // 12个月的周期从08-31开始：本周期开始于不晚于今天的最近一个08-31
        LocalDate start = LocalDate.of(today.getYear(), 8, 31);
        // If this year's 08-31 is still ahead, the current cycle began on last year's 08-31.
        if (start.isAfter(today)) {
            start = start.minusYears(1);
        }
        assertEquals(start.toString(), DateTools.getStairStartDate("08-31", 12, DateTools.getNow2()));
        // A full yyyy-MM-dd start is reduced to its month and day, so the year 2019 is ignored and
        // the cycle starts January 1 of the current year.
        assertEquals(today.getYear() + "-01-01", DateTools.getStairStartDate("2019-01-01", 12, DateTools.getNow2()));
        // 按handdate所在的月和日定周期，周期可以是文本
        int last = today.getYear() - 1;
        // A 3-month cycle from 01-01 covers January to March, so handdate 03-10 falls in the cycle
        // that starts 01-01 of the same year.
        assertEquals(last + "-01-01", DateTools.getStairStartDate("01-01", 3, last + "-03-10"));
        // A handdate after 08-20 in the same year keeps that year's 08-20, and the time part of
        // handdate is accepted.
        assertEquals(last + "-08-20", DateTools.getStairStartDate("08-20", 12, last + "-08-25 10:00:00"));
        // A handdate before 08-20 falls back to the previous year's 08-20. The cycle here is given
        // as the text "12".
        assertEquals((last - 1) + "-08-20", DateTools.getStairStartDate("08-20", "12", last + "-08-10"));
        // isLowerDay is expected to be true for a day after today's day of month, and false for
        // today's day itself.
        assertTrue(DateTools.isLowerDay(today.getDayOfMonth() + 1));
        assertFalse(DateTools.isLowerDay(today.getDayOfMonth()));
        // An empty start, a null cycle and an empty handdate are each expected to throw.
        assertThrows(Exception.class, () -> DateTools.getStairStartDate("", 12, DateTools.getNow2()));
        assertThrows(Exception.class, () -> DateTools.getStairStartDate("08-31", null, DateTools.getNow2()));
        assertThrows(Exception.class, () -> DateTools.getStairStartDate("08-31", 12, ""));
    }

    @Test
    void dateDisp() {
        long millis = 1583808734000L;
        // The later date (the second argument) is printed first, then a dash and the earlier date,
        // then the difference in milliseconds: 90000 ms is 90 seconds.
        assertEquals(format(millis + 90000) + "-" + format(millis) + " 时间差:90000",
                DateTools.dateDisp(new Date(millis), new Date(millis + 90000)));
    }
}
