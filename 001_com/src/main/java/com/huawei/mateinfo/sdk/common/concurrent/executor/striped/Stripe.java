package com.huawei.mateinfo.sdk.common.concurrent.executor.striped;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Represents a striped queue and a thread that works on it.
 */
public class Stripe
        implements Runnable {

    private static final Logger LOG = LoggerFactory.getLogger(Stripe.class);

    /**
     * Flag to tell the thread to terminate.
     */
    private final AtomicBoolean stopping = new AtomicBoolean(false);

    /**
     * Whether the thread is currently processing a task.
     */
    private final AtomicBoolean active = new AtomicBoolean(false);

    /**
     * Number of tasks this stripe has completed.
     */
    private final AtomicLong completedCnt = new AtomicLong(0);

    private final ThreadFactory threadFactory;

    private final StripedRejectedExecutionHandler handler;

    // The stripe queue the thread is working on.
    private final BlockingQueue<Runnable> queue;

    // The thread itself.
    private Thread thread;

    public Stripe(StripeQueueFactory stripeQueueFactory,
                  ThreadFactory threadFactory,
                  StripedRejectedExecutionHandler handler) {
        this.threadFactory = threadFactory;
        this.handler = handler;
        queue = stripeQueueFactory.newStripeQueue();
    }

    public boolean isStopping() {
        return stopping.get();
    }

    public long getCompletedCnt() {
        return completedCnt.get();
    }

    public boolean isActive() {
        return active.get();
    }

    public Thread getThread() {
        return thread;
    }

    public String getThreadName() {
        return (null != thread ? thread.getName() : "");
    }

    public long getThreadId() {
        return (null != thread ? thread.getId() : -1);
    }

    public Thread.State getThreadState() {
        return (null != thread ? thread.getState() : null);
    }

    public BlockingQueue<Runnable> getQueue() {
        return queue;
    }

    @Override
    public void run() {
        // The loop exits only through the stopping flag or an interrupt; any other Throwable from
        // a task is logged and the thread keeps taking work.
        while (!stopping.get()) {
            try {
                Runnable cmd = take();
                if (cmd != null) {
                    active.set(true);
                    try {
                        cmd.run();
                    } finally {
                        active.set(false);
                        // Counted in finally, so a task that throws still advances the count that
                        // checkStarvation compares.
                        completedCnt.incrementAndGet();
                    }
                }
            } catch (InterruptedException ignored) {
                // An interrupt while blocked in take() ends the thread; the flag is set so
                // isStopping reports true and the interrupt status is restored for the owner.
                stopping.set(true);
                Thread.currentThread().interrupt();
                break;
            } catch (Throwable e) {
                LOG.error("Failed to execute runnable.", e);
            }
        }
    }

    /**
     * Starts the thread.
     */
    void start() {
        // thread stays null until start runs, which is why the thread accessors check for null.
        thread = threadFactory.newThread(this);
        thread.start();
    }

    /**
     * Signals the thread to terminate. You must call
     * {@link #awaitStop()} to wait until it has terminated.
     */
    void signalStop() {
        // The flag is set before the interrupt so that the loop sees it once take() is woken.
        stopping.compareAndSet(false, true);
        StripeUtils.interrupt(thread);
    }

    /**
     * Waits for thread to stop.
     */
    void awaitStop()
            throws InterruptedException {
        if (thread != null) {
            thread.join();
        }
    }

    /**
     * Queues the command for this stripe's thread; hands it to the
     * rejection handler if the queue does not accept it.
     */
    void execute(Runnable cmd) {
        if (!queue.offer(cmd)) {
            reject(cmd);
        }
    }

    /**
     * Synchronized so that rejection handlers for one stripe, such as DiscardOldestPolicy, run one
     * at a time.
     */
    private synchronized void reject(Runnable command) {
        handler.rejectedExecution(command, this);
    }

    private Runnable take()
            throws InterruptedException {
        Runnable task;
        task = queue.take();
        return task;
    }

    int queueSize() {
        return queue.size();
    }

    String queueToString() {
        return String.valueOf(queue);
    }

    @Override
    public String toString() {
        // Assumes start has run; before that thread is null and this throws.
        return "StripeConcurrentQueue {thread:" + thread.getName() + "}";
    }

}
