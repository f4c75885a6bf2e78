package app.work;

import app.model.WorkId;

/** A library type named by SessionTaskRunnable's merged library code; declared only. */
public interface ExecutionListener {
    void onExecuted(WorkId id, boolean needsReschedule);
}
