/*
 * Static helpers for reading the clock, turning date text from one pattern into another, finding
 * the first or last moment of a month or year, moving a date by years, months or days, and working
 * out where a tiered cycle starts for a meter-reading order. Most methods parse a string with
 * SimpleDateFormat or DateTimeFormatter, do arithmetic on a Calendar or LocalDate, and format the
 * result back to a string. The class has no fields, and each call builds its own formatter and
 * Calendar, so calls need no set order. The stair-cycle calculation relies on getMonth, getDate
 * and isLastYear.
 */
package com.af.plugins;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.TemporalAdjusters;
import java.util.Calendar;
import java.util.Date;

public class DateTools {

    /**
     * 获取当前时间
     *
     */
    public static Date getNow() {
        return new Date();
    }

    /**
     * 获取当前时间 格式yyyy-MM-dd HH:mm:ss
     *
     */
    public static String getNow2() {
        return getNow("yyyy-MM-dd HH:mm:ss");
    }

    /**
     * 获取当前时间毫秒
     *
     */
    public static long getCurrentTimeMillis() {
        return System.currentTimeMillis();
    }

    /**
     * 获取当前时间 自定义格式
     *
     */
    public static String getNow(String format) {
        // The pattern comes straight from the caller, so an invalid pattern letter makes the
        // SimpleDateFormat constructor throw IllegalArgumentException.
        SimpleDateFormat formatter = new SimpleDateFormat(format);
        return formatter.format(new Date());
    }

    /**
     * 获取当前年
     *
     */
    public static String getNowYear() {
        Calendar now = Calendar.getInstance();
        int year = now.get(Calendar.YEAR);
        return String.valueOf(year);
    }

    /**
     * 获取当前月
     *
     */
    public static String getNowMonth() {
        Calendar now = Calendar.getInstance();
        int month = now.get(Calendar.MONTH);
        // Calendar.MONTH counts from 0, so January reads as 0; adding 1 gives the usual 1 to 12.
        return String.valueOf(month+1);
    }


    /**
     * 获取当前月 int
     *
     */
    public static int getNowMonthAsInt() {
        // Reuses the string from getNowMonth, so the result is already 1-based.
        return Integer.valueOf(getNowMonth());
    }

    /**
     * 获取当前天
     *
     */
    public static String getNowDay() {
        Calendar now = Calendar.getInstance();
        int day = now.get(Calendar.DAY_OF_MONTH);
        return String.valueOf(day);
    }

    /**
     * 获取当前天是周几
     *
     */
    public static String getNowDayOfWeek() {
        Calendar now = Calendar.getInstance();
        int dayOfWeek = now.get(Calendar.DAY_OF_WEEK);
        // DAY_OF_WEEK runs from Sunday = 1 to Saturday = 7, so subtracting 1 gives 0 for Sunday
        // through 6 for Saturday.
        return String.valueOf(dayOfWeek-1);
    }



    /**
     * 获取一个日期中的月份
     * 参数 2020-03-13 12:20:12
     * @param date
     * @return int
     */
    public static int getMonth(String date) throws ParseException{

        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        Date getDate;
        try {
            // DateFormat.parse(String) does not have to consume the whole text, so "yyyy-MM-dd"
            // already accepts a value that also carries a time. The fallback only runs when even
            // the date prefix fails to parse.
            getDate = format.parse(date);
        }catch (ParseException e){
            format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            getDate = format.parse(date);
        }

        Calendar cal = Calendar.getInstance();
        cal.setTime(getDate);

        // MONTH is 0-based, so a March input yields 2 + 1 = 3.
        return cal.get(Calendar.MONTH)+1;
    }
    /**
     * 获取一个日期中的天
     * 参数 2020-03-13 12:20:12
     * @param date
     * @return int
     */
    public static int getDate(String date) throws ParseException{

        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        Date getDate;
        try {
            // As in getMonth, a trailing time is ignored by this parse, and the second pattern is
            // tried only when it fails.
            getDate = format.parse(date);
        }catch (ParseException e){
            format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            getDate = format.parse(date);
        }

        Calendar cal = Calendar.getInstance();
        cal.setTime(getDate);

        // Calendar.DATE is the day of the month, so an input on the 13th gives 13.
        return cal.get(Calendar.DATE);
    }


