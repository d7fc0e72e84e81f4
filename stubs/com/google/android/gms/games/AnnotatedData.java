/* Stand-in for Google Play Games, which no registry here serves: a local leaderboard on this device. */
package com.google.android.gms.games;

public class AnnotatedData<T> {
    private final T data;

    public AnnotatedData(T data) {
        this.data = data;
    }

    public T get() {
        return data;
    }
}
