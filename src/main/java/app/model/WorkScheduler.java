package app.model;

import app.work.WorkToken;

/** A library type named by SessionTaskRunnable's merged library code; declared only. */
public interface WorkScheduler {
    void stopWork(WorkToken token, int reason);
}
