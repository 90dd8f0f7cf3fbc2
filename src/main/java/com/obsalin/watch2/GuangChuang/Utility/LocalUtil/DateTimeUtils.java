/*
 * Converts between date strings, Date values and Unix timestamps in seconds, and formats a count
 * of seconds as a readable duration. The parsing helpers print the stack trace and return null or
 * a fallback value instead of throwing on bad input. The day-boundary helpers build a string for
 * today, or for a given day, with the time fixed at 00:00:00 or 23:59:59. They then parse that
 * string back to get its timestamp in the default time zone.
 */
package com.obsalin.watch2.GuangChuang.Utility.LocalUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateTimeUtils {
    /**
     * Shared full date-time pattern, used to parse the strings that the day-boundary methods below
     * build.
     */
    public static final SimpleDateFormat DEFAULTFORMATLONG = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    public static final SimpleDateFormat DEFAULTFORMATSHORT = new SimpleDateFormat("yyyy-MM-dd");
    private static final long ONEDAYMILLISECONDS = 1000l * 60 * 60 * 24;

    //String类型转换date类型
    public static Date getDateFromString(String str) {
        Date date = null;
        try {
            if (!str.isEmpty()) {
                if (str.length() == 4) {
                    SimpleDateFormat formatter = new SimpleDateFormat("yyyy", Locale.getDefault());
                    date = formatter.parse(str);
                } else if (str.length() == 7) {
                    SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM", Locale.getDefault());
                    date = formatter.parse(str);
                } else if (str.length() == 10) {
                    SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                    date = formatter.parse(str);
                } else if (str.length() == 13) {
                    SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH", Locale.getDefault());
                    date = formatter.parse(str);
                } else if (str.length() == 16) {
                    SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
                    date = formatter.parse(str);
                } else if (str.length() == 19) {
                    SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                    date = formatter.parse(str);
                } else if (str.length() == 8) {
                    // The time-only patterns leave the date fields unset, so the result falls on 1
                    // January 1970.
                    SimpleDateFormat formatter = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
                    date = formatter.parse(str);
                } else if (str.length() == 5) {
                    SimpleDateFormat formatter = new SimpleDateFormat("HH:mm", Locale.getDefault());
                    date = formatter.parse(str);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return date;
    }

    public static Date getDateFromString(String str, SimpleDateFormat sdf) {
        Date date = null;
        try {
            if (!str.isEmpty()) {
                date=sdf.parse(str);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return date;
    }

    /**
     * Returns the parsed time as whole seconds since the epoch, in decimal text, so a time parsed
     * to 1500 ms gives "1". A ParseException gives null.
     */
    public static String getTime(String user_time, SimpleDateFormat sdf) {
        String re_time = null;
        try {
            Date d = sdf.parse(user_time);
            long l = d.getTime() / 1000;
            String str = String.valueOf(l);
            re_time = str;
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return re_time;
    }

    /**
     * Reverses getTime: the text is read as seconds and multiplied by 1000 for Date. Text that
     * does not parse leaves time at 0, so the epoch itself is formatted.
     */
    public static String getDate(String timeStamp, SimpleDateFormat sdf) {
        long time = 0;
        try {
            time = Long.parseLong(timeStamp);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Date date = new Date(time * 1000);
        return sdf.format(date);
    }

    public static String getTodayFirst() {
        // The digits in this pattern are literal text, so today's date is written with the time
        // fixed at midnight.
        SimpleDateFormat myFormat = new SimpleDateFormat("yyyy-MM-dd 00:00:00");
        Calendar calendar = Calendar.getInstance();
        String mystrdate = myFormat.format(calendar.getTime());
        return getTime(mystrdate, DEFAULTFORMATLONG);
    }

    public static String getTodayLast() {
        SimpleDateFormat myFormat = new SimpleDateFormat("yyyy-MM-dd 23:59:59");
        Calendar calendar = Calendar.getInstance();
        String mystrdate = myFormat.format(calendar.getTime());
        return getTime(mystrdate, DEFAULTFORMATLONG);
    }

    public static long getTodayFirstTimeStamp() {
        SimpleDateFormat myFormat = new SimpleDateFormat("yyyy-MM-dd 00:00:00");
        Calendar calendar = Calendar.getInstance();
        String mystrdate = myFormat.format(calendar.getTime());
        long timeStamp = 0;
        try {
            // Parsing with the same pattern works because the literal time digits match exactly.
            timeStamp = myFormat.parse(mystrdate).getTime();
            timeStamp = timeStamp / 1000;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return timeStamp;
    }

    public static long getTodayLastTimeStamp() {
        SimpleDateFormat myFormat = new SimpleDateFormat("yyyy-MM-dd 23:59:59");
        Calendar calendar = Calendar.getInstance();
        String mystrdate = myFormat.format(calendar.getTime());
        long timeStamp = 0;
        try {
            timeStamp = DEFAULTFORMATLONG.parse(mystrdate).getTime();
            timeStamp = timeStamp / 1000;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return timeStamp;
    }

    /**
     * A string longer than ten characters is parsed with the date-only pattern, which reads only
     * the leading date, so a full date-time also gives the start of its day. A ten-character date
     * gets the midnight time appended. Null or empty input gives null.
     */
    public static String getDateFirst(String timeString) throws Exception {
        if (timeString != null && !timeString.equals("")) {
            if (timeString.length() > 10) {
                return getTime(timeString, DEFAULTFORMATSHORT);
            } else {
                timeString += " 00:00:00";
                return getTime(timeString, DEFAULTFORMATLONG);
            }
        }
        return null;
    }

    public static String getDateLast(String timeString) throws Exception {
        if (timeString != null && !timeString.equals("")) {
            // A full date-time is kept as given, not moved to the end of its day.
            if (timeString.length() > 10) {
                return getTime(timeString, DEFAULTFORMATLONG);
            } else {
                timeString += " 23:59:59";
                return getTime(timeString, DEFAULTFORMATLONG);
            }
        }
        return null;
    }

    public static String convertTime(long second) {
        // Splits the count into hours, minutes and seconds. Zero hours or minutes are left out,
        // but seconds always appear: 3725 gives "1时2分5秒" and 3600 gives "1时0秒".
        int hours = (int) second / 3600;
        int minutes = (int) ((second - hours * 3600) / 60);
        int seconds = (int) ((second - hours * 3600) % 60);

        String time = "";
        if (hours > 0) {
            time += hours + "时";
        }
        if (minutes > 0) {
            time += minutes + "分";
        }
        time += seconds + "秒";
        return time;
    }
}
