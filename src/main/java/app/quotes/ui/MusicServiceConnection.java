/*
 * Implements ServiceConnection with empty callbacks, so a binding made through it ignores both
 * connection and disconnection.
 */
package app.quotes.ui;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

class MusicServiceConnection implements ServiceConnection {

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
    }
}
