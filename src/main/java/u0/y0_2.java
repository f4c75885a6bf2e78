package u0;

import android.os.Handler;

/** A library type that holds a Handler, named by TaskExecutor; declared only. */
public abstract class y0_2 {
    public Handler j_3;
}
