/*
 * Keeps one shared map from reward id to a listener paired with a weakly held target object, and
 * fires that listener when the reward is reported. register stores the pair, and notifyReward
 * looks it up, calling onRewardGranted(true) only while the target is still reachable and
 * otherwise logging and dropping the entry.
 */
package app.json;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class CallbackRegistry {
    public static CallbackRegistry instance = new CallbackRegistry();
    public Map<String, CallbackHolder> callbacks = new HashMap<>();

    public static CallbackRegistry getInstance() {
        return instance;
    }

    public void register(String rewardId,Object target, RewardListener listener) {
        // A second registration for the same rewardId replaces the earlier holder.
        callbacks.put(rewardId, new CallbackHolder(target, listener));
    }

    public void notifyReward(String rewardId) {
        if (rewardId != null) {
            CallbackHolder callbackHolder = callbacks.get(rewardId);
            if (callbackHolder != null) {
                // Only the target is weakly held; the listener is kept strongly by the holder.
                if (callbackHolder.getTarget().get() != null) {
                    RewardListener callback = callbackHolder.getCallback();
                    // The entry stays in the map after firing, so a later notification for the
                    // same id fires the listener again.
                    callback.onRewardGranted(true);
                } else {
                    // Target object has been garbage collected
                    DebugLog.log("No callback registered or callback target has been garbage collected for rewardId " + rewardId);
                    callbacks.remove(rewardId);
                }
            } else {
                // No callback registered for this rewardId
                DebugLog.log("No callback registered or callback target has been garbage collected for rewardId " + rewardId);
                callbacks.remove(rewardId);
            }
        }
    }


    public interface RewardListener {
        public void onRewardGranted(boolean rewardGranted);
    }

    public static class CallbackHolder {
        public RewardListener callback;
        public WeakReference<Object> target;

        public CallbackHolder(Object target,RewardListener callback) {
            this.target = new WeakReference<>(target);
            this.callback = callback;
        }

         public RewardListener getCallback() {
            return callback;
        }

        public WeakReference<Object> getTarget() {
            return target;
        }
    }
}
