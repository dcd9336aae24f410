/*
 * Reports each message as a JSON object keyed by TAG, sent under one event name to both
 * EventReporter and the SDK monitor manager. It then writes the message to logcat. Errors are
 * always written to logcat, while debug and info messages are written only when EmoticonUtil.DEBUG
 * is true.
 */
package optional.emoticon;

import android.util.Log;

import com.bytedance.ttgame.sdk.module.core.internal.monitor.SdkMonitorManager;

import game.base.EventReporter;

import org.json.JSONObject;

public class EmoticonLogger {

    public static final String TAG = "EmoticonLogger";
    public static final String MONITOR_EVENT = "game_debug_monitor";

    public static void reportMonitor(String msg,Throwable throwable){
        JSONObject json = new JSONObject();

        // A failed put is ignored, so the event is still reported with whatever fields were added.
        try {
            json.put(TAG,msg);

            if( throwable != null ){
                json.put("exception",throwable.toString());
            }

        } catch (Exception e) {
        }

        EventReporter.report(MONITOR_EVENT, json);
        SdkMonitorManager.INSTANCE.monitorCommonLog(MONITOR_EVENT, json);
    }

    public static void logError(String msg){
        reportMonitor(msg,null);
        Log.e(TAG, msg);
    }

    public static void logDebug(String msg){
        // Reporting happens before the DEBUG check, so debug text is still monitored when DEBUG is
        // off.
        reportMonitor(msg,null);

        if( !EmoticonUtil.DEBUG  ){
            return;
        }

        Log.d(TAG, msg);
    }

    public static void logInfo(String msg){
        reportMonitor(msg,null);

        if( !EmoticonUtil.DEBUG  ){
            return;
        }

        Log.i(TAG, msg);
    }
}
