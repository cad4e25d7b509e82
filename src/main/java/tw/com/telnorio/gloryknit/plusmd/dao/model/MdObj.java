/*
 * Maps one row of table MD between SQLite and this object. fromCursor reads seven columns by name,
 * and toContentValues writes the same seven names back, so both lists must match the table's
 * columns and each other. All the values are kept as text, the counts included.
 */
package tw.com.telnorio.gloryknit.plusmd.dao.model;

import android.content.ContentValues;
import android.database.Cursor;

/**
 * One day's row of table MD. time is "yyyy-MM-dd" and keys the row; the counts are kept as text
 * and are "0" on a new object, such as the blank days that Dao fills in for a chart.
 */
public class MdObj {
    private String time;
    private String year;
    private String month;
    private String day;
    private String sleepCount = "0";
    private String changeCount = "0";
    private String awakeCount = "0";

    /**
     * The caller must already have moved the cursor onto a row. getColumnIndexOrThrow throws
     * IllegalArgumentException when a column is missing, so a query that selects fewer than these
     * seven columns fails here and leaves no field half set. Every call overwrites all seven
     * fields, the "0" defaults included.
     */
    public void fromCursor(Cursor cursor) {
        time = cursor.getString(cursor.getColumnIndexOrThrow("time"));
        year = cursor.getString(cursor.getColumnIndexOrThrow("year"));
        month = cursor.getString(cursor.getColumnIndexOrThrow("month"));
        day = cursor.getString(cursor.getColumnIndexOrThrow("day"));
        sleepCount = cursor.getString(cursor.getColumnIndexOrThrow("sleep_count"));
        changeCount = cursor.getString(cursor.getColumnIndexOrThrow("change_count"));
        awakeCount = cursor.getString(cursor.getColumnIndexOrThrow("awake_count"));
    }

    /**
     * The id column is left to SQLite.
     */
    public ContentValues toContentValues() {
        // A field that is still null is put as a null value, so an object saved without its year,
        // month or day writes NULL into those columns. The time column gets no special handling
        // here.
        ContentValues values = new ContentValues();
        values.put("time", time);
        values.put("year", year);
        values.put("month", month);
        values.put("day", day);
        values.put("sleep_count", sleepCount);
        values.put("change_count", changeCount);
        values.put("awake_count", awakeCount);
        return values;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setYear(String year) {
        this.year = year;
    }

    public void setMonth(String month) {
        this.month = month;
    }

    public String getDay() {
        return day;
    }

    public void setDay(String day) {
        this.day = day;
    }

    public String getSleepCount() {
        return sleepCount;
    }

    public void setSleepCount(String sleepCount) {
        this.sleepCount = sleepCount;
    }

    public String getChangeCount() {
        return changeCount;
    }

    public void setChangeCount(String changeCount) {
        this.changeCount = changeCount;
    }

    public String getAwakeCount() {
        return awakeCount;
    }

    public void setAwakeCount(String awakeCount) {
        this.awakeCount = awakeCount;
    }
}
