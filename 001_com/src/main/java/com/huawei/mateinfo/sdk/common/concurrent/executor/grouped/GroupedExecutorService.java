/*
 * Sorts submitted tasks into groups by key and gives each group to a Group object that schedules
 * its work on one ThreadPoolExecutor shared by all groups. The key comes from
 * GroupedObject.getGroup(), and any task that is not a GroupedObject falls into one common group.
 * Groups are created lazily in a ConcurrentHashMap. Each one gets its own queue from the
 * GroupQueueFactory, plus the shared executor, the rejection handler and the AtomicInteger that
 * holds the group pool size. Every submit path checks the stopped flag first, so once shutdown or
 * shutdownNow has flipped it, new work fails with IllegalStateException, while snapshot and
 * pendingTaskSize read the same map and executor without locking.
 */
package com.huawei.mateinfo.sdk.common.concurrent.executor.grouped;

import com.google.common.util.concurrent.ThreadFactoryBuilder;
import com.huawei.mateinfo.sdk.common.docs.annotation.CommonAPI;
import com.huawei.mateinfo.sdk.common.env.MateInfoEnv;
import com.huawei.mateinfo.sdk.common.exception.ExceptionUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.AbstractExecutorService;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 按分组依次执行的线程池
 * <br/>对于提交到同一分组的{@code GroupedRunnable}或{@code GroupedCallable}，严格保证依次执行，
 * 并且在指定分组队列大小为1的情况下，同一分组内所有任务都是由同一个线程依次执行，这样对于{@code ThreadLocal}的使用将更容易
 */
@CommonAPI
public class GroupedExecutorService extends AbstractExecutorService {
    /**
     * 日志对象
     */
    private static final Logger LOGGER = LoggerFactory.getLogger(GroupedExecutorService.class);
    /**
     * Read only once, while the class initialises DEFAULT_THREAD_FACTORY, so every instance built
     * with the default factory shares one thread-name prefix and that factory's single thread
     * counter.
     */
    private static final AtomicInteger EXECUTOR_NUMBER = new AtomicInteger(0);
    /**
     * 默认的异常处理逻辑
     */
    private static final GroupedRejectedExecutionHandler DEFAULT_HANDLER = new GroupedExecutorService.AbortPolicy();
    /**
     * 默认的线程工厂
     */
    private static final ThreadFactory DEFAULT_THREAD_FACTORY = new ThreadFactoryBuilder()
            .setNameFormat(MateInfoEnv.getInstance().getServiceName()
                    + "-GroupedExecutor-" + EXECUTOR_NUMBER.getAndIncrement() + "-pool-%d").build();
    /**
     * Group队列的默认工厂
     */
    private static final GroupQueueFactory DEFAULT_QUEUE_FACTORY = g -> new LinkedBlockingQueue<>();
    /**
     * 是否停止
     */
    private final AtomicBoolean stopped = new AtomicBoolean(false);
    /**
     * 分组线程池的最大数量
     */
    private final AtomicInteger groupPoolSize = new AtomicInteger(1);
    /**
     * 最大可存活线程数量，这不会影响到分组线程池的最大数量，实际可能比此值大
     */
    private final int maximumPoolSize;
    /**
     * 线程保活时间
     */
    private final long keepAliveTime;
    /**
     * 分组队列的创建工厂
     */
    private final GroupQueueFactory groupQueueFactory;
    /**
     * 线程创建工厂
     */
    private final ThreadFactory threadFactory;
    /**
     * 当无法向线程池，分组或分组队列中提交任务时的异常处理逻辑
     */
    private final GroupedRejectedExecutionHandler handler;
    /**
     * 整个线程池的等待队列
     */
    private final BlockingQueue<Runnable> queueingTasks;
    /**
     * 分组
     */
    private final Map<String, Group> groups;
    /**
     * 线程池
     */
    private final ThreadPoolExecutor executor;

    //---------------------------------------- 构造函数 ----------------------------------------//

    /**
     * <p>线程池多次异常时，将无条件抛出异常</p>
     *
     * @param groupPoolSize   分组线程池大小
     * @param maximumPoolSize 最大线程池大小
     */
    public GroupedExecutorService(int groupPoolSize, int maximumPoolSize) {
        // Zero keep-alive, the default queue factory and thread factory, and AbortPolicy as the
        // handler passed to every group.
        this(groupPoolSize, maximumPoolSize, 0, TimeUnit.MILLISECONDS, DEFAULT_QUEUE_FACTORY,
                DEFAULT_THREAD_FACTORY, DEFAULT_HANDLER);
    }

