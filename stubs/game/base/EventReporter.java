// Stand-in for the host SDK's event reporter: logs each event with android.util.Log.
package game.base;

import android.util.Log;

import org.json.JSONObject;

public class EventReporter {
    public static void report(String event, JSONObject json) {
        Log.i("EventReporter", event + " " + json);
    }
}
