package app.session;

import app.model.StateHolder;

/** A library type named by SessionTaskRunnable's merged library code; declared only. */
public abstract class ResultState {
    public StateHolder registry;
}
