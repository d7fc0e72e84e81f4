/* Stand-in for Google Play Games, which no registry here serves: a local leaderboard that keeps the
 * player's best (lowest) raw score per leaderboard id in the app's SharedPreferences; the player is
 * its only entry, so rank 1. Its answers are real Tasks. */
package com.google.android.gms.games;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.google.android.gms.games.leaderboard.LeaderboardScore;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class LeaderboardsClient {
    private final SharedPreferences preferences;

    LeaderboardsClient(Context context) {
        preferences = context.getSharedPreferences("leaderboards", Context.MODE_PRIVATE);
    }

    public Task<Intent> getLeaderboardIntent(String leaderboardId) {
        return Tasks.forResult(new Intent("com.google.android.gms.games.VIEW_LEADERBOARD")
                .putExtra("leaderboardId", leaderboardId));
    }

    public void submitScore(String leaderboardId, long score) {
        if (!preferences.contains(leaderboardId) || score < preferences.getLong(leaderboardId, 0)) {
            preferences.edit().putLong(leaderboardId, score).apply();
        }
    }

    public Task<AnnotatedData<LeaderboardScore>> loadCurrentPlayerLeaderboardScore(String leaderboardId, int span,
            int leaderboardCollection) {
        LeaderboardScore score = preferences.contains(leaderboardId)
                ? new LeaderboardScore(1, preferences.getLong(leaderboardId, 0)) : null;
        return Tasks.forResult(new AnnotatedData<>(score));
    }
}
