/*
 * Keeps per-day activity counts in a SQLite table that is copied from a bundled asset on first
 * open, and turns spans of those rows into StatisticsObj arrays for charts. Each query or write
 * opens its own connection and closes it before returning, so no connection is held between calls.
 * The increment methods look a day up by its "yyyy-MM-dd" time string, then either update that row
 * or insert a new one seeded by getNewObj. The week and month readers load the rows in a date
 * range into a map, then walk each calendar day in order, filling gaps with placeholders so the
 * result has one entry per day.
 */
package tw.com.telnorio.gloryknit.plusmd.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import tw.com.telnorio.gloryknit.plusmd.R;
import tw.com.telnorio.gloryknit.plusmd.dao.model.MdObj;
import tw.com.telnorio.gloryknit.plusmd.dao.model.StatisticsObj;
import tw.com.telnorio.gloryknit.plusmd.util.DateUtil;

public class Dao {
    private Context ctx;
    private static final String TAG = "SQLITE";
    private static final String DB_NAME = "MD.sqlite";
    private static final String TABLE_NANE = "MD";
    /**
     * One static formatter is shared by every method and caller. Its zero-padded, fixed-width
     * pattern makes time strings sort as text in date order, which the range queries in getOneDate
     * and getInterval depend on.
     */
    public static SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

    public Dao(Context c) {
        this.ctx = c;
    }

    /**
     * Streams the asset database into dbFile in 1024-byte chunks; a read that returns 0 or -1 ends
     * the loop.
     */
    private void copyDatabase(File dbFile) throws IOException {
        InputStream is = ctx.getAssets().open(DB_NAME);
        OutputStream os = new FileOutputStream(dbFile);
        byte[] buffer = new byte[1024];
        int length;
        while ((length = is.read(buffer)) > 0) {
            os.write(buffer, 0, length);
        }
        os.flush();
        os.close();
        is.close();
    }

    /**
     * Opens the database read-only, first copying the bundled asset into the app's database path
     * when no file exists there. Once the file exists it is never copied again, so rows written
     * later persist across opens. A failed copy is rethrown as an unchecked exception.
     */
    public SQLiteDatabase openReadDatabase() {
        File dbFile = ctx.getDatabasePath(DB_NAME);
        if (!dbFile.exists()) {
            try {
                // mkdir creates only the last directory level of the path.
                File path = new File(dbFile.getParent());
                if (!path.exists())
                    path.mkdir();
                copyDatabase(dbFile);
            } catch (IOException e) {
                throw new RuntimeException("Error creating source database", e);
            }
        }
        return SQLiteDatabase.openDatabase(dbFile.getPath(), null, SQLiteDatabase.OPEN_READONLY);
    }

