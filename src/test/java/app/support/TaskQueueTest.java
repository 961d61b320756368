/*
 * Drives ExecutorScheduler with Probe tasks whose background work is a given Callable. Each
 * outcome is recorded into the shared heard list as "name done" or "name cancelled". A latch keeps
 * the first task running so the others queue behind it. The test then expects an exact order of
 * outcomes: a task whose work throws is reported as cancelled, and so is a same-named task
 * submitted while the first was pending. A later same-named task runs normally once those have
 * left the queue.
 */
package app.support;

import static org.junit.Assert.assertEquals;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;

import app.core.AppTestBase;

/** The queue that the editor's frame saving runs on (FramesPage's ExecutorScheduler). */
@RunWith(RobolectricTestRunner.class)
public class TaskQueueTest extends AppTestBase {

    /**
     * Filled only by the onSuccess and onCancelled callbacks; the test polls its size to know how
     * many tasks have finished.
     */
    private final List<String> heard = new ArrayList<>();

    private class Probe extends AsyncTask2 {
        final String name;
        final Callable<Object> work;

        Probe(String name, Callable<Object> work) {
            this.name = name;
            this.work = work;
        }

        @Override
        protected Object doInBackground(Object input) {
            // Checked exceptions from the work are wrapped as IllegalStateException so they can
            // leave doInBackground; the test expects such a failure to end in onCancelled.
            try {
                return work.call();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }

        @Override
        protected boolean isSameTask(AsyncTask2 other) {
            // Two Probes count as the same task when their names are equal, which is what ties the
            // two "failing" submissions together.
            return other instanceof Probe && ((Probe) other).name.equals(name);
        }

        @Override
        protected void onSuccess(Object result) {
            heard.add(name + " done");
        }

        @Override
        protected void onCancelled(Object result) {
            heard.add(name + " cancelled");
        }
    }

    /** A task cancelled while queued, and one whose work throws, still finish: they and a task joined to them are told, and they leave the queue. */
    @Test
    public void cancelledAndFailingTasksFinish() throws Exception {
        ExecutorScheduler queue = new ExecutorScheduler();
        // hold keeps "first" blocked, so "queued" and both "failing" tasks are still pending when
        // the cancel and the later submissions happen.
        CountDownLatch hold = new CountDownLatch(1);
        queue.submit(new Probe("first", () -> {
            hold.await();
            return null;
        }));
        Probe queued = new Probe("queued", () -> null);
        queue.submit(queued);
        // Cancelled while still queued, so its outcome is expected before "first" finishes.
        queued.cancel(true);
        queue.submit(new Probe("failing", () -> {
            throw new java.io.IOException("unreadable frame");
        }));
        queue.submit(new Probe("failing", () -> null));
        hold.countDown();
        // Polls up to 300 times, sleeping 10 ms and draining the looper each time, until four
        // outcomes are recorded.
        for (int i = 0; i < 300 && heard.size() < 4; i++) {
            Thread.sleep(10);
            idle();
        }
        assertEquals(List.of("queued cancelled", "first done", "failing cancelled", "failing cancelled"), heard);

        // A new "failing" task submitted after the others finished must run and succeed, which
        // shows the earlier same-named tasks left the queue.
        queue.submit(new Probe("failing", () -> "again"));
        for (int i = 0; i < 300 && heard.size() < 5; i++) {
            Thread.sleep(10);
            idle();
        }
        assertEquals("failing done", heard.get(4));
    }
}