    /**
     * @param groupPoolSize   分组线程池大小
     * @param maximumPoolSize 最大线程池大小
     * @param keepAliveTime   线程池中线程空闲时间
     * @param unit            The time unit for the keepAliveTime argument
     */
    public GroupedExecutorService(int groupPoolSize, int maximumPoolSize, long keepAliveTime, TimeUnit unit) {
        // Same defaults as above, but keepAliveTime is read in the given unit.
        this(groupPoolSize, maximumPoolSize, keepAliveTime, unit, DEFAULT_QUEUE_FACTORY, DEFAULT_THREAD_FACTORY,
                DEFAULT_HANDLER);
    }

    /**
     * <p>线程池多次异常时，将无条件抛出异常</p>
     *
     * @param groupPoolSize     分组线程池大小
     * @param maximumPoolSize   最大线程池大小
     * @param groupQueueFactory 分组队列工厂
     */
    public GroupedExecutorService(int groupPoolSize, int maximumPoolSize, GroupQueueFactory groupQueueFactory) {
        // Keep-alive is zero and AbortPolicy is the handler, but group queues come from the
        // caller's factory.
        this(groupPoolSize, maximumPoolSize, 0, TimeUnit.MILLISECONDS, groupQueueFactory,
                DEFAULT_THREAD_FACTORY, DEFAULT_HANDLER);
    }

    /**
     * @param groupPoolSize     分组线程池大小
     * @param maximumPoolSize   最大线程池大小
     * @param keepAliveTime     线程池中线程空闲时间
     * @param unit              The time unit for the keepAliveTime argument
     * @param groupQueueFactory 分组队列工厂
     */
    public GroupedExecutorService(int groupPoolSize, int maximumPoolSize, long keepAliveTime, TimeUnit unit,
                                  GroupQueueFactory groupQueueFactory) {
        this(groupPoolSize, maximumPoolSize, keepAliveTime, unit, groupQueueFactory,
                DEFAULT_THREAD_FACTORY, DEFAULT_HANDLER);
    }

    /**
     * @param groupPoolSize     分组线程池大小
     * @param maximumPoolSize   最大线程池大小
     * @param keepAliveTime     线程池中线程空闲时间
     * @param unit              The time unit for the keepAliveTime argument
     * @param groupQueueFactory 分组队列工厂
     * @param threadFactory     线程工厂
     */
    public GroupedExecutorService(int groupPoolSize, int maximumPoolSize, long keepAliveTime, TimeUnit unit,
                                  GroupQueueFactory groupQueueFactory, ThreadFactory threadFactory) {
        this(groupPoolSize, maximumPoolSize, keepAliveTime, unit, groupQueueFactory,
                threadFactory, DEFAULT_HANDLER);
    }

    /**
     * <p>线程池多次异常时，将根据异常处理器是否丢弃异常</p>
     *
     * @param groupPoolSize     分组线程池大小
     * @param maximumPoolSize   最大线程池大小
     * @param keepAliveTime     线程池中线程空闲时间
     * @param unit              The time unit for the keepAliveTime argument
     * @param groupQueueFactory 分组队列工厂
     * @param handler           异常处理器
     */
    public GroupedExecutorService(int groupPoolSize, int maximumPoolSize, long keepAliveTime, TimeUnit unit,
                                  GroupQueueFactory groupQueueFactory, GroupedRejectedExecutionHandler handler) {
        // Uses the default thread factory with a caller-chosen handler.
        this(groupPoolSize, maximumPoolSize, keepAliveTime, unit, groupQueueFactory,
                DEFAULT_THREAD_FACTORY, handler);
    }

