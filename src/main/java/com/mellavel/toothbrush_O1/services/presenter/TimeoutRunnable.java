/*
 * Runs a subclass's business() at most once, either when run() is called or when a per-instance
 * timer fires first. The constructor schedules the timer at once, so the timeout clock starts at
 * construction, not when the task is queued. An atomic flag decides which path wins. run() cancels
 * the timer so a later timeout does not fire, and cancel() stops the timer and makes a timeout
 * that still fires skip business().
 */
package com.mellavel.toothbrush_O1.services.presenter;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;

public abstract class TimeoutRunnable implements Runnable {
    private Timer mTimer = new Timer();
    /**
     * Set by whichever of run() or the timer task claims it first; the other path then skips
     * business().
     */
    private final AtomicBoolean mBusinessStarted = new AtomicBoolean(false);
    private boolean isTimeOut = false;
    private Object mResult;

    protected boolean isOnceFun = true;
    private boolean mIsCanceled = false;
    private OnTimeroutListener mOnTimeroutListener = null;
    private OnRunListener mRunListener;
    protected int mActionId;

    protected void setOnRunListener(OnRunListener onRunListener) {
        this.mRunListener = onRunListener;
    }

    public TimeoutRunnable() {
        this(0, 30000L);
    }

    /**
     * A single number is the timeout in ms, as TimeoutRunnable(15 * 1000) means it.
     */
    public TimeoutRunnable(long timeout) {
        this(0, timeout);
    }

    /**
     * A null timeout throws on unboxing. The default constructor uses 30000 ms.
     */
    public TimeoutRunnable(int actionId, Long timeout) {
        mActionId = actionId;
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                isTimeOut = true;
                mTimer.cancel();
                if (!mIsCanceled && mBusinessStarted.compareAndSet(false, true))
                    business();
                // The listener is told even when business() was skipped because the task was
                // canceled or had already run.
                if (mOnTimeroutListener != null)
                    mOnTimeroutListener.timeout();
            }
        }, timeout);
    }

    public void setTimeOut(boolean timeout) {
        isTimeOut = timeout;
    }

    public void setResult(Object result) {
        mResult = result;
    }

    public Object getResult() {
        return mResult;
    }

    public boolean isTimeout() {
        return isTimeOut;
    }

    public boolean isCanceled() {
        return mIsCanceled;
    }

    protected void setOnTimeroutListener(OnTimeroutListener listener) {
        mOnTimeroutListener = listener;
    }

    @Override
    final public void run() {
        if (mRunListener != null)
            mRunListener.run(this);

        mTimer.cancel();
        if (mBusinessStarted.compareAndSet(false, true))
            business();
    }

    public void cancel() {
        mIsCanceled = true;
        mTimer.cancel();
    }

    public abstract void business();

    interface OnTimeroutListener {
        void timeout();
    }

    protected interface OnRunListener {
        void run(TimeoutRunnable timeoutRunnable);
    }
}
