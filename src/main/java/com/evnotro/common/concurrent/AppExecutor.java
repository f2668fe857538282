/*
 * Keeps one shared thread pool for the app and hands out extra throwaway executors on request.
 * getInstance lazily builds the single AppExecutor, whose constructor creates a bounded
 * ThreadPoolExecutor with named threads and a rejection handler that only logs. Callers submit
 * work through execute, or reach the pool directly through getThreadPoolExecutor. destroy stops
 * the pool and clears the shared instance, so the next getInstance call builds a fresh pool.
 */
package com.evnotro.common.concurrent;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class AppExecutor {

    private static  AppExecutor   mExecutor;
    private ThreadPoolExecutor mThreadPoolExecutor;

    public static AppExecutor getInstance(){
        if(mExecutor==null) mExecutor = new AppExecutor();
        return mExecutor;
    }

    private AppExecutor(){
        if(mThreadPoolExecutor==null)
        {
            // With 10 core threads, up to 10 queued tasks and 30 threads at most, 40 tasks can be
            // held at once (30 running plus 10 waiting), and the 41st goes to the rejection
            // handler.
            mThreadPoolExecutor = new ThreadPoolExecutor(10, 30, 3L, TimeUnit.MINUTES, new ArrayBlockingQueue<>(10),
                    new AppThreadFactory(),
                    new AppRejectedExecutionHandler());
            // Lets even the 10 core threads end after 3 minutes idle, so an unused pool drops to
            // zero threads.
            mThreadPoolExecutor.allowCoreThreadTimeOut(true);
        }
    }

    public void destroy(){
        if(mThreadPoolExecutor !=null)
        {
            // shutdownNow interrupts running tasks and drops queued ones, and the pool accepts no
            // more work afterwards.
            mThreadPoolExecutor.shutdownNow();
        }
        if(mExecutor == this) mExecutor = null;
    }


    public ExecutorService getThreadPoolExecutor(){
        return mThreadPoolExecutor;
    }
    public void execute(Runnable command){
        mThreadPoolExecutor.execute(command);
    }

    public void singleExecute(Runnable command){
        // Each call builds its own one-thread executor, and calling shutdown right after execute
        // still lets the submitted task finish before that thread ends.
        ExecutorService singleExecutor = Executors.newSingleThreadExecutor();
        singleExecutor.execute(command);
        singleExecutor.shutdown();
    }

    /**
     * 创建单一线程的线程池
     * @return
     */
    public ExecutorService newSingleThreadExecutor(){
        return Executors.newSingleThreadExecutor();
    }

    /**
     * 创建指定线程数量并且固定线程数量的线程池
     * @param num 指定线程数量
     * @return
     */
    public ExecutorService newFixedThreadPool(int num){
        return Executors.newFixedThreadPool(num);
    }

    /**
     * 创建无限制最大线程数量的线程池
     * @return
     */
    public ExecutorService newCachedThreadPool(){
        return Executors.newCachedThreadPool();
    }


    public class AppThreadFactory implements ThreadFactory{

        /**
         * The counter belongs to each factory instance, so the pool's threads are named
         * AppExecutor1, AppExecutor2 and so on.
         */
        private AtomicInteger count = new AtomicInteger(0);

        @Override
        public Thread newThread(Runnable r) {
            Thread mThread = new Thread(r);
            String threadName = AppExecutor.class.getSimpleName()+count.addAndGet(1);
            mThread.setName(threadName);
            return mThread;
        }
    }
    public class AppRejectedExecutionHandler implements RejectedExecutionHandler{

        @Override
        public void rejectedExecution(Runnable r, ThreadPoolExecutor executor) {
            // The rejected task is not run, and the submitter gets no exception.
            System.out.println("------- thread can not add to thread pool as thread pool is full----");
        }
    }
}
