/*
 * Single-method callback that ListenerRegistry invokes on each notifyListeners call.
 */
package app.json;

public interface ChangeListener {
     void onChanged();
}
