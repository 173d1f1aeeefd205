/*
 * Runs tasks on a fixed array of Stripe objects, each a single thread taking work from its own
 * blocking queue, so tasks that share a StripedObject key are run one at a time by the same
 * thread. getStripe turns the key's hashCode into an array index through hashToIndex, and tasks
 * without a key go to a random stripe. The submit and invoke methods choose the stripe from the
 * caller's task, wrap it in a CompletableFutureTask and pass it to Stripe.execute, which calls the
 * configured rejection handler when the queue refuses it. A stopped flag, set once by shutdown or
 * shutdownNow, makes assertNotClosed refuse new work, while stop, awaitTermination and
 * isTerminated deal with the stripe threads directly. The nested policy classes are the handlers
 * offered for full queues.
 */
package com.huawei.mateinfo.sdk.common.concurrent.executor.striped;

import com.google.common.util.concurrent.ThreadFactoryBuilder;
import com.huawei.mateinfo.sdk.common.concurrent.CompletableFutureTask;
import com.huawei.mateinfo.sdk.common.docs.annotation.CommonAPI;
import com.huawei.mateinfo.sdk.common.exception.ExceptionUtils;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.AbstractExecutorService;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The striped executor.
 */
@CommonAPI
public class StripedExecutorService
        extends AbstractExecutorService {

    private static final Logger LOG = LoggerFactory.getLogger(StripedExecutorService.class);

    /**
     * Read only once, when the class initializes DEFAULT_THREAD_FACTORY, so it yields a single
     * number for every executor built with the default factory.
     */
    private static final AtomicInteger EXECUTOR_NUMBER = new AtomicInteger(0);

    /**
     * Each stripe gets its own LinkedBlockingQueue with capacity Integer.MAX_VALUE, so in practice
     * offer succeeds and the reject handler only comes into play with a bounded queue factory.
     */
    private static final StripeQueueFactory DEFAULT_QUEUE_FACTORY = new StripeQueueFactory() {
        @Override
        public BlockingQueue<Runnable> newStripeQueue() {
            return new LinkedBlockingQueue<>();
        }
    };

    /**
     * Refused tasks are dropped without any error; see DiscardPolicy.
     */
    private static final StripedRejectedExecutionHandler DEFAULT_REJECT_HANDLER = new DiscardPolicy();

    /**
     * Static, so every executor using it shares one factory and one thread counter: threads across
     * all such executors are named StripedExecutor-0-pool-0, StripedExecutor-0-pool-1, and so on.
     */
    private static final ThreadFactory DEFAULT_THREAD_FACTORY = new ThreadFactoryBuilder()
            .setNameFormat("StripedExecutor-" + EXECUTOR_NUMBER.getAndIncrement() + "-pool-%d")
            .build();

    // Whether the executor has been shut down.
    private final AtomicBoolean stopped = new AtomicBoolean(false);

    /**
     * Source of the stripe for tasks that carry no stripe key.
     */
    private final SecureRandom rand = new SecureRandom();

    private final int corePoolSize;
    private final StripeQueueFactory stripeQueueFactory;
    private final ThreadFactory threadFactory;
    private final StripedRejectedExecutionHandler handler;

    /**
     * One Stripe per core thread; hashToIndex produces the index into this array.
     */
    private final Stripe[] stripes;

    /**
     * Last completed count seen for each stripe by checkStarvation; starts at -1, so the first
     * check only records the count.
     */
    private final long[] completedCntrs;

    public StripedExecutorService(int corePoolSize) {
        this(corePoolSize, DEFAULT_QUEUE_FACTORY, DEFAULT_THREAD_FACTORY, DEFAULT_REJECT_HANDLER);
    }

    public StripedExecutorService(int corePoolSize, StripeQueueFactory stripeQueueFactory) {
        this(corePoolSize, stripeQueueFactory, DEFAULT_THREAD_FACTORY, DEFAULT_REJECT_HANDLER);
    }

    public StripedExecutorService(int corePoolSize, ThreadFactory threadFactory) {
        this(corePoolSize, DEFAULT_QUEUE_FACTORY, threadFactory, DEFAULT_REJECT_HANDLER);
    }

    public StripedExecutorService(int corePoolSize,
                                  StripeQueueFactory stripeQueueFactory,
                                  ThreadFactory threadFactory) {
        this(corePoolSize, stripeQueueFactory, threadFactory, DEFAULT_REJECT_HANDLER);
    }

    public StripedExecutorService(int corePoolSize,
                                  StripeQueueFactory stripeQueueFactory,
                                  StripedRejectedExecutionHandler handler) {
        this(corePoolSize, stripeQueueFactory, DEFAULT_THREAD_FACTORY, handler);
    }

    /**
     * Every stripe gets its own LinkedBlockingQueue bounded to stripeQueueCapacity; a capacity
     * below 1 makes LinkedBlockingQueue throw IllegalArgumentException when the first stripe is
     * built, and the constructor then cleans up.
     */
    public StripedExecutorService(int corePoolSize,
                                  final int stripeQueueCapacity,
                                  ThreadFactory threadFactory,
                                  StripedRejectedExecutionHandler handler) {
        this(corePoolSize, new StripeQueueFactory() {
            @Override
            public BlockingQueue<Runnable> newStripeQueue() {
                return new LinkedBlockingQueue<>(stripeQueueCapacity);
            }
        }, threadFactory, handler);
    }

    /**
     * Builds and starts the stripes in index order. corePoolSize must be positive: a negative size
     * fails on the array allocation, and zero leaves hashToIndex dividing by zero on the first
     * submission.
     */
    public StripedExecutorService(int corePoolSize,
                                  StripeQueueFactory stripeQueueFactory,
                                  ThreadFactory threadFactory,
                                  StripedRejectedExecutionHandler handler) {
        boolean success = false;
        this.corePoolSize = corePoolSize;
        this.stripeQueueFactory = stripeQueueFactory;
        this.threadFactory = threadFactory;
        this.handler = handler;
        stripes = new Stripe[this.corePoolSize];
        completedCntrs = new long[this.corePoolSize];
        // -1 means no count has been recorded yet, so checkStarvation has nothing to compare
        // against.
        Arrays.fill(completedCntrs, -1);
        try {
            for (int i = 0; i < this.corePoolSize; i++) {
                stripes[i] = new Stripe(this.stripeQueueFactory, this.threadFactory, this.handler);
                stripes[i].start();
            }
            success = true;
        } catch (Throwable t) {
            LOG.error("Failed to initialize striped pool.", t);
            // Rethrown after logging; the finally block still runs clean before the exception
            // leaves, stopping the threads already started.
            throw t;
        } finally {
            if (!success) {
                // Slots after the stripe that failed are still null, and clean skips them.
                clean();
            }
        }
    }

    /**
     * Meant to be called periodically. A stripe that is busy on a task and has completed nothing
     * since the previous call is reported with its queue contents, a deadlock check and its
     * thread's stack trace.
     */
    public void checkStarvation() {
        for (int i = 0; i < stripes.length; i++) {
            Stripe stripe = stripes[i];
            long completedCnt = stripe.getCompletedCnt();
            boolean active = stripe.isActive();
            // Example: the first call sees 5 completed while the stripe is active and records 5;
            // if the next call still sees 5 with the stripe active, one task has run through the
            // whole interval and a warning is logged.
            if (completedCntrs[i] != -1
                    && completedCntrs[i] == completedCnt && active) {
                boolean deadlockPresent = StripeUtils.deadlockPresent();
                StringBuilder sb = new StringBuilder();
                sb.append(">>> Possible starvation in striped pool: ").append(stripe.getThreadName()).append(StripeUtils.nl());
                sb.append(stripe.queueToString()).append(StripeUtils.nl());
                sb.append("deadlock: ").append(deadlockPresent).append(StripeUtils.nl());
                sb.append("completed: ").append(completedCnt).append(StripeUtils.nl());
                StripeUtils.printStackTrace(stripe.getThreadId(), sb);
                String msg = sb.toString();
                LOG.warn(msg);
            }
            // An idle stripe that has never finished a task keeps -1, so it is not compared on the
            // next call.
            if (active || (completedCnt > 0)) {
                completedCntrs[i] = completedCnt;
            }
        }
    }

    /**
     * Signals all stripes to stop, if the executor has not been shut down yet.
     */
    @Override
    public void shutdown() {
        // compareAndSet lets only the first call to shutdown or shutdownNow signal the stripes;
        // later calls do nothing.
        if (stopped.compareAndSet(false, true)) {
            signalStop();
        }
    }

    @Override
    public List<Runnable> shutdownNow() {
        // Shares the stopped flag with shutdown, so a call after shutdown returns an empty list.
        if (stopped.compareAndSet(false, true)) {
            signalStop();
            List<Runnable> result = new ArrayList<>();
            for (Stripe stripe : stripes) {
                // Copies the Runnables still waiting in each queue as they were queued, so tasks
                // passed to submit appear as their CompletableFutureTask wrappers.
                result.addAll(stripe.getQueue());
            }
            return result;
        }
        return Collections.emptyList();
    }

    /**
     * Waits until all stripe threads have stopped or the timeout elapses.
     */
    @Override
    public boolean awaitTermination(
            long timeout, TimeUnit unit)
            throws InterruptedException {
        // One deadline covers all stripes: each join gets only the time left, and once that is
        // used up timedJoin returns at once. The total wait therefore stays near the timeout
        // instead of the timeout times the stripe count.
        long deadline = System.nanoTime() + unit.toNanos(timeout);
        for (Stripe stripe : stripes) {
            TimeUnit.NANOSECONDS.timedJoin(stripe.getThread(), deadline - System.nanoTime());
        }
        // The result comes from the thread states, not from whether the joins finished in time.
        return isTerminated();
    }

    /**
     * Check whether the task executor is ready to stop.
     *
     * @return true, if stopping, false otherwise
     */
    @Override
    public boolean isShutdown() {
        // Reads each stripe's stopping flag rather than the stopped field. It returns true as soon
        // as any one stripe is stopping, including a stripe whose thread stopped itself after an
        // interrupt.
        for (Stripe stripe : stripes) {
            // `stripe` can be `null` in some rare cases.
            if (stripe != null && stripe.isStopping()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Whether the task executor is shutdown completely.
     *
     * @return true, if all threads are terminated, false otherwise
     */
    @Override
    public boolean isTerminated() {
        for (Stripe stripe : stripes) {
            // A stripe whose thread was never created reports null here, which counts as not
            // terminated.
            if (stripe.getThreadState() != Thread.State.TERMINATED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Interrupts every stripe, then joins each thread with no time limit, so a task that is still
     * running delays the return until it finishes or reacts to the interrupt.
     */
    public void stop()
            throws InterruptedException {
        signalStop();
        awaitStop();
    }

    /**
     * Returns the approximate total number of tasks that are waiting in the queue.
     */
    public int queueSize() {
        // Approximate, because stripes keep adding and taking tasks while the sizes are being
        // summed.
        int size = 0;
        for (Stripe stripe : stripes) {
            size += stripe.queueSize();
        }
        return size;
    }

    /**
     * Returns the total number of tasks that have completed by all the threads.
     */
    public long completedTasks() {
        // A task counts as completed even when it threw, because Stripe increments its count in a
        // finally block.
        long cnt = 0;
        for (Stripe stripe : stripes) {
            cnt += stripe.getCompletedCnt();
        }
        return cnt;
    }

    /**
     * Submit a task.
     * All submitters are expected to use the returned Future to verify
     * that the work has been completed, i.e. call get() which will then block.
     *
     * @param task the <code>Runnable</code> instance to submit
     * @param res  the result the returned future completes with
     */
    @Override
    public <T> CompletableFuture<T> submit(Runnable task, T res) {
        if (task == null) {
            throw new NullPointerException();
        }
        assertNotClosed();

        // The stripe is chosen from the caller's task before it is wrapped, so that task's
        // StripedObject key decides which thread runs the future.
        Stripe stripe = getStripe(task);
        CompletableFutureTask<T> ftask = newTaskFor(task, res);
        // If the stripe's queue refuses the task, the handler decides what happens; with
        // DiscardPolicy no stripe ever runs the returned future.
        stripe.execute(ftask);
        return ftask;
    }

    @Override
    public CompletableFuture<?> submit(Runnable task) {
        if (task == null) {
            throw new NullPointerException();
        }
        assertNotClosed();

        Stripe stripe = getStripe(task);
        // The future completes with null once the task has run.
        CompletableFutureTask<Void> ftask = newTaskFor(task, null);
        stripe.execute(ftask);
        return ftask;
    }

    /**
     * Submit a task.
     * All submitters are expected to use the returned Future to verify
     * that the work has been completed, i.e. call get() which will then block.
     *
     * @param task the <code>Callable</code> instance to submit
     */
    @Override
    public <T> CompletableFuture<T> submit(Callable<T> task) {
        if (task == null) {
            throw new NullPointerException();
        }
        assertNotClosed();

        Stripe stripe = getStripe(task);
        CompletableFutureTask<T> ftask = newTaskFor(task);
        stripe.execute(ftask);
        return ftask;
    }

    /**
     * Queues a task on a stripe.
     * If the task implements {@link StripedObject}, the stripe is chosen from its stripe key,
     * otherwise a random stripe is used.
     *
     * @param cmd the <code>Runnable</code> task to be executed
     */
    @Override
    public void execute(Runnable cmd) {
        if (cmd == null) {
            throw new NullPointerException();
        }
        assertNotClosed();

        Stripe stripe = getStripe(cmd);
        // The command is queued as given, with no future around it; anything it throws is caught
        // and logged by the stripe thread.
        stripe.execute(cmd);
    }

    /**
     * Tasks will be dispatched to the right stripe for execution.
     * This method waits until all tasks are done.
     */
    @Override
    public <T> List<Future<T>> invokeAll(Collection<? extends Callable<T>> tasks)
            throws InterruptedException {
        if (tasks == null) {
            throw new NullPointerException();
        }
        assertNotClosed();

        if (tasks.isEmpty()) {
            return Collections.emptyList();
        }

        List<Future<T>> futureList = new ArrayList<>(tasks.size());
        boolean done = false;
        try {
            // All tasks are queued before any waiting starts, so the stripes work on them in
            // parallel while this thread waits on the futures in list order.
            for (Callable<T> task : tasks) {
                Stripe stripe = getStripe(task);
                CompletableFutureTask<T> futureTask = newTaskFor(task);
                stripe.execute(futureTask);
                futureList.add(futureTask);
            }
            for (Future<T> future : futureList) {
                if (!future.isDone()) {
                    try {
                        // Task failures and cancellations stay inside the futures and are not
                        // rethrown here.
                        future.get();
                    } catch (CancellationException | ExecutionException e) {
                        // ignore any exception here
                        ExceptionUtils.ignore(e);
                    }
                }
            }
            done = true;
            return futureList;
        } finally {
            // done is false only when an exception left the try block, for example
            // InterruptedException from get or a rejection from AbortPolicy; every future created
            // so far is then cancelled with interrupt.
            if (!done) {
                for (Future<T> tFuture : futureList) {
                    tFuture.cancel(true);
                }
            }
        }
    }

    /**
     * Tasks will be dispatched to the right stripe for execution.
     * This method waits until all tasks are done or the timeout elapses.
     */
    @Override
    public <T> List<Future<T>> invokeAll(Collection<? extends Callable<T>> tasks,
                                         long timeout, TimeUnit unit)
            throws InterruptedException {
        if (null == tasks) {
            throw new NullPointerException();
        }
        assertNotClosed();

        if (tasks.isEmpty()) {
            return Collections.emptyList();
        }
        long nanos = unit.toNanos(timeout);

        List<Future<T>> futureList = new ArrayList<>(tasks.size());
        boolean done = false;
        try {
            for (Callable<T> task : tasks) {
                Stripe stripe = getStripe(task);
                CompletableFutureTask<T> futureTask = newTaskFor(task);
                stripe.execute(futureTask);
                futureList.add(futureTask);
            }

            // The deadline starts after all tasks are queued, so time spent queuing, including
            // waits inside BlockPolicy, is not counted.
            long deadline = System.nanoTime() + nanos;

            final int size = futureList.size();

            for (int i = 0; i < size; i++) {
                Future<T> future = futureList.get(i);
                if (!future.isDone()) {
                    // With the budget used up this returns early; done stays false, so the finally
                    // block cancels the futures.
                    if (nanos <= 0) {
                        return futureList;
                    }
                    try {
                        future.get(nanos, TimeUnit.NANOSECONDS);
                    } catch (CancellationException | ExecutionException e) {
                        // ignore any exception here
                        ExceptionUtils.ignore(e);
                    } catch (TimeoutException toe) {
                        return futureList;
                    }
                    // Example: with a 100 ms budget and 30 ms spent on the first wait, 70 ms
                    // remain for the next unfinished future.
                    nanos = deadline - System.nanoTime();
                }
            }
            done = true;
            return futureList;
        } finally {
            if (!done) {
                for (Future<T> tFuture : futureList) {
                    tFuture.cancel(true);
                }
            }
        }
    }

    @Override
    public <T> T invokeAny(Collection<? extends Callable<T>> tasks)
            throws InterruptedException, ExecutionException {
        if (null == tasks) {
            throw new NullPointerException();
        }
        assertNotClosed();

        int ntasks = tasks.size();
        if (ntasks == 0) {
            throw new IllegalArgumentException();
        }
        // Placeholder cause: when there is at least one task, every path that reaches the final
        // throw has replaced it.
        Exception ex = new IllegalArgumentException();
        // Runs the tasks one after another, not in parallel: each task is queued and waited on
        // before the next one is queued, and the first that returns normally supplies the result.
        for (Callable<T> task : tasks) {
            Stripe stripe = getStripe(task);
            CompletableFutureTask<T> futureTask = newTaskFor(task);
            stripe.execute(futureTask);
            try {
                return futureTask.get();
            } catch (InterruptedException ie) {
                futureTask.cancel(true);
                throw ie;
            } catch (Exception exception) {
                // Keeps only the latest failure, usually the ExecutionException from get, which
                // the final ExecutionException then wraps again.
                ex = exception;
            }
        }

        throw new ExecutionException(ex);
    }

    @Override
    public <T> T invokeAny(Collection<? extends Callable<T>> tasks,
                           long timeout, TimeUnit unit)
            throws InterruptedException, ExecutionException, TimeoutException {
        if (null == tasks) {
            throw new NullPointerException();
        }
        assertNotClosed();

        int ntasks = tasks.size();
        if (ntasks == 0) {
            throw new IllegalArgumentException();
        }

        long nanos = unit.toNanos(timeout);
        long deadline = System.nanoTime() + nanos;
        Exception ex = new IllegalArgumentException();
        for (Callable<T> task : tasks) {
            Stripe stripe = getStripe(task);
            CompletableFutureTask<T> futureTask = newTaskFor(task);
            stripe.execute(futureTask);
            // Checked only after the task is queued; once the budget is spent, a TimeoutException
            // ends the search.
            if (nanos <= 0) {
                throw new TimeoutException();
            }
            try {
                return futureTask.get(nanos, TimeUnit.NANOSECONDS);
            } catch (InterruptedException | TimeoutException e) {
                // The task being waited on is cancelled with interrupt before the timeout or the
                // interrupt is rethrown.
                futureTask.cancel(true);
                throw e;
            } catch (Exception exception) {
                ex = exception;
                // The next task gets whatever time is left before the shared deadline.
                nanos = deadline - System.nanoTime();
            }
        }

        throw new ExecutionException(ex);
    }

    @Override
    protected synchronized <T> CompletableFutureTask<T> newTaskFor(Runnable runnable, T result) {
        // Returning CompletableFutureTask lets the submit methods hand the wrapper back as a
        // CompletableFuture.
        return new CompletableFutureTask<>(runnable, result);
    }

    @Override
    protected synchronized <T> CompletableFutureTask<T> newTaskFor(Callable<T> callable) {
        return new CompletableFutureTask<>(callable);
    }

    /**
     * Picks the stripe from the hash of the command's stripe key,
     * or a random stripe if the command is not a {@link StripedObject}.
     */
    protected Stripe getStripe(Object command) {
        int idx;
        // A StripedObject whose getStripe returns null fails here with a NullPointerException.
        if (command instanceof StripedObject) {
            String key = ((StripedObject) command).getStripe();
            // Example: the key "a" has hashCode 97; with 4 stripes, 97 % 4 = 1, so every task
            // keyed "a" lands on stripes[1].
            idx = key.hashCode();
        } else {
            // Any int, possibly negative; hashToIndex brings it into range.
            idx = rand.nextInt();
        }
        int index = hashToIndex(idx, corePoolSize);
        return stripes[index];
    }

    protected void assertNotClosed() {
        // Checked by every submit, execute and invoke method; only shutdown and shutdownNow set
        // this flag.
        if (stopped.get()) {
            throw new IllegalStateException("Executor has been closed.");
        }
    }

    private int hashToIndex(int hash, int length) {
        // Math.abs(Integer.MIN_VALUE) is still negative, so that one value is mapped to 0; every
        // other hash becomes non-negative and the remainder lies between 0 and length-1. Example:
        // a hash of -7 with length 4 gives 7 % 4 = 3.
        if (hash == Integer.MIN_VALUE) {
            hash = 0;
        } else {
            hash = Math.abs(hash);
        }
        return hash % length;
    }

    //============================================================================================

    /**
     * Cleans up the partially-initialized stripes that failed to start.
     */
    private void clean() {
        // Signals every stripe that was created before joining any of them, so the threads wind
        // down together instead of one after another.
        for (Stripe stripe : stripes) {
            if (stripe != null) {
                stripe.signalStop();
            }
        }

        for (Stripe stripe : stripes) {
            if (stripe != null) {
                try {
                    stripe.awaitStop();
                } catch (InterruptedException e) {
                    // Logs the interrupt and goes on to join the next stripe.
                    LOG.warn("Failed to await stop, interrupted.", e);
                }
            }
        }
    }

    /**
     * No null checks, because this is only reached on an executor whose constructor finished and
     * so filled every slot.
     */
    private void signalStop() {
        for (Stripe stripe : stripes) {
            stripe.signalStop();
        }
    }

    private void awaitStop()
            throws InterruptedException {
        for (Stripe stripe : stripes) {
            stripe.awaitStop();
        }
    }

    //============================================================================================

    /**
     * Executes task in the caller's thread
     */
    public static class CallerRunsPolicy implements StripedRejectedExecutionHandler {
        @Override
        public void rejectedExecution(Runnable r, Stripe stripe) {
            // Runs the task on the submitting thread, outside the stripe thread, so it is not
            // serialized with the tasks already queued on that stripe; if the stripe is stopping,
            // the task is dropped.
            if (!stripe.isStopping()) {
                r.run();
            }
        }
    }

    /**
     * Executor throws RejectedExecutionException.
     */
    public static class AbortPolicy implements StripedRejectedExecutionHandler {
        @Override
        public void rejectedExecution(Runnable r, Stripe stripe) {
            // Throws even when the stripe is stopping; from submit or execute the exception
            // reaches the caller, and inside invokeAll the finally block cancels the futures
            // created so far.
            throw new RejectedExecutionException("Task " + r.toString() +
                    " rejected from " +
                    stripe.toString());
        }
    }

    /**
     * Executor blocks until the task can be queued.
     */
    public static class BlockPolicy implements StripedRejectedExecutionHandler {
        @Override
        public void rejectedExecution(Runnable r, Stripe stripe) {
            if (!stripe.isStopping()) {
                try {
                    // put waits for space in the full queue. Because Stripe.reject is
                    // synchronized, other callers rejected on the same stripe wait on that lock in
                    // the meantime.
                    stripe.getQueue().put(r);
                } catch (InterruptedException e) {
                    // An interrupt while waiting becomes a RejectedExecutionException, and the
                    // task is not queued.
                    throw new RejectedExecutionException("Task " + r.toString() +
                            " rejected from " +
                            stripe.toString() +
                            ", trying to block put but interrupted.");
                }
            }
        }
    }

    /**
     * Executor discards the oldest unhandled request, try to run again.
     */
    public static class DiscardOldestPolicy implements StripedRejectedExecutionHandler {
        @Override
        public void rejectedExecution(Runnable r, Stripe stripe) {
            if (!stripe.isStopping()) {
                // poll removes and drops the head of the queue, its oldest waiting task; execute
                // then offers r again and, if another submitter took the freed slot first, calls
                // this handler again.
                stripe.getQueue().poll();
                stripe.execute(r);
            }
        }
    }

    /**
     * Executor discards the task, and does nothing.
     */
    public static class DiscardPolicy implements StripedRejectedExecutionHandler {
        /**
         * Drops r: it is neither queued nor run, and no error is raised.
         */
        @Override
        public void rejectedExecution(Runnable r, Stripe stripe) {

        }
    }

}
