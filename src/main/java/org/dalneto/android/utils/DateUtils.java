/*
 * Converts between WNYC API date strings, epoch milliseconds and display text, and builds
 * relative-time labels for listen history and upcoming shows. The millisecond parsing helpers read
 * strings in the New York broadcast zone, so API times resolve to the same instant on any device.
 * Formatting, day comparison and listen-history math use the device's default zone and locale
 * instead. Failures are not thrown to callers: missing or unparsable strings come back as an empty
 * string or 0 millis, after a Timber log. Rounding to five-minute steps feeds the approximate
 * countdown text.
 */
package org.dalneto.android.utils;

import android.content.Context;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import org.joda.time.DateTime;
import org.joda.time.LocalDate;
import org.joda.time.Period;
import org.dalneto.android.R;
import org.dalneto.android.models.LiveStream;

import timber.log.Timber;

/**
 * Utilities for Dates and parsing
 */
public class DateUtils {

    /** WNYC Broadcast date is at New York timezone */
    public static final TimeZone WNYC_BROADCAST_TIME_ZONE = TimeZone.getTimeZone("America/New_York");

    /**
     * Patterns for SimpleDateFormat; quoted letters such as 'T' are literal characters, so input
     * strings must contain them exactly.
     */
    public static final String WNYC_API_AIR_DATE_PATTERN = "yyyy-MM-dd'T'HH:mm:ss";
    public static final String WNYC_API_PLATFORM_EVENT_DATE_PATTERN = "yyyy-MM-dd'T'HH:mm:ssZZZZZ";
    public static final String WNYC_API_DATE_PATTERN = "yyyy-MM-dd'T'HH:mm:ss";
    public static final String WNYC_API_LIVE_BROADCAST_DATE_PATTERN = "yyyy'-'MM'-'dd HH':'mm':'ss";
    public static final String SIMPLE_TIME_PATTERN = "h:mm a";
    public static final String EPISODE_AIR_DATE_PATTERN = "MMM d, yyyy";
    public static final String SAVED_EPISODE_AIR_DATE_PATTERN = "MMM d";
    public static final String HISTORY_DATE_PATTERN = "MMMM d, yyyy";
    public static final String MILLISECOND = "SSS";

    /**
     * Granularity for display minutes. Time will be rounded up to the nearest N minutes.
     * Example: ~10:14 will display as ~10:15
     * Example: ~10:26 will display as ~10:30
     */
    public static final long DISPLAY_TIME_GRANULARITY_MILLIS = TimeUnit.MINUTES.toMillis(5);
    /**
     * An hour is 3,600,000 ms, so these int casts lose nothing.
     */
    public static final int NUM_MILLIS_SECOND = (int) TimeUnit.SECONDS.toMillis(1);
    public static final int NUM_MILLIS_MINUTE = (int) TimeUnit.MINUTES.toMillis(1);
    public static final int NUM_MILLIS_HOUR = (int) TimeUnit.HOURS.toMillis(1);

    /**
     * A new SimpleDateFormat is built on each call rather than shared; output follows the default
     * locale and time zone.
     */
    public static String formatDate(Date date, String datePattern) {
        SimpleDateFormat pattern = new SimpleDateFormat(datePattern, Locale.getDefault());
        return pattern.format(date);
    }


    /**
     * Reparses text from one pattern into another; both formatters use the default zone, so
     * wall-clock fields carry over unchanged. Null input gives "", and a parse failure is logged
     * and also gives "".
     */
    public static String formatDateString(String dateString, String defaultPattern, String outboundPattern){
        Timber.d("datestring " + dateString);
        String dateToDisplay = "";

        if (dateString == null) {
            return "";
        }

        try {
            Locale locale = Locale.getDefault();
            SimpleDateFormat defaultFormat = new SimpleDateFormat(defaultPattern, locale);
            Date date = defaultFormat.parse(dateString);
            SimpleDateFormat outboundFormat = new SimpleDateFormat(outboundPattern, locale);
            dateToDisplay = outboundFormat.format(date);
        } catch (ParseException e) {
            Timber.e(e, "cannot parse date string %s'", dateString);
        }
        return dateToDisplay;
    }

    /**
     * Live broadcast strings use the space-separated pattern and are read as New York time.
     */
    public static long getWnycBroadcastTimeMillis(String dateString) {
        return getDateInMillis(dateString, WNYC_API_LIVE_BROADCAST_DATE_PATTERN);
    }

