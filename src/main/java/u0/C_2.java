package u0;

import android.os.Handler;

/** A library type that holds a Handler, named by TaskExecutor; declared only. */
public abstract class C_2 {
    public Handler n;
}
