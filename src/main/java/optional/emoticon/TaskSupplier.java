/*
 * Produces a value off the main thread; any exception it throws becomes a null result.
 */
package optional.emoticon;

public interface TaskSupplier<T> {
    T produce();
}
