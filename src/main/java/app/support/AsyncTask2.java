package app.support;

import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.atomic.AtomicBoolean;

import logging.Logger2;

/**
 * Runs doInBackground on the scheduler's executor. Results and progress are delivered on the
 * handler's thread, to this task and to any children merged into it.
 */
public abstract class AsyncTask2 {
    /**
     * Built with the no-argument constructor, so it binds to the looper of whichever thread first
     * initialises this class. That thread must have a looper.
     */
    private static final MainThreadHandler handler = new MainThreadHandler();

    private Object input;
    private FutureTask future;
    private final AtomicBoolean cancelled = new AtomicBoolean();
    private final AtomicBoolean finishPosted = new AtomicBoolean();
    private Scheduler scheduler;

    private final List children = new ArrayList();

    public AsyncTask2() {
    }

    protected FutureTask newFutureTask(Callable callable) {
        return new FutureTask(callable) {
            /**
             * A task cancelled before its work ran, or whose work threw, still finishes: it is
             * detached, and it and its children hear of it. Work that threw counts as cancelled.
             */
            @Override
            protected void done() {
                if (!isCancelled()) {
                    try {
                        get();
                    } catch (Exception e) {
                        Logger2.logException(e);
                        cancelled.set(true);
                    }
                }
                postFinish(null);
            }
        };
    }

    /**
     * Runs on the handler's thread. Children get the same outcome as this task, decided by this
     * task's cancelled flag rather than their own.
     */
    private void finish(Object data) {
        // Detaches before the callbacks run, so an equal task submitted from onSuccess starts
        // fresh instead of joining this finished one.
        detachFromScheduler();
        if (isCancelled()) {
            onCancelled(data);

            for (Object child : children) {
                ((AsyncTask2) child).onCancelled(data);
            }
        } else {
            onSuccess(data);

            for (Object child : children) {
                ((AsyncTask2) child).onSuccess(data);
            }
        }
    }

    /**
     * Runs on the worker thread, or where the task is cancelled. The same result also becomes the
     * FutureTask's value. Only the first call posts, so the task finishes once.
     */
    private Object postFinish(Object result) {
        if (finishPosted.compareAndSet(false, true)) {
            handler
                    .obtainMessage(1, new TaskResult(this, result))
                    .sendToTarget();
        }
        return result;
    }

    private void dispatchProgress(Object value) {
        onProgressUpdate(value);
        for (Object child : children) {
            ((AsyncTask2) child).onProgressUpdate(value);
        }
    }

    protected abstract Object doInBackground(Object e);

    protected void addChild(AsyncTask2 task) {
        if (task != this) {
            children.add(task);
        }
    }

    final void execute(Scheduler scheduler) {
        this.scheduler = scheduler;
        onPreExecute();
        // Captures input at this moment, so calling setInput after execution has started does not
        // affect this run.
        future = newFutureTask(new WorkerCallable(this.input));
        scheduler.getExecutor().execute(future);
    }

    /**
     * Valid only after execute has assigned future. The flag stays set even if the work has
     * already completed, so a queued finish still reports onCancelled.
     */
    public final boolean cancel(boolean b) {
        cancelled.set(true);
        return future.cancel(b);
    }

    public final boolean isCancelled() {
        return cancelled.get();
    }

    protected boolean isSameTask(AsyncTask2 asyncTask) {
        return equals(asyncTask);
    }

    protected void onCancelled(Object e) {
    }

    protected void onPreExecute() {
    }

    protected void onSuccess(Object e) {
    }

    protected void onProgressUpdate(Object e) {
    }

    private void detachFromScheduler() {
        scheduler.remove(this);
    }

    protected final void publishProgress(Object e) {
        // Progress published after cancel is dropped. Progress already queued is still delivered.
        if (!isCancelled()) {
            handler.obtainMessage(2, new TaskResult(this, e)).sendToTarget();
        }
    }

    public final void setInput(Object obj) {
        input = obj;
    }

    private static class MainThreadHandler extends Handler {
        public MainThreadHandler() {
        }

        public void handleMessage(Message message) {
            TaskResult taskResult = (TaskResult) message.obj;
            // 1 carries the final result and 2 carries progress, matching postFinish and
            // publishProgress.
            switch (message.what) {
                case 1:
                    taskResult.task.finish(taskResult.data);
                    break;

                case 2:
                    taskResult.task.dispatchProgress(taskResult.data);

                    break;
            }
        }
    }

    private static class TaskResult {
        final AsyncTask2 task;
        final Object data;

        TaskResult(AsyncTask2 asyncTask, Object obj) {
            task = asyncTask;
            data = obj;
        }
    }

    private class WorkerCallable implements Callable {
        private Object input;

        WorkerCallable(Object input) {
            this.input = input;
        }

        public Object call() {
            return postFinish(AsyncTask2.this.doInBackground(input));
        }
    }
}
