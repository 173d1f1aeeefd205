/*
 * Runs the tasks of one group on a shared executor while capping how many run at once. Submissions
 * go into the bounded pendingTasks queue. carry moves them into runnableTasks and hands each one
 * to the executor in a wrapper. When a task finishes or fails, the wrapper calls complete, which
 * removes it, counts it and calls carry again to start the next one. The stopped flag blocks new
 * submissions. Threads parked in awaitTermination sit in waiters until shutdown, shutdownNow or
 * the last completion after shutdown unparks them.
 */
package com.huawei.mateinfo.sdk.common.concurrent.executor.grouped;

import com.huawei.mateinfo.sdk.common.concurrent.CompletableFutureTask;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.AbstractExecutorService;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.LockSupport;

/**
 * Description: 分组执行器，按组限制并行度，将任务交给底层执行器执行；不保证线程安全。
 */
public class Group extends AbstractExecutorService {
    /** 停止 */
    private final AtomicBoolean stopped = new AtomicBoolean(false);
    /** 等待者 */
    private final Queue<Thread> waiters = new ConcurrentLinkedQueue<>();
    /** 执行方法 */
    private final Executor executor;
    /** group id */
    private final String groupId;
    /** group pool size */
    private final AtomicInteger groupPoolSize;
    /** 等待执行的任务 */
    private final BlockingQueue<Runnable> pendingTasks;
    /** 正在执行的任务 */
    private final Set<Runnable> runnableTasks;
    /** 拒绝策略 */
    private final GroupedRejectedExecutionHandler handler;
    /** 执行互斥锁 */
    private final Object lock = new Object();
    /** 完成任务统计 */
    private long completedTaskCount;

    /**
     * groupPoolSize is kept as the passed AtomicInteger and read on every check, so a change made
     * through that counter takes effect at the next carry; the capacity of the given pendingTasks
     * decides when tasks are rejected.
     */
    public Group(String groupId,
                 AtomicInteger groupPoolSize,
                 BlockingQueue<Runnable> pendingTasks,
                 Executor executor,
                 GroupedRejectedExecutionHandler handler) {
        this.groupId = groupId;
        this.groupPoolSize = groupPoolSize;
        this.pendingTasks = pendingTasks;
        this.executor = executor;
        this.handler = handler;
        // A concurrent set, because complete removes entries on executor threads while carry and
        // snapshot work on other threads.
        this.runnableTasks = Collections.newSetFromMap(new ConcurrentHashMap<>());
    }

    /**
     * Peels the GroupRunnableWrapper layer first and then a CompletableFutureTask layer, so
     * snapshots list the object behind those layers instead of internal wrappers; anything else is
     * returned as is.
     */
    public static Object unwrap(Runnable runnable) {
        Object target = runnable;
        if (target instanceof GroupRunnableWrapper) {
            target = ((GroupRunnableWrapper) target).getTarget();
        }
        if (target instanceof CompletableFutureTask) {
            target = ((CompletableFutureTask<?>) target).getTarget();
        }
        return target;
    }

    public String getGroupId() {
        return groupId;
    }

    public int getGroupPoolSize() {
        return groupPoolSize.get();
    }

    public BlockingQueue<Runnable> getPendingTasks() {
        return pendingTasks;
    }

    public Set<Runnable> getRunnableTasks() {
        return runnableTasks;
    }

    /**
     * Copies the counts and the unwrapped tasks into a new GroupSnapshot; running is reported as
     * the inverse of stopped.
     */
    public GroupSnapshot snapshot() {
        GroupSnapshot snapshot = new GroupSnapshot(this.groupId);
        snapshot.setRunning(!this.stopped.get());
        snapshot.setGroupPoolSize(this.groupPoolSize.get());
        snapshot.setCompletedTaskCount(this.completedTaskCount);
        snapshot.setPendingTaskCount(this.pendingTasks.size());
        snapshot.setRunnableTaskCount(this.runnableTasks.size());
        // The total is completed + pending + running, e.g. 5 done, 3 queued and 2 running give 10.
        snapshot.setTaskCount(
            snapshot.getCompletedTaskCount() + snapshot.getPendingTaskCount() + snapshot.getRunnableTaskCount());
        Iterator<Runnable> pendingIterator = this.pendingTasks.iterator();
        while (pendingIterator.hasNext()) {
            snapshot.getPendingTasks().add(unwrap(pendingIterator.next()));
        }
        Iterator<Runnable> runnableIterator = this.runnableTasks.iterator();
        while (runnableIterator.hasNext()) {
            snapshot.getRunnableTasks().add(unwrap(runnableIterator.next()));
        }
        return snapshot;
    }

