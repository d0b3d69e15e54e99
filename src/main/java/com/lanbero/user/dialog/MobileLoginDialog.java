/*
 * A dialog that collects a phone number and a six-digit SMS code, requests the code from the
 * server and hands the checked pair to a MobileInterface callback. onCreate sets the layout, then
 * initView wires every clickable view to one shared listener that dispatches on view id. A
 * successful code request starts a countdown run on a Handler. The shared count field drives the
 * button label and blocks re-sending, and both the text watcher and the countdown read the cached
 * phone length to decide whether the button is enabled. Login needs the agreement box ticked, and
 * that state is kept in the box's view tag.
 */
package com.lanbero.user.dialog;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanbero.gamesdk.common.AppSDK;
import com.lanbero.gamesdk.common.WebBrowser;
import com.lanbero.gamesdk.common.action.Action;
import com.lanbero.gamesdk.common.beans.HttpData;
import com.lanbero.gamesdk.common.beans.ResultData;
import com.lanbero.gamesdk.common.logs.Log;
import com.lanbero.gamesdk.common.network.listener.OnHttpListener;
import com.lanbero.gamesdk.common.utils.AgreementDialog;
import com.lanbero.gamesdk.common.utils.HTLogUtils;
import com.lanbero.gamesdk.common.utils.Utils;
import com.lanbero.user.R;
import com.lanbero.user.UserActionResponse;
import com.lanbero.user.UserLogin;

import java.util.HashMap;

public class MobileLoginDialog extends Dialog {
    private Action currentAction = null;
    private ImageView backImg = null;
    private ImageView closeImg = null;

    private View loginView = null;
    private EditText phoneNumEdit;
    private ImageView clearText;
    private EditText smsCode;
    private TextView sendSmsCode;
    private TextView loginBtn;
    /**
     * Cached by the text watcher so the countdown can re-enable the send button without reading
     * the field again.
     */
    private int phoneNumLength = 0;
    /**
     * Created without a looper argument, so it posts to the looper of the thread that constructs
     * the dialog.
     */
    private final Handler countDown = new Handler();
    /**
     * Seconds left before another code may be requested; 0 means no countdown is running.
     */
    private int count = 0;
    private FrameLayout frameLayout = null;
    private MobileInterface mobileInterface = null;
    private ImageView checkView = null;
    private TextView userAgreement = null;
    private TextView privacyAgreement = null;

    /**
     * The dialog is built on the SDK's current activity context, so that activity must exist when
     * the dialog is constructed.
     */
    public MobileLoginDialog(Action action, MobileInterface mobileInterface) {
        super(AppSDK.getInstance().getActContext(), R.style.DlgTheme);
        this.currentAction = action;
        this.mobileInterface = mobileInterface;

    }

