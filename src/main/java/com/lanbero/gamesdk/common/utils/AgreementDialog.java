package com.lanbero.gamesdk.common.utils;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;

import com.lanbero.gamesdk.common.AppSDK;
import com.lanbero.gamesdk.common.R;

/**
 * Asks the user to agree to the user agreement and the privacy terms; both buttons close it and
 * tell the listener.
 */
public class AgreementDialog extends Dialog {
    private final View.OnClickListener listener;

    public AgreementDialog(View.OnClickListener listener) {
        super(AppSDK.getInstance().getActContext(), R.style.DlgTheme);
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.agreement_dialog);
        View.OnClickListener click = v -> {
            dismiss();
            if (listener != null) {
                listener.onClick(v);
            }
        };
        findViewById(R.id.Agree).setOnClickListener(click);
        findViewById(R.id.Disagree).setOnClickListener(click);
    }
}
