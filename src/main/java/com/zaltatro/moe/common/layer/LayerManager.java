/*
 * Keeps one queue of pop-up layers per Activity and shows at most one at a time, highest priority
 * first and earliest added first among equals. Layers enter through add or enqueue. showNextLayer
 * polls an entry, makes it current, sets the shared listener and shows it. When that layer reports
 * finished, it is dismissed and the next one is shown. A layer's getPriority value acts as an id
 * for replacing, finding and removing queued entries, and each Activity's manager is cleared when
 * that Activity is destroyed.
 */
package com.zaltatro.moe.common.layer;

import android.app.Activity;

import com.zaltatro.moe.utils.ActivityLifecycleAdapter;

import java.util.PriorityQueue;
import java.util.WeakHashMap;

public class LayerManager {

    /**
     * Created on the first get(); the weak keys do not keep an Activity alive.
     */
    private static WeakHashMap<Activity, LayerManager> instances;

    /**
     * Ordered by LayerEntry.compareWith; the 4 is only the initial capacity.
     */
    private final PriorityQueue<LayerEntry> queue = new PriorityQueue<>(4);

    private LayerEntry current;

    public static LayerManager get(Activity activity) {
        if (instances == null) {
            instances = new WeakHashMap<>(4);
            // Registered once on the Application, since this block only runs while instances is
            // still null.
            activity.getApplication().registerActivityLifecycleCallbacks(new ActivityLifecycleAdapter() {
                @Override
                public void onActivityDestroyed(Activity destroyed) {
                    LayerManager manager = instances.remove(destroyed);
                    if (manager != null) {
                        manager.clear();
                    }
                }
            });
        }
        LayerManager manager = instances.get(activity);
        if (manager == null) {
            manager = new LayerManager();
            instances.put(activity, manager);
        }
        return manager;
    }

    private LayerManager() {

    }

    /**
     * Finish reports from a layer that is not current are ignored, such as one removed from the
     * queue while waiting.
     */
    private final LayerListener listener = new LayerListener() {
        @Override
        public void onLayerFinished(Layer layer) {
            if (isCurrent(layer)) {
                dismissCurrent();
                showNextLayer();
            }
        }
    };

    /**
     * 添加一个弹框
     */
    public void add(Layer layer) {
        // Uses a default priority of 50.
        add(50, layer);
    }

    /**
     * 按指定优先级添加一个弹框
     */
    public void add(int priority, Layer layer) {
        if (layer == null) return;
        // Re-adding the showing layer, or any layer with the same non-zero id, is ignored.
        if (isCurrent(layer)) {
            return;
        }
        enqueue(priority, layer);
        // Shows nothing new while a layer is up, so even a higher-priority layer waits for the
        // current one to finish.
        showNext();
    }

    /**
     * 显示下一个弹框
     */
    public void showNext() {
        if (current == null || !current.hasLayer()) {
            dismissCurrent();
            showNextLayer();
        }
    }

    public boolean isShowing() {
        return current != null && current.hasLayer();
    }

    /**
     * 把一个layer放进管理队列，但不会立即触发弹出
     *
     * @param layer 一般来说layer中传的provider不宜加载耗时操作。
     *              如需耗时操作，请先执行完耗时操作，再作enqueue。
     */
    public void enqueue(int overrideSameId, Layer layer) {
        if (layer == null) return;
        int id = layer.getPriority();
        // An id of 0 means no identity, so such layers are never replaced. Only queued entries are
        // searched, not the current one.
        if (id != 0) {
            LayerEntry found = findEntry(id);
            if (found != null) {
                // Same id at the same priority keeps the queued entry and drops the new layer.
                // With id 7 queued at 50, enqueue(50, ...) adds nothing, while enqueue(80, ...)
                // dismisses the old entry and queues the new one at 80.
                if (found.priority == overrideSameId) {
                    return;
                }
                found.dismiss();
                queue.remove(found);
            }
        }
        LayerEntry pLayer = new LayerEntry(overrideSameId, layer);
        queue.offer(pLayer);
    }

    /**
     * 根据ID移除一个弹框
     */
    public boolean removeById(int id) {
        // Only the queue is searched, so the layer being shown cannot be removed this way.
        LayerEntry entry = findEntry(id);
        if (entry == null) {
            return false;
        }
        entry.dismiss();
        return queue.remove(entry);
    }

    public boolean contains(int id) {
        return findEntry(id) != null;
    }

    private LayerEntry findEntry(int id) {
        // Linear scan in the queue's internal order, not priority order; the first match found
        // wins.
        for (LayerEntry layerEntry : queue) {
            if (layerEntry.matchesId(id)) {
                return layerEntry;
            }
        }
        return null;
    }

    private void showNextLayer() {
        // Entries without a layer are dismissed and skipped until one is shown or the queue is
        // empty.
        while (true) {
            LayerEntry entry = queue.poll();
            if (entry == null) {
                return;
            }
            Layer next = entry.getLayer();
            if (next == null || !entry.hasLayer()) {
                entry.dismiss();
                continue;
            }
            current = entry;
            // The listener must be set before show(). LayerRequest.show reports finished at once
            // when its provider yields null, and that report has to reach this manager to move on.
            next.setListener(listener);
            next.show();
            return;
        }
    }

    private void dismissCurrent() {
        if (current != null) {
            current.dismiss();
            current = null;
        }
    }

    public void clear() {
        dismissCurrent();
        // Every queued layer is dismissed before the queue is emptied.
        for (LayerEntry layerEntry : queue) {
            layerEntry.dismiss();
        }
        queue.clear();
    }

    private boolean isCurrent(Layer layer) {
        return current != null && current.matches(layer);
    }

    /**
     * Pairs a layer with its queue priority and an insertion order used to break ties.
     */
    private static class LayerEntry implements Comparable {

        /**
         * Taken from a static counter, so the order keeps growing across all managers.
         */
        private int order = nextOrder();
        int priority;
        private final Layer layer;

        @Override
        public int compareTo(Object o) {
            return compareWith((LayerEntry) o);
        }

        private static int sequence;

        private static int nextOrder() {
            return ++sequence;
        }

        private LayerEntry(int priority, Layer layer) {
            this.priority = priority;
            this.layer = layer;
        }

        Layer getLayer() {
            return layer;
        }

        boolean hasLayer() {
            return layer != null;
        }

        boolean matches(Layer layer) {
            if (layer == null) return false;
            if (this.layer == layer) {
                return true;
            }
            // Also matches a different layer object that carries the same non-zero id.
            return matchesId(layer.getPriority());
        }

        boolean matchesId(int id) {
            if (id == 0 || layer == null) return false;
            return layer.getPriority() == id;
        }

        void dismiss() {
            if (layer != null) {
                layer.dismiss();
            }
        }

        public int compareWith(LayerEntry another) {
            // Higher priority sorts first. For this=80 and another=50, 50-80=-30 puts this entry
            // ahead. On equal priority the smaller order, meaning the earlier added, wins.
            int ret = another.priority - priority;
            if (ret == 0) {
                ret = this.order - another.order;
            }
            return ret;
        }

    }
}