    /**
     * @param groupPoolSize     分组线程池大小
     * @param maximumPoolSize   最大线程池大小
     * @param keepAliveTime     线程池中线程空闲时间
     * @param unit              The time unit for the keepAliveTime argument
     * @param groupQueueFactory 分组队列工厂
     * @param threadFactory     线程工厂
     * @param handler           异常处理器
     */
    public GroupedExecutorService(int groupPoolSize, int maximumPoolSize, long keepAliveTime, TimeUnit unit,
                                  GroupQueueFactory groupQueueFactory, ThreadFactory threadFactory,
                                  GroupedRejectedExecutionHandler handler) {
        // Rejects a negative group size, a non-positive maximum, a group size above the maximum
        // and a negative keep-alive. A group size of 0 passes here, although setGroupPoolSize
        // later demands at least 1.
        if (groupPoolSize < 0 || maximumPoolSize <= 0 || maximumPoolSize < groupPoolSize || keepAliveTime < 0) {
            throw new IllegalArgumentException();
        }
        if (groupQueueFactory == null || threadFactory == null || handler == null) {
            throw new NullPointerException();
        }
        // The value is held in an AtomicInteger because each Group receives this same object, so a
        // later setGroupPoolSize changes the counter the groups hold rather than a copy.
        this.groupPoolSize.set(groupPoolSize);
        this.maximumPoolSize = maximumPoolSize;
        // Stored in nanoseconds. getKeepAliveTime() returns this raw figure, while the overload
        // with a unit and snapshot convert it. unit must not be null, or this line throws
        // NullPointerException.
        this.keepAliveTime = unit.toNanos(keepAliveTime);
        this.groupQueueFactory = groupQueueFactory;
        this.threadFactory = threadFactory;
        this.handler = handler;

        groups = new ConcurrentHashMap<>();
        // This is the executor's work queue. offer is overridden so the ThreadPoolExecutor treats
        // it as full once it holds more than maximumPoolSize items, which makes the executor start
        // threads beyond the core size instead of queueing without limit.
        queueingTasks = new LinkedBlockingQueue<Runnable>() {
            private static final long serialVersionUID = -5770905236369766412L;

            @Override
            public boolean offer(Runnable runnable) {
                // Example with maximumPoolSize 4: offers succeed while the size is 0 to 4, so the
                // queue can reach 5. The next offer returns false, and the executor then tries to
                // add a non-core thread up to 4 threads in total.
                if (size() > maximumPoolSize) {
                    return false;
                }
                return super.offer(runnable);
            }
        };
        // The core size is groupPoolSize, the maximum is maximumPoolSize, and keepAliveTime is
        // passed in its original unit. The rejection handler below runs when offer failed and no
        // further thread could be added.
        executor = new ThreadPoolExecutor(groupPoolSize, maximumPoolSize, keepAliveTime, unit,
                queueingTasks, threadFactory, (r, executor) -> {
            // Falls back to a blocking put on the same queue, whose default LinkedBlockingQueue
            // capacity is Integer.MAX_VALUE, so the task is queued past the offer limit instead of
            // being dropped. If the caller is interrupted, the task is not queued and the
            // interrupt flag is restored.
            try {
                queueingTasks.put(r);
            } catch (InterruptedException e) {
                ExceptionUtils.ignore(e);
                Thread.currentThread().interrupt();
            }
        });
    }

    //---------------------------------------- Attribute ----------------------------------------//

    public int getGroupPoolSize() {
        return groupPoolSize.get();
    }

    /**
     * 动态地设置分组线程池大小<br>
     * 这将不会影响到之前已经存在的分组，直到它空闲时能重新获取最新的大小
     *
     * @param groupPoolSize 分组线程池大小
     */
    public void setGroupPoolSize(int groupPoolSize) {
        // Unlike the constructor, 0 is refused here, so the new value must lie in
        // 1..maximumPoolSize.
        if (groupPoolSize <= 0 || maximumPoolSize < groupPoolSize) {
            throw new IllegalArgumentException();
        }
        // Writes the counter that every existing and future group holds.
        this.groupPoolSize.set(groupPoolSize);
    }

    public int getMaximumPoolSize() {
        return maximumPoolSize;
    }

    public long getKeepAliveTime() {
        // Nanoseconds, as converted in the constructor.
        return keepAliveTime;
    }

    public GroupQueueFactory getGroupQueueFactory() {
        return groupQueueFactory;
    }

    public ThreadFactory getThreadFactory() {
        return threadFactory;
    }

    public GroupedRejectedExecutionHandler getHandler() {
        return handler;
    }

    public long getKeepAliveTime(TimeUnit unit) {
        // Converts the stored nanoseconds. For example, 1500000 ns read in TimeUnit.MILLISECONDS
        // gives 1, because convert truncates.
        return unit.convert(keepAliveTime, TimeUnit.NANOSECONDS);
    }

