package app.support;

import java.util.concurrent.Executor;

public abstract class Scheduler {
    public abstract Executor getExecutor();
    public abstract void remove(AsyncTask2 asyncTask);
    /**
     * execute is package-private, so subclasses start tasks only through this method.
     */
    protected final void start(AsyncTask2 asyncTask) {
        asyncTask.execute(this);
    }
}
