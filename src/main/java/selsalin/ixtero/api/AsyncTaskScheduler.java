/*
 * Runs onCall on a new thread, then onCallback either on that same thread or handed to the UI
 * thread through the registered platform adapter. Subclasses keep results in their own fields
 * between the two calls.
 */
package selsalin.ixtero.api;

/**
 * 后台执行 onCall，完成后执行 onCallback（runInUIThread 时在UI线程中）
 */
public abstract class AsyncTaskScheduler
{
    private boolean runInUIThread;

    public AsyncTaskScheduler(boolean runInUIThread)
    {
        this.runInUIThread = runInUIThread;
    }

    public abstract void onCall();

    public abstract void onCallback();

    public void start()
    {
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                // An exception thrown here ends the thread, and onCallback never runs.
                onCall();
                SystemPlateformAdapter platform = IxteRoClient.getPlateformAdapter();
                // When no adapter is registered, a UI-thread request falls back to running the
                // callback on the worker thread.
                if (runInUIThread && platform != null)
                {
                    platform.runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            onCallback();
                        }
                    });
                }
                else
                {
                    onCallback();
                }
            }
        }).start();
    }
}
