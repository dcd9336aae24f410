/*
 * A Handler that forwards messages to a listener held through a weak reference, so a pending
 * message does not keep the listener reachable. Once the listener has been collected, messages are
 * dropped. One constructor uses the current thread's looper and the other uses the given looper.
 */
package optional.emoticon;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

public class WeakHandler extends Handler {

    public interface MessageListener {

        void onMessage(Message msg);
    }

    WeakReference<MessageListener> listener;

    public WeakHandler(MessageListener listener) {
        this.listener = new WeakReference<>(listener);
    }

    public WeakHandler(Looper looper, MessageListener listener) {
        super(looper);
        this.listener = new WeakReference<>(listener);
    }

    @Override
    public void handleMessage(Message msg) {
        MessageListener tmpListener = listener.get();
        if (tmpListener != null && msg != null) {
            tmpListener.onMessage(msg);
        }
    }


}
