/*
 * Process-wide singleton that holds weakly referenced ChangeListeners and calls onChanged on each
 * one still reachable when notifyListeners runs.
 */
package app.json;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class ListenerRegistry {
        public static ListenerRegistry instance = null;
        /**
         * Weak references let registered listeners be collected; cleared entries are skipped but
         * never removed, and the same reference can be added twice.
         */
        public List<WeakReference<ChangeListener>> listeners = new ArrayList<>();

        public ListenerRegistry() {
        }

        public static ListenerRegistry getInstance() {
            if (instance == null) {
                instance = new ListenerRegistry();
            }
            return instance;
        }

        public void addListener(WeakReference<ChangeListener> changeListener) {
           listeners.add(changeListener);
        }

        public void notifyListeners() {
            // One try wraps the whole loop, so a listener that throws stops notification of every
            // listener after it.
            try {
                for (WeakReference<ChangeListener> weakRef : listeners) {
                    ChangeListener listener = weakRef.get();
                    if (listener != null) {
                        listener.onChanged();
                    }
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
}
