/*
 * Reward reveal state; revealed is read first, so if it is missing or not a boolean, userRewardId
 * also stays empty and no error is raised.
 */
package app.story2;

import org.json.JSONException;
import org.json.JSONObject;

public class RewardState {
    public String userRewardId = "";
    public boolean revealed = false;

    public RewardState() {

    }

    public RewardState(JSONObject data) {
        try {
            this.revealed = data.getBoolean("revealed");
            this.userRewardId = data.getString("userRewardId");
        } catch (JSONException e) {

        }
    }
}