    /**
     * 获取一个日期中的年和月
     * @param date 2020-04-13 12:12:12
     * @return 202004
     * @throws ParseException
     */
    public static String getYearMonth(String date) throws ParseException{

        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        // Only the date prefix is read, so the time part in the documented example is ignored.
        Date getDate = format.parse(date);

        Calendar cal = Calendar.getInstance();
        cal.setTime(getDate);
        String year = String.valueOf(cal.get(Calendar.YEAR));
        String month = String.valueOf(cal.get(Calendar.MONTH)+1);
        format = new SimpleDateFormat("yyyyMM");
        // The month is not zero-padded here, so year 2020 and month 4 give "20204". Parsing that
        // with yyyyMM and formatting it again yields "202004", which adds the two-digit month.
        getDate = format.parse(year+month);
        return format.format(getDate);
    }



    /**
     * 日期格式转化 格式yyyy-MM-dd --->yyyy-MM-dd HH:mm:ss
     */
    public static String formatConvert(String date) throws ParseException {
        // Parses a plain date, so the time part of the result is always 00:00:00.
        return formatDateTime(date,"yyyy-MM-dd");
    }

    /**
     * 日期格式转化 格式yyyyMMddHHmmss --->yyyy-MM-dd HH:mm:ss
     */
    public static String formatDateTime(String datetime) throws ParseException {
        // Expects digits laid out as year, month, day, hour, minute, second, for example 14 digits
        // with no separators.
        return formatDateTime(datetime,"yyyyMMddHHmmss");
    }


    public String formatLongToDate(String date){
        // The text must be a decimal count of milliseconds since the epoch. It is formatted in the
        // JVM's default time zone.
        long dateLong = new Long(date);
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date1 = new Date(dateLong);

        return simpleDateFormat.format(date1);
    }

    /**
     * 格式转化 指定格式--->yyyy-MM-dd HH:mm:ss
     */
    public static String formatDateTime(String dateStr, String format) throws ParseException {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(format);
        // A value that does not start with the given pattern throws ParseException. The output
        // pattern is fixed, whatever the input pattern was.
        Date date = simpleDateFormat.parse(dateStr);
        simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return simpleDateFormat.format(date);
    }

    /**
     * 格式转化 指定格式--->指定格式
     */
    public static String formatDateTime(String dateStr, String format, String newFormat) throws ParseException {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(format);
        Date date = simpleDateFormat.parse(dateStr);
        // The Date is only a bridge between the two patterns. Fields missing from the input
        // pattern take SimpleDateFormat defaults, such as midnight.
        simpleDateFormat = new SimpleDateFormat(newFormat);
        return simpleDateFormat.format(date);
    }

    /**
     * 比较时间大小
     *
     * @param dateStr1
     * @param dateStr2
     * @return dateStr1--dateStr2 >=0-兼容同天情况 :true 否则 false
     * @throws ParseException
     */
    public static boolean compareDate(String dateStr1, String dateStr2) throws ParseException {
        // Both strings must start with a full date and time in this pattern.
        return compareFormatDate(dateStr1, dateStr2, "yyyy-MM-dd HH:mm:ss");
    }

    /**
     * 比较时间大小
     *
     * @param dateStr1
     * @param dateStr2
     * @param formatStr 日期格式化
     * @return dateStr1--dateStr2 >=0-兼容同天情况 :true 否则 false
     * @throws ParseException
     */
    public static boolean compareFormatDate(String dateStr1, String dateStr2, String formatStr) throws ParseException {
        SimpleDateFormat format = new SimpleDateFormat(formatStr);
        Date date1 = format.parse(dateStr1);
        Date date2 = format.parse(dateStr2);
        // Equal instants fall through to the last branch, so the method returns true whenever
        // date1 is the same as or later than date2, and false only when date1 is strictly earlier.
        if (date1.before(date2)) {
            return false;
        } else if (date1.after(date2)) {
            return true;
        } else {
            return true;
        }
    }


    /**
     * 根据给定时间获取下个月的指定日期，如：11月30号-->12月25号
     *
     * @param date
     * @param day  指定日期
     * @return
     * @throws ParseException
     */
    public static String nextMonth(String date, String day) throws ParseException {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date target = simpleDateFormat.parse(date);

        Calendar now = Calendar.getInstance();
        now.setTime(target);
        // Calendar is lenient by default, so month + 1 on a December input rolls into January of
        // the next year. The time is set to midnight. The millisecond field is not touched by this
        // set.
        now.set(now.get(Calendar.YEAR), now.get(Calendar.MONTH)+1, Integer.parseInt(day),0,0,0);
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return formatter.format(now.getTime());
    }

