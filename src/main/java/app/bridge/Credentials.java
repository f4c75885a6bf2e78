/*
 * Value holder for a server url and key, compared by both fields together.
 */
package app.bridge;

import kotlin.jvm.internal.Intrinsics;

public final /* data */ class Credentials {

    public final String url;
    public final String key;

    public Credentials(String url, String key) {
        // A null url or key throws here, so neither field is ever null and hashCode can call both
        // directly.
        Intrinsics.checkNotNullParameter(url, "url");
        Intrinsics.checkNotNullParameter(key, "key");
        this.url = url;
        this.key = key;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof Credentials)) return false;
        Credentials that = (Credentials) other;
        if (!Intrinsics.areEqual(this.url, that.url)) return false;
        if (!Intrinsics.areEqual(this.key, that.key)) return false;
        return true;
    }

    @Override
    public int hashCode() {
        int result = url.hashCode();
        result = result * 31 + key.hashCode();
        return result;
    }

    @Override
    public String toString() {
        // The text holds both fields as they are, for example Credentials(url=u, key=k).
        StringBuilder builder = new StringBuilder("Credentials(url=");
        builder.append(url);
        builder.append(", key=");
        builder.append(key);
        builder.append(")");
        return builder.toString();
    }
}
