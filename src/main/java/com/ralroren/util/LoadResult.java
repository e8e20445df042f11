package com.ralroren.util;

/**
 * The outcome of a load: its data, the first error, and how many sources failed and succeeded.
 */
public final class LoadResult<T> {
    public T data;
    public Exception error;
    public int errorCount;
    public int successCount;

    /**
     * Each constructor sets one field, leaving the other null. Both counts start at zero.
     */
    public LoadResult(T data) {
        this.data = data;
    }

    public LoadResult(Exception error) {
        this.error = error;
    }
}
