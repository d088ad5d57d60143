/*
 * Stand-in for the sandbox engine's background task, written for this project's callers.
 */
package oracle.adf.share.sandbox.util;

import oracle.adf.share.ADFContext;

/**
 * One sandbox operation: a foreground job run on the caller's thread, then a background job run on
 * a worker thread. The hooks run in try/catch/finally order around them: tryBlockInitialization,
 * then tryBlockFinalization(result) or catchBlock(exception), then finallyBlock. The worker runs
 * with the caller's ADF context.
 */
public class SandboxBackgroundTask<T> {

    /** A piece of work that gives a result. */
    public interface Job<T> {
        T run() throws Exception;
    }

    /**
     * Makes the task for an operation; the caller overrides newTask to hook its own task in.
     */
    public abstract static class Proxy<T> {

        protected abstract SandboxBackgroundTask<T> newTask(Job<Object> foreground, Job<T> background);

        /** Makes the task through newTask and starts it. */
        public SandboxBackgroundTask<T> start(Job<Object> foreground, Job<T> background) {
            SandboxBackgroundTask<T> task = newTask(foreground, background);
            task.start();
            return task;
        }
    }

    private final Job<Object> foreground;
    private final Job<T> background;
    private Thread worker;

    public SandboxBackgroundTask(Job<Object> foreground, Job<T> background) {
        this.foreground = foreground;
        this.background = background;
    }

    protected void tryBlockInitialization() {
    }

    protected void tryBlockFinalization(T result) {
    }

    protected void catchBlock(Exception e) {
    }

    protected void finallyBlock() {
    }

    /** Runs the foreground job now and the background job on a new worker thread. */
    public void start() {
        try {
            tryBlockInitialization();
            if (foreground != null) {
                foreground.run();
            }
        } catch (Exception e) {
            try {
                catchBlock(e);
            } finally {
                finallyBlock();
            }
            return;
        }
        final ADFContext context = ADFContext.hasCurrent() ? ADFContext.getCurrent() : null;
        worker = new Thread(new Runnable() {
            public void run() {
                if (context != null) {
                    ADFContext.setCurrent(context);
                }
                try {
                    tryBlockFinalization(background.run());
                } catch (Exception e) {
                    catchBlock(e);
                } finally {
                    finallyBlock();
                }
            }
        }, "sandbox-task");
        worker.setDaemon(true);
        worker.start();
    }

    /** Waits up to the given time for the background job to end; true when it has. */
    public boolean join(long millis) throws InterruptedException {
        if (worker != null) {
            worker.join(millis);
            return !worker.isAlive();
        }
        return true;
    }
}