    /**
     * Reads the string as New York wall-clock time and returns epoch millis; null, empty or
     * unparsable input all return 0, so callers can't tell a failure from the epoch itself.
     */
    public static long getDateInMillis(String dateString, String datePattern) {
        long dateInMillis = 0;
        if (dateString == null || dateString.isEmpty()) {
            return dateInMillis;
        }

        //get date in millis from api event date string
        try {
            SimpleDateFormat eventDateFormat = new SimpleDateFormat(datePattern, Locale.getDefault());
            eventDateFormat.setTimeZone(WNYC_BROADCAST_TIME_ZONE);
            Date eventDate = eventDateFormat.parse(dateString);
            dateInMillis = eventDate.getTime();
        } catch (ParseException e) {
            Timber.e(e, "cannot parse date string %s'", dateString);
        }
        return dateInMillis;
    }

    /**
     * Midnight at the start of today in New York, which may differ from the device's local
     * midnight.
     */
    public static long getStartOfCurrentDayMillis(){
        GregorianCalendar currentCal = new GregorianCalendar();
        currentCal.setTimeZone(WNYC_BROADCAST_TIME_ZONE);
        currentCal.setTimeInMillis(currentTimeMillis());
        zeroCalendarFields(currentCal, Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND, Calendar.MILLISECOND);
        return currentCal.getTimeInMillis();
    }
    /**
     * @param timeA first timestamp in millis
     * @param timeB second timestamp in millis
     * @return true if the timestamps are the same day in the default time zone, false if they are not
     */
    public static boolean daysEqual(long timeA, long timeB) {
        // Both calendars use the default zone; after the time fields are zeroed they compare equal
        // only when year, month and day match.
        GregorianCalendar currentCal = new GregorianCalendar();
        currentCal.setTimeInMillis(timeA);
        zeroCalendarFields(currentCal, Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND, Calendar.MILLISECOND);

        GregorianCalendar otherCal = new GregorianCalendar();
        otherCal.setTimeInMillis(timeB);
        zeroCalendarFields(otherCal, Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND, Calendar.MILLISECOND);
        return (currentCal.compareTo(otherCal) == 0);
    }

    /**
     * Each field is set to 0; for the time-of-day fields passed in this class that yields midnight
     * of the same day. Fields are Calendar constants.
     */
    public static void zeroCalendarFields(GregorianCalendar currentCalendar, Integer... fields) {
        for (Integer field: fields) {
            currentCalendar.set(field, 0);
        }
    }

    /**
     * @return the current wall-clock time in milliseconds
     */
    public static long currentTimeMillis() {
        return System.currentTimeMillis();
    }

    /**
     * Same time of day shifted by the given number of days in the default zone; negative values go
     * back.
     */
    public static long currentTimeMillis(int fromNowInDays) {
        GregorianCalendar currentCal = new GregorianCalendar();
        currentCal.add(Calendar.DAY_OF_MONTH, fromNowInDays);
        return currentCal.getTimeInMillis();
    }

    /**
     * Get time difference between current time and episode listen time as display text
     * @param episodeListenDateInMillis time stamp when episode was last played
     * @return listen episode time display string
     */
    public static String getDaysAgoListenEpisode(Context context, long episodeListenDateInMillis){
        String listenEpisodeTimeDisplay = "";

        // Comparing LocalDates drops time of day, so 23:59 yesterday counts as one day ago at
        // 00:01 today.
        LocalDate currentDate = new DateTime(DateUtils.currentTimeMillis()).toLocalDate();
        LocalDate listenDate = new DateTime(episodeListenDateInMillis).toLocalDate();
        // A standard Period splits the span into years, months, weeks and days: 10 days becomes 1
        // week and 3 days, so the week branch shows "1 week".
        Period period = new Period(listenDate, currentDate);

        // Only the largest nonzero unit is shown and smaller units are dropped. A listen date
        // after the current date gives negative fields that match no branch here, so the result
        // stays "".
        if(period.getYears() == 0) {
            if (period.getDays() == 0 && period.getWeeks() == 0 && period.getMonths() == 0) {
                listenEpisodeTimeDisplay = context.getString(R.string.listened_to_today);
            } else if (period.getDays() > 0 && period.getWeeks() == 0 && period.getMonths() == 0) {
                int days = period.getDays();
                listenEpisodeTimeDisplay = context.getString(R.string.listen_time, "" + days + (days == 1 ? " day" : " days"));
            } else if (period.getWeeks() > 0 && period.getMonths() == 0) {
                int weeks = period.getWeeks();
                listenEpisodeTimeDisplay = context.getString(R.string.listen_time, "" + weeks + (weeks == 1 ? " week" : " weeks"));
            } else if (period.getMonths() > 0 && period.getYears() == 0) {
                int months = period.getMonths();
                listenEpisodeTimeDisplay = context.getString(R.string.listen_time, "" + months + (months == 1 ? " month" : " months"));
            }
        }else{
            // Exactly one year shows "1 year"; any other nonzero year count falls to the generic
            // more-than-a-year text.
            if(period.getYears() == 1) {
                listenEpisodeTimeDisplay = context.getString(R.string.listen_time, "" + period.getYears() + " year");
            }else{
                listenEpisodeTimeDisplay = context.getString(R.string.listen_time_more_than_one_year);
            }
        }

        return listenEpisodeTimeDisplay;
    }