    /**
     * 获取状态信息
     *
     * @return 线程池当前信息
     */
    public GroupedExecutorSnapshot snapshot() {
        // Each call builds a new object from live counters without locking, so figures read at
        // different moments may not agree with one another.
        GroupedExecutorSnapshot snapshot = new GroupedExecutorSnapshot();
        // 线程池
        snapshot.setRunning(!stopped.get());
        snapshot.setGroupPoolSize(groupPoolSize.get());
        snapshot.setMaximumPoolSize(maximumPoolSize);
        // getTaskCount and getCompletedTaskCount below are approximate by ThreadPoolExecutor's own
        // contract.
        snapshot.setPoolThreadSize(executor.getPoolSize());
        snapshot.setActiveThreadCount(executor.getActiveCount());
        snapshot.setLargestThreadCount(executor.getLargestPoolSize());
        snapshot.setKeepAliveTime(TimeUnit.NANOSECONDS.toMillis(keepAliveTime));
        snapshot.setExecutableTaskCount(executor.getTaskCount());
        snapshot.setExecutedTaskCount(executor.getCompletedTaskCount());
        // The size is read before iterating, and the queue's iterator is weakly consistent, so the
        // number of listed tasks may differ from this figure.
        snapshot.setQueueingTaskCount(queueingTasks.size());
        Iterator<Runnable> queueingIterator = queueingTasks.iterator();
        while (queueingIterator.hasNext()) {
            Runnable runnable = queueingIterator.next();
            // Stores whatever Group.unwrap returns for each queued entry.
            snapshot.getQueueingTasks().add(Group.unwrap(runnable));
        }
        // 分组
        Iterator<Map.Entry<String, Group>> groupIterator = groups.entrySet().iterator();
        // Iteration over the ConcurrentHashMap is weakly consistent, so groups created meanwhile
        // may or may not appear.
        while (groupIterator.hasNext()) {
            Map.Entry<String, Group> entry = groupIterator.next();
            GroupSnapshot groupSnapshot = entry.getValue().snapshot();
            snapshot.getGroups().put(entry.getKey(), groupSnapshot);
            // Per-group counts are added onto the snapshot's running totals. For example, groups
            // reporting 3 and 5 tasks add 8.
            snapshot.setTaskCount(snapshot.getTaskCount() + groupSnapshot.getTaskCount());
            snapshot.setCompletedTaskCount(snapshot.getCompletedTaskCount() + groupSnapshot.getCompletedTaskCount());
        }
        return snapshot;
    }

    /**
     * 获取指定分组待执行的任务数量
     *
     * @param groupId 分组ID
     * @return 指定分组待执行的任务数量
     */
    public int pendingTaskSize(String groupId) {
        // A null groupId makes ConcurrentHashMap.get throw NullPointerException. An unknown id
        // yields 0 without creating a group.
        Group group = groups.get(groupId);
        if (null != group) {
            return group.getPendingTasks().size();
        }
        return 0;
    }

    /**
     * 获取全部分组待执行的任务数量
     *
     * @return 全部分组待执行的任务数量
     */
    public int pendingTaskSize() {
        // Sums the pending queues of the groups seen while iterating. Tasks waiting in the
        // executor's own queue are not counted.
        int size = 0;
        Iterator<Group> iterator = groups.values().iterator();
        while (iterator.hasNext()) {
            Group group = iterator.next();
            size += group.getPendingTasks().size();
        }
        return size;
    }

    //---------------------------------------- shutdown ----------------------------------------//

    /**
     * <p>平滑式地停止线程池，旧任务将继续执行</p>
     */
    @Override
    public void shutdown() {
        // compareAndSet lets only the first caller run this sequence, and later calls return at
        // once. Groups are shut down before the map is cleared and before the executor stops
        // taking work.
        if (stopped.compareAndSet(false, true)) {
            Iterator<Group> iterator = groups.values().iterator();
            while (iterator.hasNext()) {
                Group group = iterator.next();
                group.shutdown();
            }
            // After clearing, pendingTaskSize and snapshot no longer see those groups.
            groups.clear();
            executor.shutdown();
        }
    }

