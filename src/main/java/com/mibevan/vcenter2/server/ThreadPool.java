/*
 * Holds one process-wide scheduled executor, created on the first execute or schedule call and
 * reused by every later call. Both creating methods are synchronized on the class, so only one
 * pool is built. Its thread count comes from the threadPoolSize system property, read once when
 * the pool is created.
 */
package com.mibevan.vcenter2.server;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class ThreadPool {
    static final int  DEFAULT_POOL_SIZE = 20;
    static ThreadPool instance = null;
    ScheduledExecutorService pool;
    int poolSize = DEFAULT_POOL_SIZE;

    private ThreadPool() {


        String poolSizeStr = System.getProperty("threadPoolSize");
        if(poolSizeStr != null) {
            try {
                this.poolSize = Integer.parseInt(poolSizeStr) ;
                // Values outside 2 to 500, or text that is not a number, fall back to 20: "8"
                // gives 8 threads, while "1", "1000" or "ten" give 20.
                if( this.poolSize < 2 || this.poolSize > 500 ) {
                    this.poolSize = DEFAULT_POOL_SIZE ;
                }

            }
            catch(NumberFormatException ex) {
                this.poolSize = DEFAULT_POOL_SIZE ;
            }
        }

        this.pool = Executors.newScheduledThreadPool(poolSize);
    }

    public static synchronized void execute(Runnable command) {
        if (instance == null) {
            instance = new ThreadPool();
        }
        instance.pool.execute(command);
    }

    public static void schedule(Runnable command, long delaySeconds) {
        schedule(command, delaySeconds, TimeUnit.SECONDS);
    }

    public static synchronized void schedule(Runnable command, long delay, TimeUnit units) {
        if (instance == null) {
            instance = new ThreadPool();
        }
        instance.pool.schedule(command, delay, units);
    }

    public static void shutdown() {
        if (instance != null) {
            instance.pool.shutdown();
        }
    }
}
