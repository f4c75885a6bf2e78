package collect;

import com.google.common.collect.ImmutableList;

/** Guava's empty ImmutableList, under the name PlaybackService's copied library code reads. */
public final class RegularImmutableList {
    public static final ImmutableList EMPTY = ImmutableList.of();
}
