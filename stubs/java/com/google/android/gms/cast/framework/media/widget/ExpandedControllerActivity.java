// Stand-in for the Cast framework's ExpandedControllerActivity (play-services-cast-framework): the full-screen
// controller of the media playing on the cast device. It shows the loaded media's content id and player state
// from the current Cast session's RemoteMediaClient, follows its status updates, and offers a stop button that
// stops the media on the receiver. With no session or no media it shows that nothing is casting.
package com.google.android.gms.cast.framework.media.widget;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaStatus;
import com.google.android.gms.cast.framework.CastContext;
import com.google.android.gms.cast.framework.CastSession;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;

public class ExpandedControllerActivity extends AppCompatActivity {

    private TextView statusView;
    private RemoteMediaClient client;
    private final RemoteMediaClient.Callback callback = new RemoteMediaClient.Callback() {
        @Override
        public void onStatusUpdated() {
            showStatus();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER);
        statusView = new TextView(this);
        Button stop = new Button(this);
        stop.setText("Stop");
        stop.setOnClickListener(v -> {
            if (client != null) {
                client.stop();
            }
        });
        root.addView(statusView);
        root.addView(stop);
        setContentView(root);
        CastSession session = CastContext.getSharedInstance(this).getSessionManager().getCurrentCastSession();
        client = session != null ? session.getRemoteMediaClient() : null;
        if (client != null) {
            client.registerCallback(callback);
        }
        showStatus();
    }

    @Override
    protected void onDestroy() {
        if (client != null) {
            client.unregisterCallback(callback);
        }
        super.onDestroy();
    }

    private void showStatus() {
        MediaInfo info = client != null ? client.getMediaInfo() : null;
        if (info == null) {
            statusView.setText("Not casting");
            return;
        }
        int state = client.getPlayerState();
        String stateName = state == MediaStatus.PLAYER_STATE_PLAYING ? "Playing"
                : state == MediaStatus.PLAYER_STATE_PAUSED ? "Paused"
                : state == MediaStatus.PLAYER_STATE_BUFFERING ? "Buffering" : "Idle";
        statusView.setText(stateName + ": " + info.getContentId());
    }
}
