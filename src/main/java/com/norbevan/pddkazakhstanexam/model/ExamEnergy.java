package com.norbevan.pddkazakhstanexam.model;

import java.io.Serializable;

/** The tests allowance: each test uses one; once used up, it is refilled an hour later. */
public class ExamEnergy implements Serializable {
    private static final long serialVersionUID = 1L;

    private static final int MAX_COUNT = 10;
    private static final long RESTORE_TIME = 60 * 60 * 1000; // 60 min

    private int count = MAX_COUNT;
    private long restoreTime;
    private long usedCount;
    private long setupCount;

    public int getCount() {
        checkRestore();
        return count;
    }

    public void use() {
        usedCount++;
        if (count > 0 && --count == 0) {
            restoreTime = System.currentTimeMillis() + RESTORE_TIME;
        }
    }

    public long getSecondsRemaining() {
        if (count > 0) return 0;
        return Math.max(0, (restoreTime - System.currentTimeMillis()) / 1000);
    }

    /** Refills when the refill is due; says whether it did. */
    public boolean checkRestore() {
        if (count > 0 || System.currentTimeMillis() < restoreTime) return false;
        count = MAX_COUNT;
        return true;
    }

    public void setupData(int count) {
        this.count = count;
        setupCount++;
    }

    public long getUsedCount() {
        return usedCount;
    }

    public long getSetupCount() {
        return setupCount;
    }
}
