/*
 * Runs a form screen where the user enters a name, a phone number and an SMS code, with live
 * validation and a clear icon for each field. Tapping the code button checks the name and phone,
 * asks the view model to send a code and starts a one-minute countdown on that button. Tapping
 * next asks the view model to verify the code and, on success, opens face detection with the id
 * and name taken from the launching intent. Results of that screen are handed to the inherited
 * response method, and the countdown is stopped in onDestroy.
 */
package com.netease.gl.glidentify.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.netease.gl.glidentify.R;
import com.netease.gl.glidentify.activity.viewmodel.CertificationViewModel;
import com.netease.gl.glidentify.callback.ResultCallback;
import com.netease.gl.glidentify.dialog.DialogMaker;
import com.netease.gl.glidentify.http.result.GLResult;
import com.netease.gl.glidentify.statusbar.QMUIStatusBarHelper;
import com.netease.gl.glidentify.statusbar.StatusbarHelper;
import com.netease.gl.glidentify.toast.ToastUtil;
import com.netease.gl.glidentify.utils.GLIdentifyProfile;
import com.netease.gl.glidentify.utils.IDSDKLogUtils;
import com.netease.gl.glidentify.utils.KeyBoardUtils;
import com.netease.gl.glidentify.view.GlIdentifyStatusBarView;

public class ParentSmsVerifyActivity extends LogActivity {
    private EditText etName, etPhone, etCode;
    private LinearLayout llError;
    private TextView tvError, tvNext, tvCode;
    private ImageView ivNameClear, ivPhoneClear, ivSmsCodeClear;
    /**
     * Sends and verifies codes through callbacks; each callback below runs its UI work directly,
     * so it relies on results arriving on the main thread.
     */
    private CertificationViewModel certificationViewModel = new CertificationViewModel();
    private GlIdentifyStatusBarView mStatusBarView;

