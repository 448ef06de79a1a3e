// Stand-in (not BungeeCord): the proxy's task scheduler, running tasks on a thread pool.
package standin.proxy;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import net.md_5.bungee.api.plugin.Plugin;
import net.md_5.bungee.api.scheduler.ScheduledTask;
import net.md_5.bungee.api.scheduler.TaskScheduler;

public class StandInScheduler implements TaskScheduler {

    private final ScheduledExecutorService pool = Executors.newScheduledThreadPool(2, r -> {
        Thread t = new Thread(r, "stand-in proxy scheduler");
        t.setDaemon(true);
        return t;
    });
    private final AtomicInteger ids = new AtomicInteger();
    private final Map<Integer, Task> tasks = new ConcurrentHashMap<>();

    private final class Task implements ScheduledTask {
        final int id = ids.incrementAndGet();
        final Plugin owner;
        final Runnable task;
        ScheduledFuture<?> future;

        Task(Plugin owner, Runnable task) {
            this.owner = owner;
            this.task = task;
        }

        @Override public int getId() { return id; }
        @Override public Plugin getOwner() { return owner; }
        @Override public Runnable getTask() { return task; }

        @Override
        public void cancel() {
            future.cancel(false);
            tasks.remove(id);
        }
    }

    private ScheduledTask add(Plugin owner, Runnable task, long delay, long period, TimeUnit unit) {
        Task t = new Task(owner, task);
        tasks.put(t.id, t);
        Runnable body = () -> {
            try {
                task.run();
            } finally {
                if (period <= 0)
                    tasks.remove(t.id);
            }
        };
        t.future = period > 0 ? pool.scheduleAtFixedRate(body, delay, period, unit) : pool.schedule(body, delay, unit);
        return t;
    }

    @Override
    public void cancel(int id) {
        Task t = tasks.get(id);
        if (t != null)
            t.cancel();
    }

    @Override
    public void cancel(ScheduledTask task) {
        task.cancel();
    }

    @Override
    public int cancel(Plugin plugin) {
        int n = 0;
        for (Task t : tasks.values())
            if (t.owner == plugin) {
                t.cancel();
                n++;
            }
        return n;
    }

    @Override
    public ScheduledTask runAsync(Plugin owner, Runnable task) {
        return add(owner, task, 0, 0, TimeUnit.MILLISECONDS);
    }

    @Override
    public ScheduledTask schedule(Plugin owner, Runnable task, long delay, TimeUnit unit) {
        return add(owner, task, delay, 0, unit);
    }

    @Override
    public ScheduledTask schedule(Plugin owner, Runnable task, long delay, long period, TimeUnit unit) {
        return add(owner, task, delay, period, unit);
    }

    @Override
    public Unsafe unsafe() {
        throw new UnsupportedOperationException("The stand-in proxy does not offer TaskScheduler.unsafe()");
    }

    void shutdown() {
        pool.shutdownNow();
    }
}
