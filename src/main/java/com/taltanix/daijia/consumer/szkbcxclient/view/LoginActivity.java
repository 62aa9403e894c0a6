/*
 * Logs the user in by phone number alone. The trimmed number is checked, then sent to the login
 * endpoint while a loading indicator shows. On a success code the login flag and the phone are
 * saved and the screen finishes. An error code shows the server message and a network failure
 * shows a connection error, and both leave the user here to try again.
 */
package com.taltanix.daijia.consumer.szkbcxclient.view;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.taltanix.daijia.consumer.szkbcxclient.R;
import com.taltanix.daijia.consumer.szkbcxclient.app.ApiService;
import com.taltanix.daijia.consumer.szkbcxclient.app.RetrofitUtils;
import com.taltanix.daijia.consumer.szkbcxclient.params.ApiResult;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * 登录
 */
public class LoginActivity extends BaseActivity {
    EditText et_login_phone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        et_login_phone = (EditText) findViewById(R.id.et_login_phone);
    }

    public void login(View view) {
        // Because of the trim, input made only of spaces counts as empty and is rejected before
        // any request.
        final String phone = et_login_phone.getText().toString().trim();
        if (phone.isEmpty()) {
            snackBarShow(getString(R.string.input_phone));
            return;
        }
        showLoading(this);
        RetrofitUtils.create(ApiService.class).login(phone, new Callback<ApiResult>() {
            @Override
            public void success(ApiResult apiResult, Response response) {
                // Both callbacks hide the indicator first, so it does not stay up after a reply or
                // a failure.
                hideLoading(LoginActivity.this);
                if (apiResult.code == 0) {
                    SharedPreferences.Editor editor = getPreferencesEditor();
                    editor.putBoolean("login", true);
                    editor.putString("phone", phone);
                    editor.apply();
                    finish();
                } else {
                    showMessage(LoginActivity.this, apiResult.message);
                }
            }

            @Override
            public void failure(RetrofitError error) {
                hideLoading(LoginActivity.this);
                showMessage(LoginActivity.this, getString(R.string.conn_error));
            }
        });
    }
}
