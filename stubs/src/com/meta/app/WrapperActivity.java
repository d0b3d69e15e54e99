package com.meta.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Stand-in for the 233 app: it answers the wrapper intent (action com.meta.mpg.cm.wrapper) by
 * "playing" the video for the game's package, and sends the callback broadcasts that the game's
 * VideoCallbackReceiver reads: show (1), reward (4), close with the reward given (5, "true").
 * Without the game's app key it sends a show failure (3).
 */
public class WrapperActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent params = getIntent().getParcelableExtra("android.intent.extra.INTENT");
        String gamePackage = params == null ? null : params.getStringExtra("mpg_cm_pkg");
        if (gamePackage != null) {
            String action = gamePackage + ".mpg.cm.callback";
            if (params.getStringExtra("mpg_cm_key") == null) {
                sendBroadcast(new Intent(action).setPackage(gamePackage).putExtra("callback_event", 3).putExtra("callback_extra", "no app key"));
            } else {
                sendBroadcast(new Intent(action).setPackage(gamePackage).putExtra("callback_event", 1));
                sendBroadcast(new Intent(action).setPackage(gamePackage).putExtra("callback_event", 4));
                sendBroadcast(new Intent(action).setPackage(gamePackage).putExtra("callback_event", 5).putExtra("callback_extra", "true"));
            }
        }
        finish();
    }
}
