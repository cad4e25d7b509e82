/*
 * Reads and writes app settings in one SharedPreferences file, with a typed getter and setter for
 * each key. The preferences handle is static and reassigned by every constructor call, so all
 * instances share it, and getters and setters only work after some instance has been built. Each
 * setter commits synchronously and ignores the boolean result. Getters fall back to 0, an empty
 * string or false for a key never written, except the update frequency, which defaults to 30.
 */
package tw.com.telnorio.gloryknit.plusmd.dao.model;

import android.content.Context;
import android.content.SharedPreferences;

public class UserArchiveObj {

    /**
     * Static, so the most recently constructed instance's context supplies the handle used by
     * every instance.
     */
    private static SharedPreferences settings;
    /**
     * Also serves as the preferences file name; changing it means reading from a different,
     * initially empty file.
     */
    private static final String PREFERENCES_NAME = "tw.com.telnorio.gloryknit.plusmd";

    /**
     * These strings are the keys stored in the preferences file; renaming one leaves values saved
     * under the old key unread.
     */
    private final String PHOTO = "PHOTO";
    private final String TIME_NOTIFY = "TIME_NOTIFY";
    private final String VIBRATE = "VIBRATE";
    private final String DISCONNECTED_NOTIFY = "DISCONNECTED_NOTIFY";
    private final String TEMPERATURE_UNIT = "TEMPERATURE_UNIT";
    private final String UP_FREQUENCY = "UP_FREQUENCY";
    private final String SLEEP_TO_SENSE = "SLEEP_TO_SENSE";
    private final String GENDER = "GENDER";
    private final String BIRTHDAY = "BIRTHDAY";
    private final String RING = "RING";
    private final String USERNAME = "USERNAME";
    private final String HUMIDITY_REMIND = "HUMIDITY_REMIND";
    private final String RING_URI = "RING_URI";
    private final String BLE_MAC = "BLE_MAC";
    private final String END_AUTO_TIME = "END_AUTO_TIME";

    /**
     * Mode 0 is Context.MODE_PRIVATE.
     */
    public UserArchiveObj(Context ctx) {
        settings = ctx.getSharedPreferences(PREFERENCES_NAME, 0);
    }

    public long getEndAutoTime() {
        return settings.getLong(END_AUTO_TIME, 0);
    }

    public void setEndAutoTime(long time) {
        // commit blocks until the value is written to disk and returns whether it succeeded; every
        // setter below follows the same pattern.
        settings.edit().putLong(END_AUTO_TIME, time).commit();
    }

    public String getMAC() {
        return settings.getString(BLE_MAC, "");
    }

    public void setMAC(String mac) {
        settings.edit().putString(BLE_MAC, mac).commit();
    }

    public String getRingUri() {
        return settings.getString(RING_URI, "");
    }

    public void setRingUri(String uri) {
        settings.edit().putString(RING_URI, uri).commit();
    }

    public int getHumidityRemind() {
        return settings.getInt(HUMIDITY_REMIND, 0);
    }

    public void setHumidityRemind(int time) {
        settings.edit().putInt(HUMIDITY_REMIND, time).commit();
    }

    public String getUserName() {
        return settings.getString(USERNAME, "");
    }

    public void setUserName(String value) {
        settings.edit().putString(USERNAME, value).commit();
    }

    public int getRing() {
        return settings.getInt(RING, 0);
    }

    public void setRing(int ring) {
        settings.edit().putInt(RING, ring).commit();
    }

    public String getBirthday() {
        return settings.getString(BIRTHDAY, "");
    }

    public void setBirthday(String birthday) {
        settings.edit().putString(BIRTHDAY, birthday).commit();
    }

    public int getGender() {
        return settings.getInt(GENDER, 0);
    }

    public void setGender(int gender) {
        settings.edit().putInt(GENDER, gender).commit();
    }

    public boolean isSleepToSense() {
        return settings.getBoolean(SLEEP_TO_SENSE, false);
    }

    public void setSleepToSense(boolean sleepToSense) {
        settings.edit().putBoolean(SLEEP_TO_SENSE, sleepToSense).commit();
    }


    public int getUpFrequency() {
        // Unlike the other int settings, an unset update frequency reads as 30 rather than 0.
        return settings.getInt(UP_FREQUENCY, 30);
    }

    public void setUpFrequency(int upFrequency) {
        settings.edit().putInt(UP_FREQUENCY, upFrequency).commit();
    }

    public int getTemperatureUnit() {
        return settings.getInt(TEMPERATURE_UNIT, 0);
    }

    public void setTemperatureUnit(int temperatureUnit) {
        settings.edit().putInt(TEMPERATURE_UNIT, temperatureUnit).commit();
    }

    public boolean isDisconnectedNotify() {
        return settings.getBoolean(DISCONNECTED_NOTIFY, false);
    }

    public void setDisconnectedNotify(boolean disconnectedNotify) {
        settings.edit().putBoolean(DISCONNECTED_NOTIFY, disconnectedNotify).commit();
    }

    public boolean isVibrate() {
        return settings.getBoolean(VIBRATE, false);
    }

    public void setVibrate(boolean vibrate) {
        settings.edit().putBoolean(VIBRATE, vibrate).commit();
    }

    public String getUserPhoto() {
        return settings.getString(PHOTO, "");
    }

    public void setUserPhoto(String photo) {
        settings.edit().putString(PHOTO, photo).commit();
    }

    public int getTimeNotify() {
        return settings.getInt(TIME_NOTIFY, 0);
    }

    public void setTimeNotify(int timeNotify) {
        settings.edit().putInt(TIME_NOTIFY, timeNotify).commit();
    }

}
