/* Stand-in for Google Play Games, which no registry here serves: a local leaderboard on this device. */
package com.google.android.gms.games.leaderboard;

public interface LeaderboardVariant {
    int TIME_SPAN_ALL_TIME = 2;
    int COLLECTION_PUBLIC = 0;
}
