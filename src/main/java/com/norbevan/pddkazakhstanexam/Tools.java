/*
 * Helpers that check through the package manager whether a package is installed and format
 * durations as zero-padded clock strings.
 */
package com.norbevan.pddkazakhstanexam;

import android.content.pm.PackageManager;

import java.util.Locale;

public class Tools {
    public static boolean isAppInstalled(String packageName) {
        try {
            MainActivity.getInstance().getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** HH:MM:SS */
    public static String getStringTimeFromSeconds(long seconds) {
        // Hours are not wrapped, and %02d only sets a minimum width: 3725 gives "01:02:05", and
        // 360000 gives "100:00:00".
        return String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
    }

    /** MM:SS.hh, hundredths of a second after the dot */
    public static String getStringTimeFromMilisecondsWithOutHours(long miliseconds) {
        // Minutes are not capped at 59: 61234 ms gives "01:01.23", since 61234/10 % 100 = 23.
        return String.format(Locale.US, "%02d:%02d.%02d", miliseconds / 60000, miliseconds / 1000 % 60,
                miliseconds / 10 % 100);
    }
}
