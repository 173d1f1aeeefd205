package com.huawei.mateinfo.sdk.common.concurrent;

import com.huawei.mateinfo.sdk.common.docs.annotation.CommonAPI;

import java.io.Serializable;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.locks.AbstractQueuedSynchronizer;

/**
 * Class of BooleanMutex
 *
 */
@CommonAPI
public class BooleanMutex implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * cycle sync
     */
    private Sync sync;

    /**
     * constructor of BooleanMutex
     * <p>
     * init BooleanMutex state
     */
    public BooleanMutex() {
        // The mutex starts false, so get() blocks until set(true) is called.
        sync = new Sync();
        set(false);
    }

    /**
     * constructor of BooleanMutex with Boolean object params.
     *
     * @param mutex Boolean type
     */
    public BooleanMutex(Boolean mutex) {
        sync = new Sync();
        set(mutex);
    }

    /**
     * get instance will trigger sync get
     */
    public final void get() throws InterruptedException {
        sync.innerGet();
    }

    /**
     * get instance will trigger sync get
     *
     * @param timeout timeout time
     * @param unit timeunit
     */
    public final void get(long timeout, TimeUnit unit) throws InterruptedException, TimeoutException {
        sync.innerGet(unit.toNanos(timeout));
    }

    /**
     * set state. true or false state
     *
     * @param mutex state to set, true is true, false is false.
     */
    public final void set(Boolean mutex) {
        // A null argument throws NullPointerException when it is unboxed here.
        if (mutex) {
            sync.innerSetTrue();
        } else {
            sync.innerSetFalse();
        }
    }

    /**
     * state getter.
     *
     * @return boolean state
     */
    public final boolean state() {
        return sync.innerState();
    }

    /**
     * sync process.
     */
    private static final class Sync extends AbstractQueuedSynchronizer {
        private static final long serialVersionUID = 2559471934544126329L;

        /**
         * define true state
         */
        private static final int TRUE = 1;

        /**
         * define false state
         */
        private static final int FALSE = 2;

        /**
         * int type of state.
         * <p>
         * 2 is false, 1 is true.
         *
         * @param state int type
         */
        private boolean isTrue(int state) {
            // Only bit 0 is tested: TRUE (1) passes and FALSE (2) does not; the initial AQS state
            // 0 also reads as false.
            return (state & TRUE) != 0;
        }

        /**
         * inner method to apply sync lock.
         *
         * @param ignore init the param
         */
        @Override
        protected int tryAcquireShared(int ignore) {
            // Any positive result lets every waiting thread through at once, so a true state works
            // like an open gate rather than a lock.
            return isTrue(getState()) ? 1 : -1;
        }

        @Override
        protected boolean tryReleaseShared(int ignore) {
            // Releasing always succeeds, so releaseShared wakes all queued waiters to check the
            // state again.
            return true;
        }

        /**
         * sync inner state method.
         *
         * @return boolean state
         */
        boolean innerState() {
            return isTrue(getState());
        }

        /**
         * inner get value from sync.
         *
         * @throws InterruptedException when inner exception process
         */
        void innerGet() throws InterruptedException {
            acquireSharedInterruptibly(0);
        }

        /**
         * inner get value from sync.
         *
         * @param nanosTimeout nano second time
         */
        void innerGet(long nanosTimeout) throws InterruptedException, TimeoutException {
            // A false result means the wait ran out before the state became true.
            if (!tryAcquireSharedNanos(0, nanosTimeout)) {
                throw new TimeoutException();
            }
        }

        /**
         * inner set sync true state
         */
        void innerSetTrue() {
            for (;;) {
                int s = getState();
                // If the state is already true, return early so waiters are not woken again for
                // nothing.
                if (s == TRUE) {
                    return;
                }

                // The state can change between the read and this CAS; on failure the loop reads it
                // again.
                if (compareAndSetState(s, TRUE)) {
                    // Waiters are woken only after the state is true, so each one re-checks and
                    // passes.
                    releaseShared(0);
                    return;
                }
            }
        }

        /**
         * inner set sync false state
         */
        void innerSetFalse() {
            for (;;) {
                int s = getState();
                // Switching to false never wakes anyone; waiting threads simply keep blocking.
                if (s == FALSE) {
                    return;
                }
                if (compareAndSetState(s, FALSE)) {
                    return;
                }
            }
        }
    }
}
