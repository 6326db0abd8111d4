/*
 * Delivers each message on the given looper to a MessageListener held only through a weak
 * reference, so queued messages do not keep the listener reachable.
 */
package music.mp3.player.musicplayer.pservices;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

public class WeakMessageHandler extends Handler {
    private WeakReference managerRef;

    public interface MessageListener {
        void onMessage(Message message);
    }

    public WeakMessageHandler(MessageListener managerObj, Looper looper) {
        super(looper);
        this.managerRef = new WeakReference<MessageListener>(managerObj);
    }

    @Override
    public void handleMessage(Message message) {
        // Once the listener has been collected, messages are dropped; anything the listener throws
        // is caught.
        MessageListener mgr = (MessageListener) managerRef.get();
        if (mgr != null) {
            try {
                mgr.onMessage(message);
            } catch (Throwable t) {
                // Errors thrown by the listener are ignored
                if ( mgr instanceof Context ) {
                }
            }
        }
    }
}
