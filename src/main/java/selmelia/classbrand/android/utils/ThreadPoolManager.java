package selmelia.classbrand.android.utils;

import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Provides one process-wide thread pool through a static singleton. Tasks go to execute, and
 * remove drops a task that is still queued; both ignore null.
 */
public class ThreadPoolManager {

    private static ThreadPoolManager mInstance = new ThreadPoolManager();
    private long keepAliveTime = 1;
    private TimeUnit unit = TimeUnit.HOURS;
    /**
     * Core and maximum sizes are equal: four processors give nine threads. With an unbounded
     * queue, extra tasks wait in line instead of adding threads.
     */
    private int corePoolSize = Runtime.getRuntime().availableProcessors() * 2 + 1;
    private int maximumPoolSize = corePoolSize;
    private ThreadPoolExecutor executor;

    public static ThreadPoolManager getInstance() {
        return mInstance;
    }

    private ThreadPoolManager() {
        // Keep-alive only applies to threads above the core size, and since none can exist here it
        // has no effect. AbortPolicy throws on rejection, which the unbounded queue does not
        // trigger by capacity.
        executor = new ThreadPoolExecutor(
            corePoolSize,
            maximumPoolSize,
            keepAliveTime,
            unit,
            new LinkedBlockingQueue<Runnable>(),
            Executors.defaultThreadFactory(),
            new ThreadPoolExecutor.AbortPolicy());
    }

    public void execute(Runnable r) {
        if (r == null) {
            return;
        }
        executor.execute(r);
    }

    public void remove(Runnable r) {
        if (r == null) {
            return;
        }
        // ThreadPoolExecutor.remove only takes out a task still waiting in the queue; a running
        // task is unaffected.
        executor.remove(r);
    }
}
