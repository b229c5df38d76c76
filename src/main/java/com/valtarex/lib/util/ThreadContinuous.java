package com.valtarex.lib.util;

/**
 * A thread that performs its task over and over, sleeping between two runs,
 * until it is stopped. cleanup() is run once when the loop ends.
 */
public abstract class ThreadContinuous extends Thread
{
    public static int flowFlag = 0;

    private final long sleepMillis;
    private volatile boolean stopRequested = false;

    /**
     * @param sleepMillis the time to sleep between two runs of the task, 0 for none.
     */
    public ThreadContinuous(long sleepMillis)
    {
        this.sleepMillis = sleepMillis;
    }

    public void run()
    {
        try
        {
            while (!stopRequested)
            {
                performTask();
                if (sleepMillis > 0 && !stopRequested)
                {
                    try
                    {
                        Thread.sleep(sleepMillis);
                    }
                    catch (InterruptedException e)
                    {
                        // stop requested or spurious; the loop condition decides
                    }
                }
            }
        }
        finally
        {
            cleanup();
        }
    }

    /**
     * The task that is run on each pass of the loop.
     */
    protected abstract void performTask();

    /**
     * Called once when the loop ends.
     */
    protected void cleanup()
    {
    }

    /**
     * Asks the thread to stop after the current task; does not wait.
     */
    public void stopThread()
    {
        stopRequested = true;
        if (Thread.currentThread() != this)
        {
            interrupt();
        }
    }

    /**
     * Asks the thread to stop and waits at most the given time for it to end.
     */
    public void stopThreadAndWait(long waitMillis)
    {
        stopThread();
        if (Thread.currentThread() != this)
        {
            try
            {
                join(waitMillis);
            }
            catch (InterruptedException e)
            {
                Thread.currentThread().interrupt();
            }
        }
    }
}
