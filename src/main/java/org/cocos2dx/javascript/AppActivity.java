package org.cocos2dx.javascript;

import android.content.Intent;
import android.os.Bundle;

import com.lanbero.gamesdk.SDKBridge;
import com.lanbero.gamesdk.common.AppSDK;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * The game's activity: it starts the SDK and hands on to it a new intent with a URL and the
 * results of permission requests.
 */
public class AppActivity extends Cocos2dxActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SDKBridge.initByConfig(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        AppSDK.getInstance().onNewIntent(intent);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        AppSDK.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