    /**
     * Both come from the launching intent's extras. The id goes with both view-model requests, and
     * the id and name are forwarded to face detection.
     */
    private String id;
    private String name;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        id = getIntent().getStringExtra("id");
        name = getIntent().getStringExtra("name");
        setContentView(R.layout.activity_gl_identify_parent_sms_verify);
        mStatusBarView = findViewById(R.id.status_bar_view);
        // The status bar view gets the translucent black tint only when the default status bar
        // type is in use; otherwise it keeps its layout color.
        if (QMUIStatusBarHelper.isStatusBarTypeDefault()){
            mStatusBarView.setStatusBarColor(getResources().getColor(R.color.gl_identify_translucence_black));
        }
        etName = findViewById(R.id.et_name);
        etPhone = findViewById(R.id.et_phone);
        etCode = findViewById(R.id.et_sms_code);
        llError = findViewById(R.id.ll_error);
        tvCode = findViewById(R.id.tv_code);
        tvNext = findViewById(R.id.tv_next);
        tvError = findViewById(R.id.tv_error);
        ivNameClear = findViewById(R.id.iv_name_clear);
        ivPhoneClear = findViewById(R.id.iv_phone_clear);
        ivSmsCodeClear = findViewById(R.id.iv_sms_code_clear);
        // A tap anywhere on the content area hides the soft keyboard.
        findViewById(R.id.ll_content).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                KeyBoardUtils.hideSoftInput(view);
            }
        });
        // On focus, the clear icon appears only if the field already has text; losing focus always
        // hides it. The text watchers below show or hide it on every edit, whatever the focus.
        etName.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if(b){
                    if (etName.getText() != null && !TextUtils.isEmpty(etName.getText().toString())){
                        ivNameClear.setVisibility(View.VISIBLE);
                    }
                }else{
                    ivNameClear.setVisibility(View.GONE);
                }
            }
        });
        etCode.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (b) {
                    if (etCode.getText() != null && !TextUtils.isEmpty(etCode.getText().toString())) {
                        ivSmsCodeClear.setVisibility(View.VISIBLE);
                    }
                } else {
                    ivSmsCodeClear.setVisibility(View.GONE);
                }
            }
        });
        // Focusing the phone field hides the error row so it does not linger while the user types.
        // Leaving the field validates the number, and the row shows again if it is invalid.
        etPhone.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if (b) {
                    llError.setVisibility(View.GONE);
                    if (etPhone.getText() != null && !TextUtils.isEmpty(etPhone.getText().toString())) {
                        ivPhoneClear.setVisibility(View.VISIBLE);
                    }
                } else {
                    ivPhoneClear.setVisibility(View.GONE);
                    if (!checkPhoneNumber()) {
                        llError.setVisibility(View.VISIBLE);
                    } else {
                        llError.setVisibility(View.GONE);
                    }

                }
            }
        });
        ivPhoneClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                etPhone.setText("");
            }
        });
        ivNameClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                etName.setText("");
            }
        });
        ivSmsCodeClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                etCode.setText("");
            }
        });
        etPhone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Every edit to any of the three fields re-runs updateNextState, so the next
                // button follows the current contents of all of them.
                updateNextState();
                if (etPhone.getText() != null && !TextUtils.isEmpty(etPhone.getText().toString())) {
                    ivPhoneClear.setVisibility(View.VISIBLE);
                } else {
                    ivPhoneClear.setVisibility(View.GONE);
                }
            }
        });
        etCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                updateNextState();
                if (etCode.getText() != null && !TextUtils.isEmpty(etCode.getText().toString())) {
                    ivSmsCodeClear.setVisibility(View.VISIBLE);
                } else {
                    ivSmsCodeClear.setVisibility(View.GONE);
                }
            }
        });
        etName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                updateNextState();
                if (etName.getText() != null && !TextUtils.isEmpty(etName.getText().toString())) {
                    ivNameClear.setVisibility(View.VISIBLE);
                } else {
                    ivNameClear.setVisibility(View.GONE);
                }
            }
        });
        tvCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A null Editable is treated as an invalid phone and returns at once. Otherwise
                // the name is checked before the phone result is reported, so an empty name takes
                // precedence in the toast.
                boolean valid = false;
                if (etPhone.getText() != null) {
                    String phone = etPhone.getText().toString();
                    if (phone != null && phone.length() >= 11 && isPhoneNumberValid(phone)) {
                        valid = true;
                    }
                } else {
                    ToastUtil.showToast(ParentSmsVerifyActivity.this, "请输入正确的手机号码");
                    return;
                }
                if (etName.getText() == null || TextUtils.isEmpty(etName.getText().toString())) {
                    ToastUtil.showToast(ParentSmsVerifyActivity.this, "请输入姓名");
                    return;
                }
                if (!valid) {
                    ToastUtil.showToast(ParentSmsVerifyActivity.this, "请输入正确的手机号码");
                    return;
                }
                getSmsCode();
            }
        });
        tvNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Next only checks that a code was typed; the button itself is enabled by
                // updateNextState, which also requires a valid phone and a name.
                if (etCode.getText() != null && !TextUtils.isEmpty(etCode.getText().toString())) {
                    verifySmsCode();
                } else {
                    ToastUtil.showToast(ParentSmsVerifyActivity.this, "请输入验证码");
                }

            }
        });
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }

    /**
     * Enables next only when all three hold: the phone matches isPhoneNumberValid, the code is
     * non-empty and the name is non-empty. Any failure disables it.
     */
    public void updateNextState() {
        if (etPhone.getText() != null && isPhoneNumberValid(etPhone.getText().toString())) {
            if (etCode.getText() != null && !TextUtils.isEmpty(etCode.getText().toString())) {
                if (etName.getText() != null && !TextUtils.isEmpty(etName.getText().toString())) {
                    tvNext.setEnabled(true);
                    return;
                } else {
                    tvNext.setEnabled(false);
                    return;
                }
            } else {
                tvNext.setEnabled(false);
                return;
            }
        } else {
            tvNext.setEnabled(false);
        }
    }

    public void verifySmsCode() {
        // The loading dialog stays up until the callback dismisses it, whatever the outcome.
        DialogMaker.showLoadingDialog(this);
        certificationViewModel.verifySMS(GLIdentifyProfile.getBusinessType(), etCode.getText().toString(), id, etPhone.getText().toString(),new ResultCallback<GLResult>() {
            @Override
            public void onResult(GLResult result) {
                DialogMaker.dismissProgressDialog();
                if (result != null && result.isSuccess()) {
                    Intent intent = new Intent(ParentSmsVerifyActivity.this, FaceDetectActivity.class);
                    intent.putExtra("id", id);
                    intent.putExtra("name", name);
                    // Request code 1 is not checked on return; onActivityResult forwards every
                    // result to response.
                    startActivityForResult(intent, 1);
                    IDSDKLogUtils.logIdentifyGuardianIdentified("1", "0", "0");
                } else {
                    if(result != null) {
                        // When the result carries no inner result, "400" fills both the code and
                        // message slots of the failure log.
                        IDSDKLogUtils.logIdentifyGuardianIdentified("0", result.getResult()== null?"400":result.getResult().getCode() + "", result.getResult()!= null?result.getResult().getMessage():"400");
                    }
                    if (result != null && result.getResult() != null && !TextUtils.isEmpty(result.getResult().getMessage())) {
                        // Code 804 shows the forbidden dialog instead of a toast. A failure with
                        // no inner result or an empty message falls through to the generic toast
                        // below.
                        if (result.getResult().getCode() == 804) {
                           showForbiddenDialog();
                           return;
                        } else {
                            ToastUtil.showToast(ParentSmsVerifyActivity.this, result.getResult().getMessage());
                        }
                    } else {
                        ToastUtil.showToast(ParentSmsVerifyActivity.this, "系统错误，请重新尝试");
                    }
                }
            }
        });
    }


    public void getSmsCode() {
        // The code button is disabled before the request and is only re-enabled by updateSmsCode
        // once the countdown ends, even if sending fails.
        tvCode.setEnabled(false);
        certificationViewModel.sendSMS(GLIdentifyProfile.getBusinessType(), etName.getText().toString(), id, etPhone.getText().toString(),new ResultCallback<GLResult>() {
            @Override
            public void onResult(GLResult result) {
                if (result != null && result.isSuccess()) {
                    ToastUtil.showToast(ParentSmsVerifyActivity.this, "验证码已发送");
                    IDSDKLogUtils.logIdentifyGuardianGetCode("1", "0", "0");
                } else {
                    if(result != null) {
                        IDSDKLogUtils.logIdentifyGuardianGetCode("0", result.getResult() == null?"400":result.getResult().getCode() + "", result.getResult() != null?result.getResult().getMessage():"400");
                    }
                    if (result != null && result.getResult() != null && !TextUtils.isEmpty(result.getResult().getMessage())) {
                        if (result.getResult().getCode() == 804) {
                            showForbiddenDialog();
                        } else {
                            ToastUtil.showToast(ParentSmsVerifyActivity.this, result.getResult().getMessage());
                        }
                    } else {
                        ToastUtil.showToast(ParentSmsVerifyActivity.this, R.string.server_busy);
                    }
                }
            }
        });
        // The countdown starts right away, whatever the request returns. With 60500 ms, the first
        // tick about 250 ms later shows 60, since 60250 / 1000 truncates to 60.
        timestamp.mark();
        timestamp.start(60500L);
    }

    /**
     * Called from each timer tick. While timing it shows the whole seconds left; after reset it
     * replaces that number with the resend text and enables the button.
     */
    public void updateSmsCode() {
        tvCode.setText("" + timestamp.getLeftInt());
        if (!timestamp.isTiming()) {
            tvCode.setText("重新发送");
            tvCode.setEnabled(true);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result code and data go to the inherited response method no matter which request
        // produced them.
        response(resultCode, data);
    }

    @Override
    public void setSystemBarColor() {
        // The color is picked by whether light status bar mode could be set: the primary dark
        // color if it could, transparent if not.
        if (QMUIStatusBarHelper.setStatusBarLightMode(this)) {
            StatusbarHelper.colorStatusBar(this, getResources().getColor(R.color.gl_identify_colorPrimaryDark));
        } else {
            StatusbarHelper.colorStatusBar(this, getResources().getColor(R.color.gl_identify_transparent));
        }
    }

    /**
     * Built with the activity and set to null in onDestroy.
     */
    private Timestamp timestamp = new Timestamp();

    // Countdown for the resend button, ticking every 250 ms on the main thread.
    private class Timestamp implements Runnable {
        private long duration;
        private long ts;
        private Handler handler;
        private boolean isTiming;

        /**
         * Must be called before start, since getLeft and the expiry check measure from ts.
         */
        void mark() {
            ts = System.currentTimeMillis();
            isTiming = true;
        }

        /**
         * A duration of zero makes run return at once without posting again, so the timer stays
         * idle.
         */
        void start(long duration) {
            this.duration = duration;
            tick();
        }

        /**
         * Removing callbacks before posting keeps at most one pending tick, so repeated start
         * calls do not stack up runners.
         */
        void tick() {
            if (handler == null)
                handler = new Handler(Looper.getMainLooper());
            handler.removeCallbacks(this);
            handler.postDelayed(this, 250);
        }

        void reset() {
            ts = 0;
            isTiming = false;
        }

        /**
         * Cancels any pending tick and drops the handler, so no later run touches the activity's
         * views after destruction.
         */
        void destory() {
            if (handler != null)
                handler.removeCallbacks(this);
            handler = null;
        }

        boolean isTiming() {
            return isTiming;
        }

        @Override
        public void run() {
            // When the elapsed time passes duration, reset clears isTiming and no further tick is
            // posted. updateSmsCode still runs once more, which is what restores the button.
            if (duration == 0)
                return;
            if (System.currentTimeMillis() - ts > duration)
                reset();
            else
                tick();
            updateSmsCode();
        }

        /**
         * Milliseconds left, worked out from ts. For example, with duration 60500 and 10000 ms
         * elapsed, this gives 50500 and getLeftInt gives 50.
         */
        long getLeft() {
            return duration + ts - System.currentTimeMillis();
        }

        int getLeftInt() {
            return (int) (getLeft() / 1000);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling pending ticks here stops run from calling updateSmsCode on a destroyed
        // activity.
        timestamp.destory();
        timestamp = null;
    }

    /**
     * Besides returning the result, sets the error text when the number is invalid; the caller
     * decides whether the error row is shown.
     */
    public boolean checkPhoneNumber() {
        boolean valid = false;
        if (etPhone.getText() != null) {
            String phone = etPhone.getText().toString();
            if (phone != null && phone.length() >= 11 && isPhoneNumberValid(phone)) {
                valid = true;
            }
        }
        if (!valid) {
            tvError.setText("请输入正确的手机号码");
        }
        return valid;
    }


    public static boolean isPhoneNumberValid(String phoneNumber) {
        // matches needs the whole string to fit: a 1, then a digit from 2 to 9, then nine digits,
        // so exactly 11 digits. For example, 13812345678 passes, while 10812345678 and 1381234567
        // fail.
        String phoneRegexp = "1[23456789][0-9]{9}";
        boolean isValid = false;
        // Null or empty input returns false without trying the regex.
        if (!TextUtils.isEmpty(phoneNumber)) {
            if (phoneNumber.matches(phoneRegexp)) {
                isValid = true;
            }
        }
        return isValid;
    }

    @Override
    public String getPageKey() {
        return "137";
    }
}
