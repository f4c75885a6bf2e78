package app.session.dispatch;

import app.core.TaskEvent;

/** A library type named by SessionTaskRunnable's merged library code; declared only. */
public interface EventHost {
    void handleEvent(TaskEvent event);
}
