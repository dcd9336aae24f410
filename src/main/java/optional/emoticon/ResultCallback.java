/*
 * Receives a task result on the main thread; the result is null after a failure.
 */
package optional.emoticon;

public interface ResultCallback<T> {
    void onResult(T result);
}