    @Override
    public CompletableFuture<?> submit(Runnable task) {
        if (task == null) {
            throw new NullPointerException();
        }
        this.assertNotClosed();
        // The same CompletableFutureTask is queued as the Runnable and returned as the future; if
        // the queue is full, the rejection handler receives it and the future is still returned.
        CompletableFutureTask<Void> ftask = newTaskFor(task, null);
        this.add(ftask);
        return ftask;
    }

    @Override
    public <T> CompletableFuture<T> submit(Callable<T> callableTask) {
        if (callableTask == null) {
            throw new NullPointerException();
        }
        this.assertNotClosed();
        CompletableFutureTask<T> ftask = newTaskFor(callableTask);
        this.add(ftask);
        return ftask;
    }

    @Override
    public <T> CompletableFuture<T> submit(Runnable runnableTask, T result) {
        if (runnableTask == null) {
            throw new NullPointerException();
        }
        this.assertNotClosed();
        CompletableFutureTask<T> ftask = newTaskFor(runnableTask, result);
        this.add(ftask);
        return ftask;
    }

    @Override
    public void execute(Runnable command) {
        if (command == null) {
            throw new NullPointerException();
        }
        this.assertNotClosed();
        // Unlike submit, the command is queued unwrapped, so no future captures its result or
        // failure.
        this.add(command);
    }

    @Override
    public <T> List<Future<T>> invokeAll(Collection<? extends Callable<T>> tasks) throws InterruptedException {
        // Bulk invocation is not offered here: each invokeAll and invokeAny variant throws.
        throw new UnsupportedOperationException();
    }

    @Override
    public <T> List<Future<T>> invokeAll(Collection<? extends Callable<T>> tasks, long timeout, TimeUnit unit)
        throws InterruptedException {
        throw new UnsupportedOperationException();
    }

    @Override
    public <T> T invokeAny(Collection<? extends Callable<T>> tasks) throws InterruptedException, ExecutionException {
        throw new UnsupportedOperationException();
    }

    @Override
    public <T> T invokeAny(Collection<? extends Callable<T>> tasks, long timeout, TimeUnit unit)
        throws InterruptedException, ExecutionException, TimeoutException {
        throw new UnsupportedOperationException();
    }

    @Override
    public void shutdown() {
        // Only the first call wakes waiters. Pending and running tasks are kept, so old tasks still
        // run.
        if (this.stopped.compareAndSet(false, true)) {
            List<Thread> threads = new ArrayList<>();
            threads.addAll(this.waiters);
            this.waiters.clear();
            threads.forEach(LockSupport::unpark);
        }
    }

    @Override
    public boolean isTerminated() {
        synchronized (this.lock) {
            // Read under the lock so that a task carry has polled but not yet added to
            // runnableTasks cannot make both collections look empty.
            return stopped.get() && this.pendingTasks.isEmpty() && this.runnableTasks.isEmpty();
        }
    }

    @Override
    public List<Runnable> shutdownNow() {
        // Only the call that flips stopped drains the queue and returns its tasks; any later call,
        // including one after shutdown, returns an empty list. Running tasks are only dropped from
        // runnableTasks and are not interrupted, so they finish on the executor and still pass
        // through complete.
        if (this.stopped.compareAndSet(false, true)) {
            List<Runnable> runnables = new ArrayList<>();
            runnables.addAll(this.pendingTasks);
            this.pendingTasks.clear();
            this.runnableTasks.clear();
            List<Thread> threads = new ArrayList<>();
            threads.addAll(this.waiters);
            this.waiters.clear();
            threads.forEach(LockSupport::unpark);
            return runnables;
        }
        return Collections.emptyList();
    }

