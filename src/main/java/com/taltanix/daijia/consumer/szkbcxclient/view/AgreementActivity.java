/*
 * Shows the user agreement. Agreeing stores isAgreed and opens LoginActivity when the login flag
 * is not set; this screen closes either way.
 */
package com.taltanix.daijia.consumer.szkbcxclient.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.taltanix.daijia.consumer.szkbcxclient.R;

/**
 * 用户协议
 */
public class AgreementActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_agreement);
    }

    /*同意协议，未登录时去登录*/
    public void agree(View view) {
        getPreferencesEditor().putBoolean("isAgreed", true).apply();
        if (!getMyPreferences().getBoolean("login", false)) {
            startActivity(new Intent(this, LoginActivity.class));
        }
        finish();
    }
}
