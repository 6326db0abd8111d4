/*
 * Records when a Bluetooth device connects, so other code can tell through getLastConnectTime
 * whether a connection happened recently.
 */
package music.mp3.player.musicplayer.pservices;

import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class BluetoothEventsReceiver extends BroadcastReceiver {
  /**
   * Wall-clock milliseconds of the last connect seen; it stays 0 until one arrives and is static,
   * so it outlives each receiver instance.
   */
  private static long lastConnectTime;


  public static long getLastConnectTime() {
    return lastConnectTime;
  }


  @Override
  public void onReceive(Context context, Intent intent) {
    Log.d("BtConnectedReceiver", "onreceive: " + intent);

    if (intent == null) {
      return;
    }

    boolean isHeadphoneConnected;

    if ("android.bluetooth.device.action.ACL_CONNECTED".equals(intent.getAction())) {
      isHeadphoneConnected = true;
    } else {
      // A missing state extra defaults to -1, which matches neither state, so it counts as not
      // connected.
      int extraState = intent.getIntExtra(BluetoothProfile.EXTRA_STATE, -1);
      isHeadphoneConnected = extraState == BluetoothProfile.STATE_CONNECTING || extraState == BluetoothProfile.STATE_CONNECTED;
    }

    if (isHeadphoneConnected) {
      lastConnectTime = System.currentTimeMillis();
    }
  }
}
