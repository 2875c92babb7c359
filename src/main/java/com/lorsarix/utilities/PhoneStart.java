/*
 * Sets two repeating daily alarms, one broadcasting ACTION_START and one ACTION_STOP back to this
 * receiver, which then starts or stops LorsaRixService. schedule turns each "HH:mm" time into its
 * next future instance and carries the weekend choice as an intent extra. onReceive reads that
 * extra back, so the start alarm can skip Saturday and Sunday. cancelSchedule removes both alarms
 * by rebuilding the same pending intents.
 */
package com.lorsarix.utilities;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lorsarix.service.LorsaRixService;

import java.util.Calendar;

/**
 * Daily alarms that start and stop LorsaRixService. The alarms come back here as broadcasts.
 */
public class PhoneStart extends BroadcastReceiver {
    static final String ACTION_START = "com.lorsarix.utilities.PHONE_START";
    static final String ACTION_STOP = "com.lorsarix.utilities.PHONE_STOP";
    static final String EXTRA_NO_WEEKEND = "noWeekend";

    /**
     * Sets the daily alarms at the "HH:mm" times; a null time sets no alarm.
     */
    public static void schedule(Context context, String start, String stop, Boolean noWeekend) {
        setAlarm(context, ACTION_START, start, noWeekend);
        setAlarm(context, ACTION_STOP, stop, noWeekend);
    }

    public static void cancelSchedule(Context context) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Pending intents match on action and component, not on extras, so the false passed here
        // still cancels alarms that were set with noWeekend true.
        alarmManager.cancel(alarmIntent(context, ACTION_START, false));
        alarmManager.cancel(alarmIntent(context, ACTION_STOP, false));
    }

    private static void setAlarm(Context context, String action, String time, Boolean noWeekend) {
        if (time == null) {
            return;
        }
        // The time must have a colon with integers on both sides. "9: 05" parses as 9 and 5 after
        // trim, while a string without a colon throws on parts[1].
        String[] parts = time.split(":");
        Calendar at = Calendar.getInstance();
        at.set(Calendar.HOUR_OF_DAY, Integer.parseInt(parts[0].trim()));
        at.set(Calendar.MINUTE, Integer.parseInt(parts[1].trim()));
        at.set(Calendar.SECOND, 0);
        at.set(Calendar.MILLISECOND, 0);
        // A time already passed today first fires tomorrow.
        if (at.getTimeInMillis() <= System.currentTimeMillis()) {
            // For example, called at 14:30 with "09:00", the first alarm is tomorrow at 09:00, and
            // it repeats every INTERVAL_DAY after that.
            at.add(Calendar.DAY_OF_MONTH, 1);
        }
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // A null noWeekend counts as false. FLAG_UPDATE_CURRENT replaces the extra on an existing
        // intent for the same action, so rescheduling also updates the weekend choice.
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, at.getTimeInMillis(), AlarmManager.INTERVAL_DAY,
                alarmIntent(context, action, noWeekend != null && noWeekend));
    }

    private static PendingIntent alarmIntent(Context context, String action, boolean noWeekend) {
        Intent intent = new Intent(context, PhoneStart.class).setAction(action).putExtra(EXTRA_NO_WEEKEND, noWeekend);
        // Both alarms share request code 0 and stay distinct only through their different actions.
        return PendingIntent.getBroadcast(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    /** With noWeekend the start alarm does nothing on Saturday and Sunday. */
    static boolean startsOn(int dayOfWeek, boolean noWeekend) {
        return !noWeekend || (dayOfWeek != Calendar.SATURDAY && dayOfWeek != Calendar.SUNDAY);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Intent service = new Intent(context, LorsaRixService.class);
        if (ACTION_START.equals(intent.getAction())) {
            // On a Saturday with noWeekend true, startsOn gives false and the service is not
            // started. The stop branch has no day check, so it acts every day.
            if (startsOn(Calendar.getInstance().get(Calendar.DAY_OF_WEEK), intent.getBooleanExtra(EXTRA_NO_WEEKEND, false))) {
                context.startService(service);
            }
        } else if (ACTION_STOP.equals(intent.getAction())) {
            context.stopService(service);
        }
    }
}