    /**
     * Does the same first-run copy as openReadDatabase, then opens for writing; insert and update
     * go through this.
     */
    public SQLiteDatabase openWriteDatabase() {
        File dbFile = ctx.getDatabasePath(DB_NAME);
        if (!dbFile.exists()) {
            try {
                File path = new File(dbFile.getParent());
                if (!path.exists())
                    path.mkdir();
                copyDatabase(dbFile);
            } catch (IOException e) {
                throw new RuntimeException("Error creating source database", e);
            }
        }
        return SQLiteDatabase.openDatabase(dbFile.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
    }

    /**
     * Returns every row ordered by id; an empty table gives an empty list, not null.
     */
    public ArrayList<MdObj> getAll() {
        ArrayList<MdObj> arrayList = new ArrayList<>();
        MdObj obj;
        SQLiteDatabase db = openReadDatabase();
        StringBuilder selectStatement = new StringBuilder();
        selectStatement.append("SELECT * FROM " + TABLE_NANE);
        selectStatement.append(" ORDER BY id ASC;");
        Cursor cursor = db.rawQuery(selectStatement.toString(), null);
        if (cursor.moveToFirst()) {
            do {
                obj = new MdObj();
                obj.fromCursor(cursor);
                arrayList.add(obj);
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();

        return arrayList;
    }

    /**
     * Adds one to the day's sleep count, parsed from its string form, and writes it back. A day
     * with no row gets a new row from getNewObj with a sleep count of "1" and the other two counts
     * at "0". getOneDate runs twice here, and each call opens its own connection.
     */
    public void upSleepCount(String time) {
        if (getOneDate(time).size() != 0) {
            MdObj obj = getOneDate(time).get(0);
            // Integer.valueOf throws NumberFormatException if the stored count isn't numeric; for
            // example "4" is stored back as "5".
            int sleepcount = Integer.valueOf(obj.getSleepCount()) + 1;
            obj.setSleepCount(sleepcount + "");
            update(obj);
        } else {
            MdObj obj = getNewObj(time);
            obj.setSleepCount("1");
            insert(obj);
        }
    }

    /**
     * Same read-or-create pattern as upSleepCount, applied to the change count.
     */
    public void upChangeCount(String time) {
        if (getOneDate(time).size() != 0) {
            MdObj obj = getOneDate(time).get(0);
            int changecount = Integer.valueOf(obj.getChangeCount()) + 1;
            obj.setChangeCount(changecount + "");
            update(obj);
        } else {
            MdObj obj = getNewObj(time);
            obj.setChangeCount("1");
            insert(obj);
        }
    }

    /**
     * Same read-or-create pattern, applied to the awake count.
     */
    public void upAwakeCount(String time) {
        if (getOneDate(time).size() != 0) {
            MdObj obj = getOneDate(time).get(0);
            int awakecount = Integer.valueOf(obj.getAwakeCount()) + 1;
            obj.setAwakeCount(awakecount + "");
            update(obj);
        } else {
            MdObj obj = getNewObj(time);
            obj.setAwakeCount("1");
            insert(obj);
        }
    }

    /**
     * Passing time as both bounds turns the range into an exact match on the time string. The
     * result is a list, and the increment methods use its first element.
     */
    public ArrayList<MdObj> getOneDate(String time) {
        ArrayList<MdObj> arrayList = new ArrayList<>();
        MdObj obj;
        SQLiteDatabase db = openReadDatabase();
        StringBuilder selectStatement = new StringBuilder();
        selectStatement.append("SELECT * FROM " + TABLE_NANE);
        selectStatement.append(" WHERE time>=? and time<=?");
        Cursor cursor = db.rawQuery(selectStatement.toString(), new String[]{time, time});
        if (cursor.moveToFirst()) {
            do {
                obj = new MdObj();
                obj.fromCursor(cursor);
                arrayList.add(obj);
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();

        return arrayList;
    }

    /**
     * Builds a seven-day list starting at startTime. getEndTime gives the day six days later,
     * getInterval loads the stored rows in that range, and getDBIntervalObj fills in the missing
     * days. A start that sdf can't parse makes the method return null.
     */
    public ArrayList<MdObj> getWeek(String startTime) {
        ArrayList<MdObj> arrayList;
        int interval = 7;
        String endTime = getEndTime(startTime, interval);
        try {
            Date date = sdf.parse(startTime);
            arrayList = getDBIntervalObj(date, interval, getInterval(startTime, endTime));
            return arrayList;
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * The month's length comes from the last two characters of the last-day string, so a string
     * ending in "-30" gives 30 days. The list then covers that many days counted from startTime. A
     * startTime that sdf can't parse returns null.
     */
    public ArrayList<MdObj> getMonth(String startTime) {
        ArrayList<MdObj> arrayList;
        String endTime = DateUtil.getLastDayOfMonth(startTime);
        int interval = Integer.valueOf(endTime.substring(endTime.length() - 2, endTime.length()));
        try {
            Date date = sdf.parse(startTime);
            arrayList = getDBIntervalObj(date, interval, getInterval(startTime, endTime));
            return arrayList;
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * Returns the row id from SQLiteDatabase.insert, which is -1 when the insert fails. If an
     * exception is thrown, it is logged and 0 is returned.
     */
    private long insert(MdObj obj) {
        long successful = 0;
        SQLiteDatabase db = openWriteDatabase();
        try {
            successful = db.insert(TABLE_NANE, null, obj.toContentValues());
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
        db.close();
        return successful;
    }

    /**
     * Rewrites every row whose time equals obj's time; exceptions are logged, not thrown.
     */
    private void update(MdObj obj) {

        SQLiteDatabase db = openWriteDatabase();
        try {
            db.update(TABLE_NANE, obj.toContentValues(), "time = ?", new String[]{obj.getTime() + ""});
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
        db.close();
    }

    /**
     * interval counts the start day itself, so the end falls interval-1 days later. For example, a
     * start on the 30th of a 31-day month with interval 7 gives the 5th of the next month. A start
     * that doesn't parse returns an empty string.
     */
    public static String getEndTime(String startTime, int interval) {
        String endTimeStr = "";
        interval -= 1;
        try {
            Date startTime1 = sdf.parse(startTime);
            Calendar startDay = Calendar.getInstance();
            startDay.setTime(startTime1);
            startDay.add(Calendar.DATE, interval);
            Date endTime = startDay.getTime();
            endTimeStr = sdf.format(endTime);
        } catch (Exception e) {
        }
        return endTimeStr;
    }

    /**
     * Collects rows keyed by their time string; if two rows share a time, the one read later
     * replaces the earlier one in the map.
     */
    private HashMap<String, MdObj> getInterval(String startTime, String endTime) {
        HashMap<String, MdObj> hashMap = new HashMap<>();
        MdObj obj;
        SQLiteDatabase db = openReadDatabase();
        StringBuilder selectStatement = new StringBuilder();
        selectStatement.append("SELECT * FROM " + TABLE_NANE);
        selectStatement.append(" WHERE time>=? and time<=?");
        Cursor cursor = db.rawQuery(selectStatement.toString(), new String[]{startTime, endTime});
        if (cursor.moveToFirst()) {
            do {
                obj = new MdObj();
                obj.fromCursor(cursor);
                hashMap.put(obj.getTime(), obj);
            } while (cursor.moveToNext());
        }
        cursor.close();
        db.close();

        return hashMap;
    }

    /**
     * For i from 0 to interval-1, formats start+i days and takes the stored row for that date. If
     * there is none, it builds a placeholder with the time, plus year, month and day split from
     * the "yyyy-MM-dd" string, so those fields keep their zero padding (e.g. "03"). Counts are not
     * set on placeholders.
     */
    private ArrayList<MdObj> getDBIntervalObj(Date startTime, int interval, HashMap<String, MdObj> hashMap) {
        ArrayList<MdObj> arrayList = new ArrayList<>();
        MdObj obj;
        String date;
        for (int i = 0; i < interval; i++) {
            // A fresh Calendar is built from startTime on each pass, so every day is offset from
            // the start rather than from the previous day.
            Calendar startDay = Calendar.getInstance();
            startDay.setTime(startTime);
            startDay.add(Calendar.DATE, i);
            Date day = startDay.getTime();
            date = sdf.format(day);
            obj = hashMap.get(date);
            if (obj == null) {
                obj = new MdObj();
                obj.setTime(date);
                String[] dataStr = date.split("-");
                obj.setYear(dataStr[0]);
                obj.setMonth(dataStr[1]);
                obj.setDay(dataStr[2]);
            }
            arrayList.add(obj);
        }

        return arrayList;
    }

    /**
     * Year, month and day are read from Calendar, so they have no zero padding; Calendar months
     * are 0-based, hence the +1. All three counts start at "0". Returns null if time doesn't
     * parse.
     */
    private MdObj getNewObj(String time) {
        Date date = null;
        MdObj obj = new MdObj();
        try {
            date = sdf.parse(time);
            Calendar c = Calendar.getInstance();
            c.setTime(date);
            int year = c.get(Calendar.YEAR);
            int month = c.get(Calendar.MONTH) + 1;
            int day = c.get(Calendar.DAY_OF_MONTH);
            obj.setTime(time);
            obj.setYear(String.valueOf(year));
            obj.setMonth(String.valueOf(month));
            obj.setDay(String.valueOf(day));
            obj.setAwakeCount("0");
            obj.setChangeCount("0");
            obj.setSleepCount("0");
        } catch (Exception e) {
            return null;
        }
        return obj;
    }

    /**
     * Builds one entry per day. sleepData holds hours from secondTohour, awakeData is all zeros,
     * and xName holds weekday names from weekToString. The try wraps the whole loop, so the first
     * failing entry stops it; later slots stay 0 in the int arrays and null in xName.
     */
    public static StatisticsObj toStatisticsSleepWeek(ArrayList<MdObj> array, Context ctx) {
        StatisticsObj obj = new StatisticsObj();
        int[] sleepArray = new int[array.size()];
        int[] awakeArray = new int[array.size()];
        String[] xName = new String[array.size()];
        try {
            int hour = 0;
            for (int i = 0; i < array.size(); i++) {
                hour = secondTohour(Integer.valueOf(array.get(i).getSleepCount()));
                sleepArray[i] = hour;
                awakeArray[i] = 0;
                xName[i] = weekToString(DateUtil.date2Day(array.get(i).getTime()), ctx);
            }
        } catch (Exception e) {
        }

        obj.setxName(xName);
        obj.setAwakeData(awakeArray);
        obj.setSleepData(sleepArray);
        return obj;
    }

    /**
     * Multiplies by 30, then divides by 3600 with integer truncation: 240 gives 7200/3600 = 2,
     * while 119 gives 3570/3600 = 0.
     */
    public static int secondTohour(int second) {
        return ((second * 30) / 3600);
    }

    /**
     * Builds the same sleep and awake arrays as the weekly version, but the labels are
     * day-of-month strings. There is no try here, so a non-numeric count throws.
     */
    public static StatisticsObj toStatisticsSleepMoon(ArrayList<MdObj> array) {
        StatisticsObj obj = new StatisticsObj();
        int[] sleepArray = new int[array.size()];
        int[] awakeArray = new int[array.size()];
        String[] xName = new String[array.size()];
        MdObj tmpObj;
        for (int i = 0; i < sleepArray.length; i++) {
            tmpObj = array.get(i);
            int hour = secondTohour(Integer.valueOf(tmpObj.getSleepCount()));
            sleepArray[i] = hour;
            awakeArray[i] = 0;
            // For the first nine entries, every "0" is removed from the day string, so "05"
            // becomes "5"; later entries keep the string as stored.
            if(i < 9)xName[i] = tmpObj.getDay().replace("0","");
            else xName[i] = tmpObj.getDay();
        }

        obj.setxName(xName);
        obj.setAwakeData(awakeArray);
        obj.setSleepData(sleepArray);
        return obj;
    }

    /**
     * seriesData holds each day's change count and xName the weekday names. Each subTitle joins
     * the date, the localized unit label and the count, with an HTML line break between the date
     * and the label.
     */
    public static StatisticsObj toStatisticsChangWeek(ArrayList<MdObj> array, Context ctx) {
        StatisticsObj obj = new StatisticsObj();
        int[] count = new int[array.size()];
        String[] xName = new String[array.size()];
        String[] subTitle = new String[array.size()];

        MdObj tmpObj;
        for (int i = 0; i < count.length; i++) {
            tmpObj = array.get(i);
            count[i] = Integer.valueOf(tmpObj.getChangeCount());
            xName[i] = weekToString(DateUtil.date2Day(tmpObj.getTime()), ctx);
            subTitle[i] = tmpObj.getTime() + "<br>" + ctx.getResources().getString(R.string.statistics_average_change_unit_name) + ": " + tmpObj.getChangeCount();
        }

        obj.setxName(xName);
        obj.setSeriesData(count);
        obj.setSubTitle(subTitle);
        return obj;
    }

    /**
     * Maps a day-of-week number to its localized name; 0 and 7 both give week_7.
     */
    public static String weekToString(String week,Context ctx){
        // A non-numeric week throws NumberFormatException; a number outside 0 to 7 returns an
        // empty string.
        int weekInt = Integer.valueOf(week);
        String str="";
        switch(weekInt){
            case 0:
                str = ctx.getResources().getString(R.string.week_7);
                break;
            case 7:
                str = ctx.getResources().getString(R.string.week_7);
                break;
            case 1:
                str = ctx.getResources().getString(R.string.week_1);
                break;
            case 2:
                str = ctx.getResources().getString(R.string.week_2);
                break;
            case 3:
                str = ctx.getResources().getString(R.string.week_3);
                break;
            case 4:
                str = ctx.getResources().getString(R.string.week_4);
                break;
            case 5:
                str = ctx.getResources().getString(R.string.week_5);
                break;
            case 6:
                str = ctx.getResources().getString(R.string.week_6);
                break;
        }
        return str;
    }

    /**
     * Builds the monthly change chart: counts and subtitles as in the weekly version, but labels
     * are day-of-month strings trimmed the same way as in toStatisticsSleepMoon.
     */
    public static StatisticsObj toStatisticsChangMoon(ArrayList<MdObj> array, Context ctx) {
        StatisticsObj obj = new StatisticsObj();
        int[] count = new int[array.size()];
        String[] subTitle = new String[array.size()];
        String[] xName = new String[array.size()];
        MdObj tmpObj;
        for (int i = 0; i < count.length; i++) {
            tmpObj = array.get(i);
            count[i] = Integer.valueOf(tmpObj.getChangeCount());
            if(i < 9){
                xName[i] = tmpObj.getDay().replace("0", "");
            }
            else {
                xName[i] = tmpObj.getDay();
            }
            subTitle[i] = tmpObj.getTime() + "<br>" + ctx.getResources().getString(R.string.statistics_average_change_unit_name) + ": " + tmpObj.getChangeCount();
        }

        obj.setxName(xName);
        obj.setSeriesData(count);
        obj.setSubTitle(subTitle);
        return obj;
    }

}
