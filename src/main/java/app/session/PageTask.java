package app.session;

/** A library type named by SessionTaskRunnable's merged library code; declared only. */
public final class PageTask {
    public final BrowserLegacy legacy;
    public final int kind;

    public PageTask(BrowserLegacy legacy, int kind) {
        this.legacy = legacy;
        this.kind = kind;
    }
}
