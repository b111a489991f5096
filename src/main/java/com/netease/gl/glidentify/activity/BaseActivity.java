/*
 * Base Activity that colors the status bar when it is created and closes itself with a result
 * code. Subclasses change the color by overriding getStatusBarColor. Response dialogs call
 * response, which sets the result and finishes the activity.
 */
package com.netease.gl.glidentify.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.netease.gl.glidentify.R;
import com.netease.gl.glidentify.dialog.CommonDialog;
import com.netease.gl.glidentify.statusbar.StatusbarHelper;

public class BaseActivity extends Activity{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setSystemBarColor();
    }

    /**
     * 设置状态栏颜色
     */
    public void setSystemBarColor() {
        setSystemBarColor(this);
    }

    public void setSystemBarColor(BaseActivity mActivity) {
        StatusbarHelper.setStatusBarColor(
                mActivity,
                mActivity.getResources().getColor(getStatusBarColor()),
                mActivity.getResources().getColor(R.color.gl_identify_colorPrimaryDark));
    }

    /**
     * Returns a color resource id, not a color value; setSystemBarColor resolves it through
     * getResources().getColor.
     */
    public int getStatusBarColor(){
        return R.color.gl_identify_transparent;
    }

    protected  void showForbiddenDialog() {
        // The fixed code 10 becomes the activity result code once the dialog is confirmed.
        showResponseDialog(10, getString(R.string.request_failed));
    }

    protected void showResponseDialog(final int code, final String msg){
        final CommonDialog alerter = new CommonDialog(this);
        alerter.buildAsAlerter(msg, getString(R.string.confirm), false, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alerter.dismiss();
                response(code);
            }
        });
        // Not cancelable, so the button is the only way out and response always runs.
        alerter.setCancelable(false);
        alerter.show();
    }

    protected void response(int code) {
        response(code, new Intent());
    }

    protected void response(int code, Intent intent) {
        // A null intent is replaced so setResult always receives a non-null data Intent.
        if (intent == null) {
            intent = new Intent();
        }
        setResult(code, intent);
        finish();
    }
}