    public static String getAbbreviatedRelativeApproxTimeSpan(long currentTimeMillis , long startTimeMillis) {
        String timeSpanDisplay = "";

        // round time
        final long roundedTimeMillis = roundUpTimeMillis(startTimeMillis - currentTimeMillis);

        // Integer division truncates toward zero: 85 minutes (5,100,000 ms) gives 1 hour and 25
        // minutes, so the text is "1h 25min". For a past start the hours keep their minus sign
        // while minutes are made positive, so -80 minutes gives "-1h 20min". A zero span yields
        // "".
        int hours = (int) (roundedTimeMillis / NUM_MILLIS_HOUR);
        int minutes = (int) ((roundedTimeMillis - (hours * (long) NUM_MILLIS_HOUR)) / NUM_MILLIS_MINUTE);
        minutes = Math.abs(minutes);

        if (hours != 0) {
            timeSpanDisplay += "" + hours + "h";
        }

        if (minutes != 0) {
            timeSpanDisplay += (hours == 0 ? "" : " ") + minutes + "min";
        }

        return timeSpanDisplay;
    }



    public static long roundUpTimeMillis(long timeMillis) {
        return roundUpTimeMillis(timeMillis, DISPLAY_TIME_GRANULARITY_MILLIS);
    }
    public static long roundUpTimeMillis(long timeMillis, long granularity) {
        // Adding granularity before the second modulo keeps the remainder non-negative for
        // negative input, so values move toward positive infinity: 14 minutes (840,000 ms) has
        // remainder 240,000 and becomes 15 minutes, while -14 minutes has remainder 60,000 and
        // becomes -10 minutes. Exact multiples are unchanged; granularity must be nonzero.
        long remainder = (timeMillis % granularity + granularity) % granularity;
        if (remainder != 0) {
            timeMillis += (granularity - remainder);
        }
        return timeMillis;
    }
    public static String getAudioProgressText(Context context, int progress) {

        // progress is in milliseconds; 125,000 gives 2 minutes and 5 seconds, with leftover millis
        // dropped.
        int minutes = progress / NUM_MILLIS_MINUTE;
        int seconds = (progress - (minutes * NUM_MILLIS_MINUTE)) / NUM_MILLIS_SECOND;

        // format the 'd:dd' time string
        return context.getString(R.string.formatted_time, WnycUtils.formatDigitString(minutes), WnycUtils.formatDigitString(seconds));
    }

    public static boolean isTimeMillisInRange(long timeMillis, long[] rangeMillis) {
        // Both bounds are inclusive; rangeMillis needs at least two elements, start at index 0 and
        // end at index 1.
        return  (timeMillis >= rangeMillis[0] && timeMillis <= rangeMillis[1]) ?
                true : false;
    }

    /**
     * Given a list of live streams, return the one whose current show ends first
     * @param liveStreams live streams to compare
     * @return live stream with the earliest current show end time
     */
    public static LiveStream findNextLiveStream(List<LiveStream> liveStreams) {
        // Starting at Long.MAX_VALUE lets the first stream always win the first comparison; an
        // empty list returns null.
        LiveStream nextLiveStream = null;
        long nextDate = Long.MAX_VALUE;
        long currentDate = 0;
        for (LiveStream liveStream : liveStreams) {
            // A missing or unparsable end parses to 0, so such a stream sorts before every stream
            // with a real end time.
            currentDate = getDateInMillis(liveStream.getLiveStreamInformation().getCurrentShow().getEnd(), DateUtils.WNYC_API_DATE_PATTERN);

            // Strict comparison keeps the earliest stream in list order when end times tie.
            if (currentDate < nextDate) {
                nextDate = currentDate;
                nextLiveStream = liveStream;
            }
        }
        return nextLiveStream;
    }
}