    @Override
    public boolean awaitTermination(long timeout, TimeUnit unit) throws InterruptedException {
        // A zero timeout checks once without registering as a waiter; a negative one leaves no
        // time on the first pass, so it returns false unless the group has already terminated.
        if (timeout == 0) {
            return isTerminated();
        }
        long deadline = System.nanoTime() + unit.toNanos(timeout);
        Thread current = Thread.currentThread();
        try {
            // The thread queues itself again on every pass, since shutdown clears the queue, and
            // parks again after any wakeup until termination or the deadline.
            while (true) {
                if (!this.waiters.contains(current)) {
                    this.waiters.add(current);
                }
                if (isTerminated()) {
                    return true;
                }
                long remaining = deadline - System.nanoTime();
                if (remaining <= 0) {
                    return false;
                }
                LockSupport.parkNanos(remaining);
                if (Thread.interrupted()) {
                    throw new InterruptedException();
                }
            }
        } finally {
            this.waiters.remove(current);
        }
    }

    @Override
    public boolean isShutdown() {
        return stopped.get();
    }

    @Override
    public String toString() {
        return "Group-Executor-" + this.groupId;
    }

    @Override
    protected <T> CompletableFutureTask<T> newTaskFor(Runnable runnable, T result) {
        return new CompletableFutureTask<T>(runnable, result);
    }

    @Override
    protected <T> CompletableFutureTask<T> newTaskFor(Callable<T> callable) {
        return new CompletableFutureTask<>(callable);
    }

    /**
     * Submissions after shutdown fail here with IllegalStateException rather than going to the
     * rejection handler.
     */
    protected void assertNotClosed() {
        if (this.stopped.get()) {
            throw new IllegalStateException("Group has been closed.");
        }
    }

    private void add(Runnable command) {
        // offer does not block: when the bounded queue is full, e.g. capacity 10 with 10 tasks
        // already waiting, the task goes straight to the handler.
        if (this.pendingTasks.offer(command)) {
            carry();
        } else {
            reject(command);
        }
    }

    private void reject(Runnable command) {
        handler.rejectedExecution(command, this);
    }

    /**
     * Called by the wrapper after each run, success or failure, on the executor thread. It frees
     * the slot, lets carry start the next pending task, and wakes waiters once the group is
     * stopped with both collections empty.
     */
    private void complete(Runnable command) {
        this.runnableTasks.remove(command);
        this.completedTaskCount++;
        this.carry();
        if (this.isTerminated()) {
            this.waiters.forEach(LockSupport::unpark);
        }
    }

    private void carry() {
        // The unlocked pre-check skips the lock when every slot is busy; it is repeated under the
        // lock because another thread may fill the last slot in between.
        if (this.runnableTasks.size() >= groupPoolSize.get()) {
            return;
        }
        synchronized (this.lock) {
            if (this.runnableTasks.size() >= groupPoolSize.get()) {
                return;
            }
            // Example with groupPoolSize 2, an empty runnableTasks and A, B, C queued: A and B are
            // added and executed, the size reaches 2, the loop stops, and C waits until one of
            // them completes.
            Runnable task = this.pendingTasks.poll();
            while (null != task) {
                // Adding before execute matters when the executor runs the task in this thread:
                // complete then finds the task in the set, and because the monitor is reentrant,
                // the nested carry does not deadlock.
                this.runnableTasks.add(task);
                this.executor.execute(wrap(task));
                if (this.runnableTasks.size() < groupPoolSize.get()) {
                    task = this.pendingTasks.poll();
                } else {
                    task = null;
                }
            }
        }
    }

    private Runnable wrap(Runnable runnable) {
        return new GroupRunnableWrapper(runnable) {
            @Override
            protected void afterRun(Throwable t) {
                // The original runnable, not the wrapper, is passed to complete so that it matches
                // the entry carry put into runnableTasks.
                Group.this.complete(runnable);
            }
        };
    }
}
