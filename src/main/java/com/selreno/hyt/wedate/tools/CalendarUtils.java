/*
 * Adds events with reminders to the system calendar and deletes them again through the Calendars,
 * Events and Reminders content providers. addEvent first finds a calendar the app may write to,
 * meaning an access level of at least contributor. When none exists, it creates a local calendar
 * named 我约 under the app's own account type. It then inserts the event and two alert reminders.
 * deleteEvent scans every event and removes those whose title and start time match exactly.
 */
package com.selreno.hyt.wedate.tools;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.provider.CalendarContract;
import android.text.TextUtils;

import java.util.Calendar;
import java.util.TimeZone;

public class CalendarUtils {

    /**
     * 获取或者创建日历。
     * @param context Context。
     * @return 日历的id。返回-1表示失败。
     */
    private static int getOrCreateCalendarId(Context context){
        // The id is re-read by query after creation instead of using createCalendar's return
        // value; if creation fails, or the re-query still finds nothing, -1 is returned.
        int calendarId = queryCalendarId(context);
        if(calendarId < 0){
            if(createCalendar(context) < 0){
                return -1;
            }else{
                calendarId = queryCalendarId(context);
            }
        }
        return calendarId;
    }

    /**
     * 查询日历。
     * @param context Context。
     * @return 日历的id。如果查询失败，则返回-1表示失败。
     */
    private static int queryCalendarId(Context context){
        // Only calendars with CALENDAR_ACCESS_LEVEL at or above CAL_ACCESS_CONTRIBUTOR are
        // returned, so read-only calendars are skipped while owner-level ones, like the one
        // createCalendar makes, pass.
        Cursor calendarCursor = context.getContentResolver().query(Uri.parse("content://com.android.calendar/calendars"),
                null, CalendarContract.Calendars.CALENDAR_ACCESS_LEVEL + " >= ?",
                new String[]{String.valueOf(CalendarContract.Calendars.CAL_ACCESS_CONTRIBUTOR)}, null);
        if(calendarCursor == null){
            if(calendarCursor != null){
                calendarCursor.close();
            }
            return -1;
        }
       try {
           // No writable calendar yields -1. Otherwise the _id of the first calendar that events
           // may be added to is used, whichever account owns it.
           if(calendarCursor.getCount() <= 0){
               return -1;
           }
           calendarCursor.moveToFirst();
           return calendarCursor.getInt(calendarCursor.getColumnIndex("_id"));
       }finally {
           if(calendarCursor != null){
               calendarCursor.close();
           }
       }
    }

    /**
     * 创建日历。
     * @param context Context。
     * @return 创建的日历的id，如果返回-1表示失败。
     */
    private static long createCalendar(Context context){

        TimeZone timeZone  = TimeZone.getDefault();
        ContentValues value = new ContentValues();
        value.put(CalendarContract.Calendars.NAME, "我约");

        value.put(CalendarContract.Calendars.ACCOUNT_NAME, "support@mail.example");
        value.put(CalendarContract.Calendars.ACCOUNT_TYPE, "com.selreno.hyt.wedate");
        value.put(CalendarContract.Calendars.CALENDAR_DISPLAY_NAME, "我约");
        value.put(CalendarContract.Calendars.VISIBLE, 1);
        value.put(CalendarContract.Calendars.CALENDAR_COLOR, Color.BLUE);
        // Owner access is above the contributor threshold used by queryCalendarId, which is what
        // lets the re-query after creation find this calendar.
        value.put(CalendarContract.Calendars.CALENDAR_ACCESS_LEVEL,
                CalendarContract.Calendars.CAL_ACCESS_OWNER);
        value.put(CalendarContract.Calendars.SYNC_EVENTS, 1);
        value.put(CalendarContract.Calendars.CALENDAR_TIME_ZONE, timeZone.getID());
        value.put(CalendarContract.Calendars.OWNER_ACCOUNT, "support@mail.example");
        value.put(CalendarContract.Calendars.CAN_ORGANIZER_RESPOND, 0);

        Uri calendarUri = Uri.parse("content://com.android.calendar/calendars");
        // The insert is made as a sync adapter for the given account name and type, which the
        // calendar provider requires when adding a calendar.
        calendarUri = calendarUri.buildUpon()
                .appendQueryParameter(CalendarContract.CALLER_IS_SYNCADAPTER, "true")
                .appendQueryParameter(CalendarContract.Calendars.ACCOUNT_NAME, "support@mail.example")
                .appendQueryParameter(CalendarContract.Calendars.ACCOUNT_TYPE, "com.selreno.hyt.wedate")
                .build();

        // A null URI means the insert failed (-1); otherwise the id is parsed from the last path
        // segment of the returned URI.
        Uri result = context.getContentResolver().insert(calendarUri, value);
        if(result == null){
            return -1;
        }
        return ContentUris.parseId(result);
    }