    /**
     * <p>尝试立即停止线程池，将忽略旧任务的执行</p>
     *
     * @return 所有未被执行的任务
     */
    @Override
    public List<Runnable> shutdownNow() {
        // The same once-only guard applies, so a second call returns an empty list.
        if (stopped.compareAndSet(false, true)) {
            List<Runnable> result = new ArrayList<>();
            Iterator<Group> iterator = groups.values().iterator();
            while (iterator.hasNext()) {
                Group group = iterator.next();
                List<Runnable> waiting = group.shutdownNow();
                result.addAll(waiting);
            }
            groups.clear();
            List<Runnable> running = executor.shutdownNow();
            // Tasks drained from the executor go first in the result, followed by the groups'
            // unrun tasks in map iteration order.
            result.addAll(0, running);
            return result;
        }
        return Collections.emptyList();
    }

    @Override
    public boolean isShutdown() {
        return stopped.get();
    }

    @Override
    public boolean isTerminated() {
        // Reports only the executor's state and does not consult the groups.
        return executor.isTerminated();
    }

    @Override
    public boolean awaitTermination(long timeout, TimeUnit unit) throws InterruptedException {
        return executor.awaitTermination(timeout, unit);
    }

    //---------------------------------------- 提交任务 ----------------------------------------//

    /**
     * <p>参数{@code task}必须是{@code GroupedObject}的子类对象</p>
     * <p>当前线程不足年将直接返回{@code CompletableFuture}</p>
     *
     * @param task {@code GroupedRunnable}或其子类对象
     */
    @Override
    public CompletableFuture<?> submit(Runnable task) {
        if (task == null) {
            throw new NullPointerException();
        }
        assertNotClosed();
        // A null key from a GroupedObject makes computeIfAbsent in getOrCreateGroup throw
        // NullPointerException.
        String groupId = grouping(task);
        Group group = getOrCreateGroup(groupId);
        // The returned future comes from the Group's own submit.
        return group.submit(task);
    }

    /**
     * <p>参数{@code task}必须是{@code GroupedObject}的子类对象</p>
     * <p>当前线程不足年将直接返回{@code CompletableFuture}</p>
     *
     * @param task   {@code GroupedRunnable}或其子类对象
     * @param result 结果
     */
    @Override
    public <T> CompletableFuture<T> submit(Runnable task, T result) {
        if (task == null) {
            throw new NullPointerException();
        }
        assertNotClosed();
        String groupId = grouping(task);
        Group group = getOrCreateGroup(groupId);
        return group.submit(task, result);
    }

    /**
     * <p>参数{@code task}必须是{@code GroupedObject}的子类对象</p>
     * <p>当前线程不足年将直接返回{@code CompletableFuture}</p>
     *
     * @param task {@code GroupedCallable}或其子类对象
     */
    @Override
    public <T> CompletableFuture<T> submit(Callable<T> task) {
        if (task == null) {
            throw new NullPointerException();
        }
        assertNotClosed();
        String groupId = grouping(task);
        Group group = getOrCreateGroup(groupId);
        return group.submit(task);
    }

    /**
     * <p>参数{@code task}必须是{@code GroupedObject}的子类对象</p>
     * <p>当前线程不足年将直接响应{@code GroupedRejectedExecutionHandler}</p>
     *
     * @param command {@code GroupedRunnable}或其子类对象
     */
    @Override
    public void execute(Runnable command) {
        if (command == null) {
            throw new NullPointerException();
        }
        assertNotClosed();
        String groupId = grouping(command);
        Group group = getOrCreateGroup(groupId);
        group.execute(command);
    }

    /**
     * <p>参数{@code task}必须是{@code GroupedObject}的子类对象</p>
     * <p>当最后一个任务执行完成后，该方法将结束阻塞并返回执行的结果</p>
     *
     * @param tasks {@code GroupedCallable}或其子类对象
     */
    @Override
    public <T> List<Future<T>> invokeAll(Collection<? extends Callable<T>> tasks) throws InterruptedException {
        if (tasks == null) {
            throw new NullPointerException();
        }
        assertNotClosed();
        // Returns the immutable empty list without touching any group.
        if (tasks.isEmpty()) {
            return Collections.emptyList();
        }
        List<Future<T>> futures = new ArrayList<>(tasks.size());
        boolean done = false;
        try {
            // All tasks are submitted before any is waited on, so tasks of different groups can
            // run while the caller waits.
            for (Callable<T> task : tasks) {
                String groupId = grouping(task);
                Group group = getOrCreateGroup(groupId);
                CompletableFuture<T> future = group.submit(task);
                futures.add(future);
            }
            // Waits in submission order. A task's failure or cancellation is swallowed here
            // because its future already carries that outcome.
            for (Future<T> future : futures) {
                if (!future.isDone()) {
                    try {
                        future.get();
                    } catch (CancellationException | ExecutionException ignore) {
                        // nothing to do, this is an ignored exception
                        LOGGER.error("nothing to do, this is an ignored exception");
                    }
                }
            }
            // Reached only when every future has completed. On any exception, such as
            // InterruptedException from get or a failure while submitting, done stays false and
            // the finally block cancels every future gathered so far.
            done = true;
            return futures;
        } finally {
            if (!done) {
                int size = futures.size();
                for (int i = 0; i < size; i++) {
                    futures.get(i).cancel(true);
                }
            }
        }
    }