    /**
     * Looks views up on the dialog itself, so it only works after setContentView in onCreate. It
     * also resets count and the cached length so a re-created view starts idle.
     */
    private void initView() {
        count = 0;
        backImg = findViewById(R.id.backImg);
        closeImg = findViewById(R.id.closeImg);
        // The phone form is a separate layout inflated into the frame; its own views are found
        // through loginView, not the dialog.
        loginView = View.inflate(getContext(), com.lanbero.gamesdk.common.R.layout.phone_number_layout, null);
        frameLayout = findViewById(R.id.frameLayout);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        loginView.setLayoutParams(layoutParams);
        frameLayout.addView(loginView);


        backImg.setVisibility(View.INVISIBLE);

        phoneNumEdit = loginView.findViewById(R.id.phoneNumEdit);
        phoneNumLength = 0;
        smsCode = loginView.findViewById(R.id.smsCode);
        clearText = loginView.findViewById(R.id.clearText);
        clearText.setVisibility(View.GONE);

        sendSmsCode = loginView.findViewById(R.id.sendSmsCode);
        loginBtn = loginView.findViewById(R.id.loginBtn);
        loginBtn.setText("绑定");

        clearText.setOnClickListener(smsLoginClickListener);
        sendSmsCode.setOnClickListener(smsLoginClickListener);
        closeImg.setOnClickListener(smsLoginClickListener);
        sendSmsCode.setText("获取");
        sendSmsCode.setTextColor(Color.parseColor("#A2A2A2"));
        // The send button starts disabled and only the text watcher or the countdown turns it on.
        sendSmsCode.setEnabled(false);


        checkView = findViewById(com.lanbero.gamesdk.common.R.id.checkView);
        // The tag must be a Boolean before getIsChecked runs, because that method unboxes it
        // directly.
        checkView.setTag(false);
        checkView.setOnClickListener(smsLoginClickListener);

        userAgreement = findViewById(com.lanbero.gamesdk.common.R.id.userAgreement);
        userAgreement.setText("《用户协议》");
        userAgreement.setOnClickListener(smsLoginClickListener);

        privacyAgreement = findViewById(com.lanbero.gamesdk.common.R.id.privacyAgreement);
        privacyAgreement.setText("《隐私条款》");
        privacyAgreement.setOnClickListener(smsLoginClickListener);

        loginBtn.setOnClickListener(smsLoginClickListener);
        phoneNumEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                phoneNumLength = phoneNumEdit.getText().length();
                Log.d("TAG", "TextLength=" + phoneNumLength);
                // Example: with 11 characters entered and count at 0 the button turns blue and
                // clickable. If a countdown is running (count 42), it stays disabled even at 11
                // characters.
                if (phoneNumLength == 11 && count == 0) {//做计时的时候，验证码按钮不可点击
                    sendSmsCode.setEnabled(true);
                    sendSmsCode.setText("获取");
                    sendSmsCode.setTextColor(Color.parseColor("#1996FF"));
                } else {
                    sendSmsCode.setEnabled(false);
                    sendSmsCode.setTextColor(Color.parseColor("#CCCCCC"));
                }
                if (phoneNumLength == 0) {
                    clearText.setVisibility(View.GONE);
                } else {
                    clearText.setVisibility(View.VISIBLE);
                }
            }
        });

    }

    /**
     * Runs once at once and then once per second. With a configured countdown of 60, the first run
     * shows 59 seconds and the run that takes count to 0 shows 0 seconds. The next run, about 60
     * seconds after the send, restores the button.
     */
    private final Runnable countDownRunnable = new Runnable() {
        @Override
        public void run() {
            if (count > 0) {
                count--;
                // Re-posts itself only while count was positive, so the chain stops by itself
                // after the run that finds count at 0.
                countDown.postDelayed(countDownRunnable, 1000);
                sendSmsCode.setTextColor(Color.parseColor("#A2A2A2"));
                sendSmsCode.setText(count + "" + "秒");
            } else if (count == 0) {
                if (phoneNumLength != 11) {
                    sendSmsCode.setEnabled(false);
                    sendSmsCode.setText("获取");
                    sendSmsCode.setTextColor(Color.parseColor("#CCCCCC"));
                } else {
                    sendSmsCode.setEnabled(true);
                    sendSmsCode.setText("获取");
                    sendSmsCode.setTextColor(Color.parseColor("#1996FF"));
                }
            }
        }
    };

    /**
     * Returns false before initView has run, because checkView is still null then.
     */
    public boolean getIsChecked() {
        if (checkView != null) {
            boolean isChecked = (boolean) checkView.getTag();
            Log.d("TAG", "isChecked = " + isChecked);
            return isChecked;
        }
        return false;
    }

    /**
     * The early return is what blocks repeat requests during a countdown, since a successful send
     * does not disable the button.
     */
    private void sendSmsCode() {
        if (count > 0) {
            return;
        }
        // Focus moves to the code field before the number is checked, so it moves even when the
        // number is rejected.
        smsCode.setFocusable(true);
        smsCode.requestFocus();
        String name = phoneNumEdit.getText().toString();
        // Needs exactly 11 characters beginning with "1"; for example, "23812345678" gets the
        // error toast and no request is sent.
        if (name.length() == 11 && name.startsWith("1"))
        {
            HashMap<String, Object> params = new HashMap<>();
            params.put("accountNum", name);
            params.put("verifyCodeTp", "login");
            UserLogin.sendVerifyCode(params, new OnHttpListener<HttpData<ResultData>>() {
                @Override
                public void onSucceed(HttpData<ResultData> result) {
                    Utils.showToast("验证码发送成功");
                    // The countdown length comes from the SDK login config, and count is set
                    // before the first post so the runnable sees it.
                    count = AppSDK.getInstance().getLoginConfig().getCountDownSMS();
                    countDown.post(countDownRunnable);
                    sendSmsCode.setTextColor(Color.parseColor("#A2A2A2"));
                }

                @Override
                public void onFail(Exception e) {
                    Utils.showToast("验证码发送失败");
                }
            });
        } else {
            Utils.showToast("请输入正确的手机号码");
        }
    }

    /**
     * One listener shared by every clickable view, choosing its action by the id of the clicked
     * view.
     */
    private final View.OnClickListener smsLoginClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.clearText) {
                phoneNumEdit.setText("");

            } else if (v.getId() == R.id.sendSmsCode) {
                sendSmsCode();
            } else if (v.getId() == R.id.loginBtn) {
                // Without agreement, login is not attempted. Agreeing in the popup only ticks the
                // box, so the user must press the button again.
                if (!getIsChecked())
                {
                    AgreementDialog dialog = new AgreementDialog(new View.OnClickListener(){
                        @Override
                        public void onClick(View v) {
                            if (v.getId() == R.id.Agree)
                            {
                                setAgreeCheck(true);
                            }
                        }
                    });
                    dialog.show();
                } else {
                    smsCodeLogin();
                }
            } else if (v.getId() == R.id.closeImg) {
                // The callback is told before the dialog is dismissed.
                if (mobileInterface != null) {
                    mobileInterface.onCloseClick();
                }
                dismiss();
            } else if (v.getId() == R.id.checkView) {
                Object tag = v.getTag();
                // Flips the Boolean held in the tag, and setAgreeCheck keeps the icon in step with
                // it.
                if (tag instanceof Boolean) {
                    boolean isCheck = !(boolean) tag;
                    Log.d("TAG", "Set Check =" +isCheck);
                    setAgreeCheck(isCheck);
                }
            } else if (v.getId() == R.id.userAgreement) {
                showUserAgreement();
            } else if (v.getId() == R.id.privacyAgreement) {
                showPrivacyAgreement();
            }
        }
    };

    /**
     * Opens the SDK's WebBrowser activity with the privacy URL from the login config, passed under
     * the "url" extra.
     */
    private void showPrivacyAgreement() {
        Log.d("TAG", "privacyAgreement");
        Intent intent = new Intent(AppSDK.getInstance().getActContext(), WebBrowser.class);
        intent.putExtra("url", AppSDK.getInstance().getLoginConfig().getPrivacyAgreementUrl());
        AppSDK.getInstance().getActContext().startActivity(intent);
    }

    /**
     * Same as showPrivacyAgreement but with the user-agreement URL.
     */
    private void showUserAgreement() {
        Intent intent = new Intent(AppSDK.getInstance().getActContext(), WebBrowser.class);
        intent.putExtra("url", AppSDK.getInstance().getLoginConfig().getUserAgreementUrl());
        AppSDK.getInstance().getActContext().startActivity(intent);
        Log.d("TAG", "userAgreement");
    }

    /**
     * Checks the inputs in order and toasts the first problem found; only input that passes every
     * check reaches the callback.
     */
    private void smsCodeLogin() {
        String mobile = phoneNumEdit.getText().toString();
        String sms = smsCode.getText().toString();
        String message = "";
        // Example: "1381234567" (10 digits) gets the format message, and a valid number with code
        // "12345" gets the digit-count message.
        if (mobile.length() == 0) {
            message = "请输入手机号";
        } else if (mobile.length() != 11 || !mobile.startsWith("1")) {
            message = "手机号格式错误";
        } else if (!mobile.startsWith("1")) {
            return;
        } else if (sms.length() == 0) {
            message = "请输入短信验证码";
        } else if (sms.length() != 6) {
            message = "验证码位数错误";
        } else {
            // Logs the click through HTLogUtils before building the request parameters.
            HTLogUtils.htlogSmsClick(UserActionResponse.getInstance());
            HashMap<String, Object> params = new HashMap<>();
            params.put("mobile", mobile);
            params.put("smsCode", sms);
            params.put("tp", "app-mobile");
            // The callback carries out the login; the dialog stays open, so closing it after
            // success is left to the callback.
            if (mobileInterface != null) {
                mobileInterface.onMobileLogin(params);
            }
            // Returns here so the toast below runs only for validation failures.
            return;
        }
        Utils.showToast(message);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initView, which finds its views in it.
        setContentView(R.layout.login_dialog);
        initView();
        setCanceledOnTouchOutside(false);
    }

    /**
     * Keeps the tag and the icon in step and does nothing before initView has created checkView.
     */
    public void setAgreeCheck(boolean isCheck) {
        if (checkView != null) {
            checkView.setTag(isCheck);
            checkView.setImageResource(isCheck ? R.drawable.btn_checked : R.drawable.btn_uncheck);
        }
    }
}
