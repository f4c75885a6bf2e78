package p1;

import java.util.Iterator;

import kotlin.collections.IntIterator;

/** Kotlin's range iterator under the name the decompiled classes use: i is hasNext, a() is nextInt. */
public final class b_2 implements Iterator<Integer> {
    public final IntIterator iterator;
    public boolean i;

    public b_2(IntIterator iterator) {
        this.iterator = iterator;
        this.i = iterator.hasNext();
    }

    public int a() {
        int value = iterator.nextInt();
        i = iterator.hasNext();
        return value;
    }

    @Override
    public boolean hasNext() { return i; }

    @Override
    public Integer next() { return a(); }
}