    /**
     * <p>参数{@code task}必须是{@code GroupedObject}的子类对象</p>
     * <p>当最后一个任务执行完成或者超时后，该方法将结束阻塞并返回执行的结果</p>
     *
     * @param tasks   {@code GroupedCallable}或其子类对象
     * @param timeout 超时时长
     * @param unit    超时时间单位
     */
    @Override
    public <T> List<Future<T>> invokeAll(Collection<? extends Callable<T>> tasks, long timeout, TimeUnit unit)
            throws InterruptedException {
        if (tasks == null) {
            throw new NullPointerException();
        }
        assertNotClosed();
        if (tasks.isEmpty()) {
            return Collections.emptyList();
        }
        long nanos = unit.toNanos(timeout);
        List<Future<T>> futures = new ArrayList<>(tasks.size());
        boolean done = false;
        try {
            for (Callable<T> task : tasks) {
                String groupId = grouping(task);
                Group group = getOrCreateGroup(groupId);
                CompletableFuture<T> future = group.submit(task);
                futures.add(future);
            }
            // The deadline starts after all submissions, so time spent submitting does not count
            // against the timeout.
            final long deadline = System.nanoTime() + nanos;
            final int size = futures.size();
            for (int i = 0; i < size; i++) {
                Future<T> future = futures.get(i);
                if (!future.isDone()) {
                    // Example: with a 100 ms timeout and a first get that returns after 60 ms, the
                    // next future may wait about 40 ms. Any early return here or on timeout leaves
                    // done false, so the finally block cancels all futures, and cancel has no
                    // effect on those already completed.
                    if (nanos <= 0) {
                        return futures;
                    }
                    try {
                        future.get(nanos, TimeUnit.NANOSECONDS);
                    } catch (CancellationException | ExecutionException ignore) {
                        // nothing to do, this is an ignored exception
                        LOGGER.error("nothing to do, this is an ignored exception");
                    } catch (TimeoutException toe) {
                        return futures;
                    }
                    nanos = deadline - System.nanoTime();
                }
            }
            done = true;
            return futures;
        } finally {
            if (!done) {
                for (Future<T> future : futures) {
                    future.cancel(true);
                }
            }
        }
    }

    /**
     * <p>参数{@code task}必须是{@code GroupedObject}的子类对象</p>
     * <p>一单其中一个任务成功执行完成后，将结束阻塞并返回执行的结果</p>
     *
     * @param tasks {@code GroupedCallable}或其子类对象
     */
    @Override
    public <T> T invokeAny(Collection<? extends Callable<T>> tasks)
            throws InterruptedException, ExecutionException {
        if (tasks == null) {
            throw new NullPointerException();
        }
        assertNotClosed();
        int ntasks = tasks.size();
        if (ntasks == 0) {
            throw new IllegalArgumentException();
        }
        Exception ex = new IllegalArgumentException();
        // Tasks are submitted one at a time, and each is waited on before the next is submitted,
        // so they never run alongside each other. The first task that completes normally supplies
        // the result.
        for (Callable<T> task : tasks) {
            // Exceptions from grouping or submitting lie outside the try, so they propagate
            // unchanged and stop the loop.
            String groupId = grouping(task);
            Group group = getOrCreateGroup(groupId);
            Future<T> future = group.submit(task);
            try {
                // An ExecutionException or CancellationException is remembered and the next task
                // is tried. Interruption ends the loop at once.
                return future.get();
            } catch (InterruptedException interrupted) {
                throw interrupted;
            } catch (Exception exception) {
                ex = exception;
            }
        }
        if (ex instanceof InterruptedException) {
            throw (InterruptedException) ex;
        }
        // Only the last failure reaches here. An ExecutionException is rethrown as is, and
        // anything else, such as a CancellationException, is wrapped in a new ExecutionException.
        if (ex instanceof ExecutionException) {
            throw (ExecutionException) ex;
        }
        throw new ExecutionException(ex);
    }

