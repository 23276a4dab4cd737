package com.honeywell.devicesettings;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * Used to set some system settings.
 */
public class DeviceSettings {
    Context mContext;

    public DeviceSettings(Context context) {
        mContext = context;
    }

    /**
     * Set the system date.
     *
     * @param year  Year
     * @param month Month
     * @param day   Day
     */
    public void setDate(int year, int month, int day) {
        // Fire-and-forget: nothing confirms that the setting was applied. The receiver for this
        // action does the work.
        Intent broadCastIntent = new Intent("com.honeywell.intent.action.devicesettings");
        // The "type" extra selects the operation. It and the other extra keys must match what the
        // receiver reads.
        broadCastIntent.putExtra("type", "setDate");
        // Values are sent as given, with no range check.
        broadCastIntent.putExtra("year", year);
        broadCastIntent.putExtra("month", month);
        broadCastIntent.putExtra("day", day);

        Log.d("DeviceSettings", "call setDate -- " + year + "--" + month + "--" + day + "--");
        mContext.sendBroadcast(broadCastIntent);
    }

    /**
     * Set the system time.
     *
     * @param hourOfDay Hour of the day
     * @param minute    Minute of the hour
     */
    public void setTime(int hourOfDay, int minute) {
        // Only hour and minute are sent. Seconds are not part of this request.
        Intent broadCastIntent = new Intent("com.honeywell.intent.action.devicesettings");
        broadCastIntent.putExtra("type", "setTime");
        broadCastIntent.putExtra("hourOfDay", hourOfDay);
        broadCastIntent.putExtra("minute", minute);

        Log.d("DeviceSettings", "call setTime -- " + hourOfDay + "--" + minute);
        mContext.sendBroadcast(broadCastIntent);
    }

    /**
     * Set 24 hour time format
     *
     * @param flag True for 24 hour format, false for 12 hour format.
     */
    public void set24Hour(boolean flag) {
        Intent broadCastIntent = new Intent("com.honeywell.intent.action.devicesettings");
        broadCastIntent.putExtra("type", "set24Hour");
        // true asks for 24-hour format, false for 12-hour format.
        broadCastIntent.putExtra("is24Hour", flag);

        Log.d("DeviceSettings", "call set24Hour -- " + flag);
        mContext.sendBroadcast(broadCastIntent);
    }
}
