package app.constraint;

/** A library type named by SessionTaskRunnable's merged library code; declared only. */
public interface ConstraintListener {
    void onChanged(Object state);
}