    /**
     * 获取本月整月的开始日期
     * @return 2020-03-01
     */
    public static String getCurrentMonthStart() {
        // The current time is first written as "yyyy-MM-dd HH:mm:ss" because getStartDate only
        // parses that exact pattern. The output pattern drops the time.
        return getStartDate(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()), "month","yyyy-MM-dd");
    }

    /**
     * 获取上月整月的开始日期
     * @return 2020-02-01
     */
    public static String getLastMonthStart() {
        Calendar cal = Calendar.getInstance();
        // Calendar.add clamps the day when the target month is shorter, so on the 31st it lands on
        // the previous month's last day. It still stays inside that month, so its first day is
        // found correctly.
        cal.add(Calendar.MONTH, -1);
        String fm = getStartDate(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(cal.getTime()), "month","yyyy-MM-dd");
        return fm;
    }

    /**
     * 获取上上月整月的开始日期
     */
    public static String getFrontLastMonthStart() {
        Calendar cal = Calendar.getInstance();
        // The same clamping as in getLastMonthStart keeps the shifted date inside the month two
        // back.
        cal.add(Calendar.MONTH, -2);
        String fm = getStartDate(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(cal.getTime()), "month","yyyy-MM-dd");
        return fm;
    }




    /**
     * 获取传入日期的月/年整个周期开始日期
     * @param date  2020-03-10 10:52:14
     * @param type  month
     * @return 2020-03-01 00:00:00
     */
    public static String getStartDate(String date,String type){
        return getStartDate(date,type,"yyyy-MM-dd HH:mm:ss");
    }

    /**
     * 获取传入日期的月/年整个周期开始日期
     * @param date  2020-03-10 10:52:14
     * @param type  month
     * @param format  yyyy-MM-dd HH:mm:ss
     * @return 2020-03-01 00:00:00
     */
    public static String getStartDate(String date,String type,String format){
        if(isNull(date) || isNull(type)){
            throw new RuntimeException("获取开始时间: 您所传的参数有误，请检查参数是否正确！！");
        }
        DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");//年-月-日
        // LocalDateTime.parse needs the whole text to match, so a date without a time, or with
        // extra characters, throws DateTimeParseException.
        LocalDateTime getDate = LocalDateTime.parse(date,formatter);
        LocalDate firstDate;//得到周期的第一天
        // The type match ignores case, so "Month" and "YEAR" both work. Any other value keeps the
        // given day and only resets the time.
        if("month".equals(type.toLowerCase())){
            //月的第一天
            firstDate = getDate.toLocalDate().with(TemporalAdjusters.firstDayOfMonth());
        }else if("year".equals(type.toLowerCase())){
            //年第一天
            firstDate = getDate.toLocalDate().with(TemporalAdjusters.firstDayOfYear());
        }else{
            //其他类型取传入日期当天
            firstDate = getDate.toLocalDate();
        }

        // The result starts at midnight. With format "yyyy-MM-dd" a date of 2020-03-10 10:52:14
        // and type "month" gives "2020-03-01".
        LocalDateTime result = LocalDateTime.of(firstDate,LocalTime.of(0,0,0));

        return DateTimeFormatter.ofPattern(format).format(result);
    }


    /**
     * 获取下月整月的结束日期
     * @return 2020-04-30
     */
    public static String getNextMonthEnd() {
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.MONTH, 1);
        // Adding a month clamps the day to the next month's length, then getEndDate moves to that
        // month's last day, for example 30 for April.
        String fm = getEndDate(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(cal.getTime()), "month","yyyy-MM-dd");
        return fm;
    }


    /**
     * 获取传入日期的月/年整个周期结束日期
     * @param date  2020-03-10 10:52:14
     * @param type  month
     * @return 2020-03-31 23:59:59
     */
    public static String getEndDate(String date,String type){
        return getEndDate(date,type,"yyyy-MM-dd HH:mm:ss");
    }

    /**
     * 获取传入日期的月/年整个周期结束日期(支持月/年/日)
     * @param date  2020-03-10 10:52:14
     * @param type  month
     * @param format  yyyy-MM-dd HH:mm:ss
     * @return 2020-03-31 23:59:59
     */
    public static String getEndDate(String date,String type,String format){
        if(isNull(date) || isNull(type)){
            throw new RuntimeException("获取最后时间: 您所传的参数有误，请检查参数是否正确！！");
        }
        DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");//年-月-日
        // Like getStartDate, the input must match "yyyy-MM-dd HH:mm:ss" exactly.
        LocalDateTime getDate = LocalDateTime.parse(date,formatter);
        LocalDate lastDate;//得到周期的最后一天
        if("month".equals(type.toLowerCase())){
            //月的最后一天
            lastDate = getDate.toLocalDate().with(TemporalAdjusters.lastDayOfMonth());
        }else if("year".equals(type.toLowerCase())){
            //年最后一天
            lastDate = getDate.toLocalDate().with(TemporalAdjusters.lastDayOfYear());
        }else{
            //其他类型取传入日期当天
            lastDate = getDate.toLocalDate();
        }
        // Ending at 23:59:59 lets the range from getStartDate to this value cover every whole
        // second of the period.
        LocalDateTime result = LocalDateTime.of(lastDate,LocalTime.of(23,59,59));

        return DateTimeFormatter.ofPattern(format).format(result);
    }



    /**
     * 阶梯计算开始时间
     * 根据handdate计算出该笔抄表单的阶梯周期开始时间
     * @param start 表含方案启用时间或表含方案调整时间
     * @param cycle 阶梯周期 monthstep
     * @param handdate 抄表单的下发时间
     * @return java.lang.String
     */
    public static String getStairStartDate(String start,Object cycle,String handdate) throws Exception{
        // Each of the three inputs is checked before any parsing, so a missing value fails with a
        // described Exception and not a parse error.
        if("".equals(start) || start == null){
            throw new Exception("您所传的阶梯开始时间不能为空!!");
        }
        if(cycle == null){
            throw new Exception("您所传的阶梯周期不能为空!!");
        }
        if("".equals(handdate) || handdate == null){
            throw new Exception("您所传的抄表单下发时间不能为空!!");
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        Calendar now = Calendar.getInstance();

        // A full date such as "2020-08-31 00:00:00" is cut down to its "MM-dd" part. A value of
        // length 5 or less is taken to be "MM-dd" already.
        if(start.length() > 5){
            start = start.substring(5,10);
        }
        // parts[0] is the cycle's starting month and parts[1] its starting day. Both are parsed as
        // ints further down.
        String[] parts = start.split("-");

        //计算开始月份的总月份差：截取出来的start，生成日期的mm-dd取出mm
        int beginMonth = Integer.parseInt(parts[0]);
        //handdate获得的mm单独取出来,和开始月份计算出差距月数
        int nowMonth= DateTools.getMonth(handdate);

        //如果handdate为去年，则年份取去年
        if(isLastYear(handdate)){
            // The year comes from the clock, not from handdate. When handdate's year is earlier,
            // the clock year minus one is used.
            now.set(Calendar.YEAR,now.get(Calendar.YEAR) - 1);
        }else{
            now.set(Calendar.YEAR,now.get(Calendar.YEAR));
        }
        //月份取handdate所在月，日先取1号，开始日在移月之后再定
        now.set(now.get(Calendar.YEAR),nowMonth - 1,1);

        //获取周期月份差的余数
        int remainder = (nowMonth+(12-beginMonth)) % Integer.parseInt(cycle.toString());
        // Example with start "08-31", cycle 12, handdate on 13 March: remainder = (3 + 12 - 8) %
        // 12 = 7. Since 13 < 31, month = -7, which moves back to August of the year before.
        int month = 0;
        //handdate的日期小于开始时间的日期
        if(DateTools.getDate(handdate) < Integer.parseInt(parts[1])){
            // When handdate sits exactly on a cycle-boundary month but before the start day, the
            // previous cycle still applies, so a full cycle is subtracted. For example, with start
            // "08-31", cycle 12 and a handdate on 10 August, remainder 0 gives -12.
            month = remainder == 0?remainder-Integer.parseInt(cycle.toString()):0-remainder;
        }else{
            month = 0-remainder;
        }
        now.add(Calendar.MONTH, month);
        //先移月份再定日，日不超过该月天数，避免短月份溢出到下月
        now.set(Calendar.DAY_OF_MONTH,Math.min(Integer.parseInt(parts[1]),now.getActualMaximum(Calendar.DAY_OF_MONTH)));

        return format.format(now.getTime());
    }


    public static void main(String[] args) throws Exception {
        // Prints the stair start for a cycle that starts each year on 31 August, measured from the
        // current time.
        System.out.println(getStairStartDate("08-31",new Integer(12),getNow2()));
    }


    /**
     * 检测当前时间日期是否小于传入的时间日期
     * @param dayOfMonth 时间 31 29
     * @return boolean
     */
    public static boolean isLowerDay(int dayOfMonth)  {
        Calendar now = Calendar.getInstance();
        int day = now.get(Calendar.DAY_OF_MONTH);

        // Returns true only when today's day of the month is strictly less than dayOfMonth. For
        // example, the 10th against 31 gives true.
        if(day - dayOfMonth < 0){
            //今天小于该开始时间，返回true
            return true;
        }else{
            return false;
        }
    }

    /**
     * 检测传入的时间是否早于今年（只比较年份）
     * @param date 时间 2020-04-30 00：00：00 或2020-06-29 00：00：00
     * @return boolean
     */
    private static boolean isLastYear(String date) throws Exception {

        //先将传过来的date进行格式转换
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        // Only the date prefix is parsed. The year is compared with the clock year, so any earlier
        // year counts, not just the previous one.
        Date getDate = format.parse(date);

        Calendar cal = Calendar.getInstance();
        int currentYear = cal.get(Calendar.YEAR);
        cal.setTime(getDate);

        int year = cal.get(Calendar.YEAR);

        if(year < currentYear){
            return true;
        }else{
            return false;
        }

    }


    /**
     * 判断一个字符串是否为空
      */
    private static boolean isNull(String param){

        // The empty-string check comes first, and "".equals(null) is false, so null still reaches
        // the second test and returns true.
        if("".equals(param) || param == null){
            return true;
        }
        return false;
    }



    /**
     * 相差时间（毫秒算法）
     */
    public static String dateDisp(Date before, Date after) {
        // 相差毫秒数
        long time = after.getTime() - before.getTime();
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // Gives the later date, then the earlier one, then the raw millisecond difference. The
        // difference is negative when after precedes before.
        return dateFormat.format(after)+"-"+dateFormat.format(before)+" 时间差:" + time;
    }

    /**
     * 获取当前日期的差异天数的日期(负数传减号)
     * @param type      YEAR/MONTH/DATE
     * @param number    负数（-10）
     * @param format    默认  yyyy-MM-dd
     * @return
     */
    public static String getDiffDate(String type,String number,String format){

        Calendar calendar = Calendar.getInstance();

        // Only YEAR and MONTH are matched. Any other type, as well as "DATE", falls through to the
        // default and shifts by days.
        switch(type.toUpperCase()){
            case "YEAR":
                calendar.add(Calendar.YEAR, Integer.parseInt(number));
                break;
            case "MONTH":
                calendar.add(Calendar.MONTH, Integer.parseInt(number));
                break;
            case "DATE":
            default:
                calendar.add(Calendar.DATE, Integer.parseInt(number));
        }
        Date date = calendar.getTime();
        // A null format falls back to "yyyy-MM-dd". number must parse as an int, with a minus sign
        // for going back.
        format = format == null?"yyyy-MM-dd":format;

        SimpleDateFormat dateFormat = new SimpleDateFormat(format);
        String dateStr = dateFormat.format(date);
        return dateStr;
    }

    /**
     * 通过给定的日期获取增加指定年/月/日后的日期
     * @param date
     * @param param 数字
     * @param type YEAR/MONTH/DAY
     */
    public static String getDelayDate(String date,String type,String param) throws ParseException{
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date target = simpleDateFormat.parse(date);

        Calendar now = Calendar.getInstance();
        now.setTime(target);

        // Unlike getDiffDate, the day unit is named "DAY" here, and an unknown type throws instead
        // of falling back to days.
        switch(type.toUpperCase()){
            case "YEAR":
                now.add(Calendar.YEAR,Integer.parseInt(param));
                break;
            case "MONTH":
                now.add(Calendar.MONTH,Integer.parseInt(param));
                break;
            case "DAY":
                now.add(Calendar.DATE,Integer.parseInt(param));
                break;
            default:
                throw new RuntimeException("不支持的日期类型！可选值(YEAR,MONTH,DAY)");
        }

        // The same formatter that parsed the input writes the output, so the result keeps the
        // "yyyy-MM-dd HH:mm:ss" pattern and the input's time of day.
        return simpleDateFormat.format(now.getTime());

    }

}
