package app.work;

/** A library type named by SessionTaskRunnable's merged library code; declared only. */
public abstract class WorkToken {
}