    /**
     * 添加事件到系统日历。
     * @param context Context。
     * @param title 标题。
     * @param description 详情。
     * @param location 地点。
     * @param startMillis 开始时间。
     * @param endMillis 结束时间。
     */
    public static boolean addEvent(Context context, String title, String description, String location,
                                long startMillis, long endMillis){

        // Title and description must be non-empty, while location may be null or empty.
        if(context == null || TextUtils.isEmpty(title) || TextUtils.isEmpty(description)){
            return false;
        }

        int calendarId = getOrCreateCalendarId(context);
        if(calendarId < 0){
            return false;
        }

        //如果startMillis等于0，则默认为当前时间。
        if(startMillis == 0){
            Calendar calendar = Calendar.getInstance();
            startMillis = calendar.getTimeInMillis();
        }

        try {
            if(endMillis == 0){
                // A missing end defaults to 30 minutes after start: 30 * 60 * 1000 = 1,800,000 ms,
                // so a start of 1,000,000 gives an end of 2,800,000.
                endMillis = startMillis + 30 * 60 * 1000;
            }

            ContentValues values = new ContentValues();
            //开始时间
            values.put(CalendarContract.Events.DTSTART, startMillis);
            //结束时间
            values.put(CalendarContract.Events.DTEND,endMillis);
            values.put(CalendarContract.Events.TITLE, title);
            values.put(CalendarContract.Events.DESCRIPTION, description);
            values.put(CalendarContract.Events.CALENDAR_ID, calendarId);
            values.put(CalendarContract.Events.EVENT_LOCATION, location);
            // Start and end are epoch milliseconds; the device's default zone id is stored as the
            // event's time zone.
            values.put(CalendarContract.Events.EVENT_TIMEZONE, TimeZone.getDefault().getID());
            //添加事件到日历事件表中
            Uri event = context.getContentResolver().insert(Uri.parse("content://com.android.calendar/events"), values);
            // If the insert returns null, parseId throws, and the catch below turns that into
            // false.
            long eventId = ContentUris.parseId(event);

            if (eventId == 0) {
                return false;
            }

            //事件提醒的设定
            values = new ContentValues();
            // Two reminder rows are tied to the event by its id, alerting 60 and 15 minutes before
            // the start; their insert results are not checked, so true only means the event row
            // was created.
            values.put(CalendarContract.Reminders.EVENT_ID, eventId);
            //提前60分钟有提醒
            values.put(CalendarContract.Reminders.MINUTES, 60);
            //提醒方式
            values.put(CalendarContract.Reminders.METHOD, CalendarContract.Reminders.METHOD_ALERT);
            context.getContentResolver().insert(Uri.parse("content://com.android.calendar/reminders"), values);
            values = new ContentValues();
            values.put(CalendarContract.Reminders.EVENT_ID, eventId);
            //提前15分钟有提醒
            values.put(CalendarContract.Reminders.MINUTES, 15);
            values.put(CalendarContract.Reminders.METHOD, CalendarContract.Reminders.METHOD_ALERT);
            context.getContentResolver().insert(Uri.parse("content://com.android.calendar/reminders"), values);
            return true;
        }catch (Exception e){
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 删除事件。
     * @param context context。
     * @param title 事件的标题。
     * @param startDate 事件开始的时间。
     */
    public static void deleteEvent(Context context,String title,long startDate){
        if(context == null){
            return;
        }

        // Queries every event in every calendar with no selection; filtering happens row by row
        // below.
        Cursor eventCursor = context.getContentResolver().query(Uri.parse("content://com.android.calendar/events"),
                null, null, null, null);
        if(eventCursor == null){
            if(eventCursor != null){
                eventCursor.close();
            }
            return;
        }
        try{
            // 遍历所有事件，找到我们添加的事件，然后进行删除
            if(eventCursor.getCount() > 0) {
                for(eventCursor.moveToFirst(); !eventCursor.isAfterLast(); eventCursor.moveToNext()){
                    String name = eventCursor.getString(eventCursor.getColumnIndex("title"));
                    long eventStartTime = eventCursor.getLong(eventCursor.getColumnIndex("dtstart"));
                    // A match needs a non-empty title equal to the stored one and the exact stored
                    // start in milliseconds; an event added with startMillis 0 was stored at the
                    // time of adding, so that real start must be passed here.
                    if(!TextUtils.isEmpty(title) && title.equals(name) && startDate == eventStartTime){
                        int id = eventCursor.getInt(eventCursor.getColumnIndex("_id"));
                        Uri eventDeleteUri = ContentUris.withAppendedId(Uri.parse("content://com.android.calendar/events"), id);
                        // Every matching event is deleted and the scan continues, unless a delete
                        // returns -1, which ends the method.
                        int rows = context.getContentResolver().delete(eventDeleteUri, null, null);
                        if(rows == -1){
                            return;
                        }
                    }
                }
            }
        }finally {
            if(eventCursor != null){
                eventCursor.close();
            }
        }
    }
}
