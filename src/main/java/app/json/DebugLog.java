/*
 * Writes debug lines tagged "Nimbus", prefixed with epoch milliseconds, only while InsightsManager
 * reports ready.
 */
package app.json;

import app.insights.InsightsManager;

import android.util.Log;

public class DebugLog {

    public static void log(String log) {
        if(InsightsManager.getInstance().getReady()==true){
          Log.d("Nimbus", System.currentTimeMillis() +", "+log);
        }
     }
    }