    /**
     * <p>参数{@code task}必须是{@code GroupedObject}的子类对象</p>
     * <p>一但其中一个任务成功执行完成或者超时后，将结束阻塞并返回执行的结果</p>
     *
     * @param tasks   {@code GroupedCallable}或其子类对象
     * @param timeout 超时时长
     * @param unit    超时时间单位
     */
    @Override
    public <T> T invokeAny(Collection<? extends Callable<T>> tasks, long timeout, TimeUnit unit)
            throws InterruptedException, ExecutionException, TimeoutException {
        if (tasks == null) {
            throw new NullPointerException();
        }
        assertNotClosed();
        int ntasks = tasks.size();
        if (ntasks == 0) {
            throw new IllegalArgumentException();
        }
        long nanos = unit.toNanos(timeout);
        // The deadline starts before any submission, so unlike the timed invokeAll, submitting
        // counts against the timeout.
        final long deadline = System.nanoTime() + nanos;
        Exception ex = new IllegalArgumentException();
        for (Callable<T> task : tasks) {
            String groupId = grouping(task);
            Group group = getOrCreateGroup(groupId);
            Future<T> future = group.submit(task);
            // The check comes after submission, so the next task is still submitted once time has
            // run out. Example: with a 50 ms timeout, if the first task times out, nanos drops to
            // 0 or below, the second task is submitted, and then this throws.
            if (nanos <= 0) {
                throw new TimeoutException();
            }
            try {
                return future.get(nanos, TimeUnit.NANOSECONDS);
            } catch (InterruptedException interrupted) {
                throw interrupted;
            } catch (Exception exception) {
                // A TimeoutException caught from get is only remembered, and the next task is
                // tried with whatever time is left. If no task remains, it is thrown as a
                // TimeoutException.
                ex = exception;
                nanos = deadline - System.nanoTime();
            }
        }
        if (ex instanceof InterruptedException) {
            throw (InterruptedException) ex;
        }
        // An ExecutionException is rethrown unchanged, while a CancellationException falls through
        // and is wrapped at the end.
        if (ex instanceof ExecutionException) {
            throw (ExecutionException) ex;
        }
        if (ex instanceof TimeoutException) {
            throw (TimeoutException) ex;
        }
        throw new ExecutionException(ex);
    }

    //---------------------------------- 功能方法 ----------------------------------//

    /**
     * 断言线程池未被关闭
     *
     * @throws IllegalStateException 当线程池已被关闭时
     */
    protected void assertNotClosed() {
        // Reads only the stopped flag, so it fails right after shutdown or shutdownNow, even
        // before the executor has terminated.
        if (stopped.get()) {
            throw new IllegalStateException("Executor has been closed.");
        }
    }

    /**
     * 分组
     *
     * @param target 任务对象，存在两种：<br>
     *               1、普通的{@code Runnable}；<br>
     *               2、{@code GroupedRunnable}的子类对象
     * @return 组标识，这将作为分组的唯一标识
     */
    private String grouping(Object target) {
        // The key of a GroupedObject is used as returned. Every other task, including a plain
        // Callable, shares one common key.
        if (target instanceof GroupedObject) {
            return ((GroupedObject) target).getGroup();
        }
        return "";
    }

    /**
     * 获取或创建分组
     *
     * @param groupId 分组ID
     * @return 已存在或新创建的分组
     */
    private Group getOrCreateGroup(String groupId) {
        // computeIfAbsent creates at most one Group while a key is absent, so concurrent
        // submitters to one key get the same Group, and the queue factory runs once per new key.
        return groups.computeIfAbsent(groupId, k -> createGroup(k));
    }

    /**
     * 创建分组
     *
     * @param groupId 分组ID
     * @return 新的分组
     */
    private Group createGroup(String groupId) {
        // Each group gets its own queue but shares the executor, the handler and the group pool
        // size counter.
        return new Group(groupId, groupPoolSize, groupQueueFactory.newGroupQueue(groupId), executor, handler);
    }

