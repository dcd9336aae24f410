/*
 * Holds one lazily created fixed thread pool, with as many threads as there are processors and
 * each thread at maximum priority. Callers of getExecutor share this pool until shutdown clears
 * it.
 */
package optional.emoticon;

import android.annotation.SuppressLint;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public final class EmoticonExecutor {

    private static volatile ExecutorService pool;
    private static final Object lock = new Object();

    private static ThreadFactory threadFactory = new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r);
            thread.setPriority(Thread.MAX_PRIORITY);
            return thread;
        }
    };

    @SuppressLint("CI_NotAllowInvokeExecutorsMethods")
    public static Executor getExecutor() {
        // This is double-checked locking; because the field is volatile, other threads see the
        // pool once it is built inside the lock.
        if (pool == null) {
            synchronized (lock) {
                if (pool == null) {
                    pool = Executors.newFixedThreadPool(Runtime.getRuntime().availableProcessors(), threadFactory);
                }
            }
        }
        return pool;
    }

    /**
     * After a shutdown, the next call to getExecutor builds a fresh pool.
     */
    public static void shutdown() {
        if (pool != null) {
            pool.shutdown();
            pool = null;
        }
    }
}
