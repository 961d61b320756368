/*
 * Runs tasks one at a time on a single background thread. A task submitted while an equal task is
 * pending is attached to it as a child and receives its results.
 */
package app.support;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class ExecutorScheduler extends Scheduler {
    private Executor executor = Executors.newSingleThreadExecutor();
    private List pending = new ArrayList();

    public ExecutorScheduler() {
    }

    public Executor getExecutor() {
        return executor;
    }

    public void remove(AsyncTask2 asyncTask) {
        // A task calls this when it finishes, so a later equal submission starts a fresh run.
        pending.remove(asyncTask);
    }

    public void submit(AsyncTask2 asyncTask) {
        //Проверяем есть ли такой же запущенный таск, если есть, то связываем с ним
        for (Object item : pending) {
            AsyncTask2 task = (AsyncTask2) item;
            if (task.equals(asyncTask) || task.isSameTask(asyncTask)) {
                task.addChild(asyncTask);
                return;
            }
        }

        pending.add(asyncTask);
        start(asyncTask);
    }
}