    //------------------------------- 拒绝策略 -------------------------------//

    /**
     * <p>由地调用提交此任务的线程{@link Thread#run}执法此任务</p>
     */
    public static class CallerRunsPolicy implements GroupedRejectedExecutionHandler {
        /**
         * Creates an {@code CallerRunsPolicy}.
         */
        public CallerRunsPolicy() {
        }

        /**
         * 由地调用提交此任务的线程{@link Thread#run}执法此任务
         *
         * @param r     被拒绝的任务
         * @param group 被拒绝的分组
         */
        public void rejectedExecution(Runnable r, Group group) {
            // A task rejected by a group that has been shut down is dropped without running or
            // throwing. Otherwise it runs synchronously on the submitting thread.
            if (!group.isShutdown()) {
                r.run();
            }
        }
    }

    /**
     * <p>抛出拒绝执行异常（{@link RejectedExecutionException}）</p>
     * <p>这是GroupedRejectedExecutionHandler的默认处理方式</p>
     */
    public static class AbortPolicy implements GroupedRejectedExecutionHandler {
        /**
         * <p>Creates an {@code AbortPolicy}</p>
         */
        public AbortPolicy() {
        }

        /**
         * 抛出拒绝执行异常（{@link RejectedExecutionException}）
         *
         * @param r     被拒绝的任务
         * @param group 被拒绝的分组
         */
        public void rejectedExecution(Runnable r, Group group) {
            // The message is built from toString of both the task and the group.
            throw new RejectedExecutionException("Task " + r.toString() +
                    " rejected from " +
                    group.toString());
        }
    }

    /**
     * <p>默默地将被拒绝的任务丢弃，不做任何处理<p>
     */
    public static class DiscardPolicy implements GroupedRejectedExecutionHandler {
        /**
         * <p>Creates a {@code DiscardPolicy}.</p>
         */
        public DiscardPolicy() {
        }

        /**
         * 默默地将被拒绝的任务丢弃
         *
         * @param r     被拒绝的任务
         * @param group 被拒绝的分组
         */
        public void rejectedExecution(Runnable r, Group group) {
        }
    }


    /**
     * 将分组中等待时间最长的任务给删除，然后尝试提交当前的任务
     */
    public static class DiscardOldestPolicy implements GroupedRejectedExecutionHandler {
        /**
         * <p>Creates a {@code DiscardOldestPolicy} for the given executor</p>
         */
        public DiscardOldestPolicy() {
        }

        /**
         * 将分组中等待时间最长的任务给删除，然后尝试提交当前的任务
         *
         * @param r     被拒绝的任务
         * @param group 被拒绝的分组
         */
        public void rejectedExecution(Runnable r, Group group) {
            // Discards the head of the group's pending queue without running it, then resubmits r
            // through group.execute, which can reach this handler again if the group rejects r
            // once more.
            if (!group.isShutdown()) {
                group.getPendingTasks().poll();
                group.execute(r);
            }
        }
    }

    /**
     * <p>将当前的任务阻塞并等待能成功提交为止</p>
     */
    public static class BlockPolicy implements GroupedRejectedExecutionHandler {

        /**
         * <p>Creates an {@code BlockPolicy}.</p>
         */
        public BlockPolicy() {
        }

        /**
         * 将当前的任务阻塞并等待能成功提交为止<br>
         * 若线程池已停止或阻塞时被中断，将立即抛出{@code RejectedExecutionException}
         *
         * @param r     被拒绝的任务
         * @param group 被拒绝的分组
         * @throws RejectedExecutionException 线程池已停止或阻塞时被中断
         */
        public void rejectedExecution(Runnable r, Group group) {
            // Blocks the caller until the group's pending queue accepts r, putting it straight
            // into that queue rather than going through group.execute. For a group that has been
            // shut down, r is dropped.
            if (!group.isShutdown()) {
                try {
                    group.getPendingTasks().put(r);
                } catch (InterruptedException e) {
                    // An interrupt while waiting becomes RejectedExecutionException, and r is not
                    // queued.
                    throw new RejectedExecutionException(
                            "Task " + r.toString() + " rejected from " + group.toString() + ", " +
                                    "trying to block put but interrupted.");
                }
            }
        }
    }
}
