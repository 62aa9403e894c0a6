/*
 * Home screen for placing an order. After injecting its views it builds the row of service types,
 * asks for a price estimate for the default type, and sends the user to the agreement or login
 * screen if either is still pending. currentServiceType is the state that ties these steps
 * together: tapping a type replaces it and fetches a new price. Placing an order sends it together
 * with the contact number, the chosen time and the flight or train number. Picking a contact goes
 * through a permission check and the contacts picker, and the notice bar is refreshed on every
 * resume.
 */
package com.taltanix.daijia.consumer.szkbcxclient.view;

import android.Manifest;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.baidu.mapapi.map.MapView;
import com.taltanix.daijia.consumer.szkbcxclient.R;
import com.taltanix.daijia.consumer.szkbcxclient.app.ApiService;
import com.taltanix.daijia.consumer.szkbcxclient.app.RetrofitUtils;
import com.taltanix.daijia.consumer.szkbcxclient.params.ApiResult;
import com.taltanix.daijia.consumer.szkbcxclient.widget.IndicatorView;

import java.util.Calendar;
import java.util.Locale;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * 首页：选择服务类型、时间、联系人，估价并下单
 */
public class MapActivity extends BaseActivity {
    /**
     * Request code checked in onRequestPermissionsResult before the picker opens.
     */
    static final int REQUEST_CONTACTS = 1;
    /**
     * Request code checked in onActivityResult to read the chosen phone number.
     */
    static final int PICK_CONTACT = 2;

    /**
     * Bound by ButterKnife.inject in onCreate; every injected field is null until that call.
     */
    @InjectView(R.id.adv_show) RelativeLayout adv_show;
    @InjectView(R.id.personal_center) RelativeLayout personal_center;
    @InjectView(R.id.driver_map_view) MapView driver_map_view;
    @InjectView(R.id.no_scroll_service_type) LinearLayout noScrollContainer;
    @InjectView(R.id.map_center_point) ImageView map_center_point;
    @InjectView(R.id.map_webView) WebView map_webView;
    @InjectView(R.id.root_view) FrameLayout rootView;
    @InjectView(R.id.advert_layout) RelativeLayout advert_layout;
    @InjectView(R.id.advert_vp) ViewPager advertVp;
    @InjectView(R.id.vp_indicator) IndicatorView indicatorView;
    @InjectView(R.id.message_con) LinearLayout messageCon;
    @InjectView(R.id.tv_msg) TextView tv_msg;
    @InjectView(R.id.bottom_layout) LinearLayout bottom_layout;
    @InjectView(R.id.rl_person_number) RelativeLayout rl_person_number;
    @InjectView(R.id.rl_time) RelativeLayout rl_time;
    @InjectView(R.id.rl_do) RelativeLayout rl_do;
    @InjectView(R.id.rl_phone) RelativeLayout rl_phone;
    @InjectView(R.id.rl_ban_ci) RelativeLayout rl_ban_ci;
    @InjectView(R.id.rl_out_set_place) RelativeLayout rl_out_set_place;
    @InjectView(R.id.rl_money_coupon) RelativeLayout rl_money_coupon;
    @InjectView(R.id.ensure) Button ensure;
    @InjectView(R.id.iv_banci) ImageView iv_banci;
    @InjectView(R.id.et_ban_ci) EditText et_ban_ci;
    @InjectView(R.id.tv_out_set_place) TextView tv_out_set_place;
    @InjectView(R.id.rl_to_place) RelativeLayout rl_to_place;
    @InjectView(R.id.tv_to_place) TextView tv_to_place;
    @InjectView(R.id.tv_do) TextView tv_do;
    @InjectView(R.id.rl_collect_out_set_place) RelativeLayout rl_collect_out_set_place;
    @InjectView(R.id.rl_collect_to_place) RelativeLayout rl_collect_to_place;
    @InjectView(R.id.time_tv) TextView time_tv;
    @InjectView(R.id.et_phone) EditText et_phone;
    @InjectView(R.id.bottom_refresh) ImageView bottom_refresh;
    @InjectView(R.id.rl_more) RelativeLayout rl_more;
    @InjectView(R.id.total_money) TextView total_money;
    @InjectView(R.id.tv_coupon) TextView tv_coupon;
    @InjectView(R.id.l_money) LinearLayout l_money;
    @InjectView(R.id.swipe_container) SwipeRefreshLayout swipeRefreshLayout;
    @InjectView(R.id.zhuanxian_list) RecyclerView zhuanxianRecyclerView;
    @InjectView(R.id.rl_freight) RelativeLayout rl_freight;
    @InjectView(R.id.tv_carrying_capacity) TextView tv_carrying_capacity;
    @InjectView(R.id.tv_len_width_height) TextView tv_len_width_height;
    @InjectView(R.id.tv_normal_routes) TextView tv_normal_routes;
    @InjectView(R.id.loading_cash_container) RelativeLayout loading_cash_container;
    @InjectView(R.id.loading_cash) ImageView loading_cash;
    @InjectView(R.id.get_price_again) TextView get_price_again;

    /*当前服务类型*/
    String currentServiceType;
    String str_zuCe;
    boolean isServiceOnclick;
    /*货运*/
    boolean isFreight;
    /*跑腿*/
    boolean isPaotui;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map);
        // Injection must follow setContentView, since the ids are looked up in the inflated
        // layout, and must come before any listener or view call below.
        ButterKnife.inject(this);
        personal_center.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MapActivity.this, MyAccount.class));
            }
        });
        /*点击消息栏查看通知*/
        messageCon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MapActivity.this, MessageNotifiActionActivity.class).putExtra("message", true));
            }
        });
        /*活动推荐：重新显示广告*/
        adv_show.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                advert_layout.setVisibility(View.VISIBLE);
            }
        });
        str_zuCe = getString(R.string.zuche);
        // Set before initServiceType, which highlights the matching item, and before getAgain,
        // which asks for the price of this type.
        currentServiceType = getString(R.string.daijia);
        initServiceType();
        // The flight or train number row starts hidden, and clickMore toggles it.
        rl_ban_ci.setVisibility(View.GONE);
        // The estimate is requested before the agreement and login checks, so it still runs when
        // one of those screens opens on top.
        getAgain();

        SharedPreferences sp = getMyPreferences();
        // The agreement is checked first. When it is missing only AgreementActivity opens, and
        // that screen opens LoginActivity itself if the login flag is unset, so this method never
        // starts both.
        if (!sp.getBoolean("isAgreed", false)) {
            startActivity(new Intent(this, AgreementActivity.class));
        } else if (!sp.getBoolean("login", false)) {
            startActivity(new Intent(this, LoginActivity.class));
        }
    }

    /*服务类型，默认选中代驾*/
    private void initServiceType() {
        LayoutInflater inflater = LayoutInflater.from(this);
        for (String serviceType : getResources().getStringArray(R.array.service_types)) {
            // Inflating with attachToRoot false returns the item itself rather than the container,
            // so the lookup below finds this item's text view; addView attaches it afterwards.
            View item = inflater.inflate(R.layout.item_service_type, noScrollContainer, false);
            TextView txt = (TextView) item.findViewById(R.id.service_type);
            txt.setText(serviceType);
            // Only the entry equal to currentServiceType, which is the daijia string at this
            // point, is highlighted; if the array lacks that string, no item starts highlighted.
            if (serviceType.equals(currentServiceType)) {
                txt.setBackgroundDrawable(getResources().getDrawable(R.drawable.corners_service_type));
                txt.setTextColor(getResources().getColor(R.color.white));
            }
            item.setOnClickListener(new ServiceTypeSelectListener(txt));
            noScrollContainer.addView(item);
        }
    }

    /*点击服务类型：高亮该项，切换为该类型并重新估价*/
    private class ServiceTypeSelectListener extends ServiceTypeClickListener {
        ServiceTypeSelectListener(TextView txt) {
            super(MapActivity.this, txt);
        }

        @Override
        public void onClick(View v) {
            // The base click handling runs first. Then the text of txtzuche becomes the current
            // type and the price is requested. This order matters because getAgain reads
            // currentServiceType.
            super.onClick(v);
            currentServiceType = txtzuche.getText().toString();
            getAgain();
        }
    }

    /*有新通知时消息栏显示通知内容，否则显示暂无新消息*/
    @Override
    protected void onResume() {
        super.onResume();
        SharedPreferences sp = getMyPreferences();
        // Read again on every resume, so changes to haveNewNotice or notiMessage made while
        // another screen was open show on return. A flagged notice with no saved text falls back
        // to new_notify.
        tv_msg.setText(sp.getBoolean("haveNewNotice", false)
                ? sp.getString("notiMessage", getString(R.string.new_notify)) : getString(R.string.no_new_msg));
    }

    @OnClick(R.id.rl_time)
    void setTime() {
        // The dialog starts at the current hour and minute in 24-hour mode.
        Calendar now = Calendar.getInstance();
        new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                // Zero-padding keeps the text a fixed width, so 9 and 5 become "09:05"; useCar
                // sends this text as the order time.
                time_tv.setText(String.format(Locale.CHINA, "%02d:%02d", hourOfDay, minute));
            }
        }, now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE), true).show();
    }

    @OnClick(R.id.imv_contacts)
    void getContacts() {
        // perAccept opens the picker. onRequestPermissionsResult also opens it when the system
        // dialog later returns a grant for REQUEST_CONTACTS.
        myCheckPermission(new String[]{Manifest.permission.READ_CONTACTS},
                getString(R.string.contacts_rationale), getString(R.string.contacts_refused),
                REQUEST_CONTACTS, rootView, new PermissionCallback() {
                    @Override
                    public void perAccept() {
                        pickContact();
                    }
                });
    }

    private void pickContact() {
        // Picking from the phone-number table returns the URI of one number row rather than a
        // whole contact, and onActivityResult reads that row directly.
        startActivityForResult(new Intent(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Phone.CONTENT_URI),
                PICK_CONTACT);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The length check covers an interrupted request, for which Android delivers an empty
        // array; only the first entry is read because one permission was requested.
        if (requestCode == REQUEST_CONTACTS && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            pickContact();
        }
    }

    /*选中联系人后填入手机号*/
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker comes back without RESULT_OK or data, and the field stays unchanged.
        if (requestCode == PICK_CONTACT && resultCode == RESULT_OK && data != null) {
            // Only the NUMBER column is projected, so column 0 below is the number. A null cursor
            // or an empty result leaves the field as it was, and any cursor returned is closed.
            Cursor cursor = getContentResolver().query(data.getData(),
                    new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER}, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    et_phone.setText(cursor.getString(0));
                }
                cursor.close();
            }
        }
    }

    /*获取预估价格*/
    @OnClick(R.id.get_price_again)
    void getAgain() {
        // The spinner takes the place of the retry link while the request is out, and each outcome
        // hides the spinner again.
        loading_cash_container.setVisibility(View.VISIBLE);
        get_price_again.setVisibility(View.GONE);
        RetrofitUtils.create(ApiService.class).getPrice(currentServiceType, new Callback<ApiResult>() {
            @Override
            public void success(ApiResult apiResult, Response response) {
                loading_cash_container.setVisibility(View.GONE);
                if (apiResult.code == 0) {
                    // data is read as one JSON value converted to text and shown unchanged as the
                    // estimate.
                    total_money.setText(apiResult.data.getAsString());
                } else {
                    // An error code offers retry and shows the server message; a network failure
                    // below offers retry without a message.
                    get_price_again.setVisibility(View.VISIBLE);
                    showMessage(MapActivity.this, apiResult.message);
                }
            }

            @Override
            public void failure(RetrofitError error) {
                loading_cash_container.setVisibility(View.GONE);
                get_price_again.setVisibility(View.VISIBLE);
            }
        });
    }

    /*下单*/
    @OnClick(R.id.ensure)
    void useCar() {
        // The contact number is required. The user's own phone comes from preferences and is sent
        // as an empty string if none was saved.
        String contact = et_phone.getText().toString().trim();
        if (contact.isEmpty()) {
            snackBarShow(getString(R.string.input_phone));
            return;
        }
        showLoading(this);
        // The type is captured now so the order screen opens with the type this order was placed
        // under, even if another type is tapped before the reply.
        final String serviceType = currentServiceType;
        RetrofitUtils.create(ApiService.class).createOrder(getMyPreferences().getString("phone", ""), contact,
                serviceType, time_tv.getText().toString(), et_ban_ci.getText().toString(), new Callback<ApiResult>() {
                    @Override
                    public void success(ApiResult apiResult, Response response) {
                        hideLoading(MapActivity.this);
                        if (apiResult.code == 0) {
                            showMessage(MapActivity.this, getString(R.string.order_success));
                            Intent intent = new Intent(MapActivity.this, MyOrderActivity.class);
                            intent.putExtra("serviceType", serviceType);
                            startActivity(intent);
                        } else {
                            showMessage(MapActivity.this, apiResult.message);
                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        hideLoading(MapActivity.this);
                        showMessage(MapActivity.this, getString(R.string.conn_error));
                    }
                });
    }

    /*更多：显示或隐藏航班/车次号*/
    @OnClick(R.id.rl_more)
    void clickMore() {
        // Any state other than VISIBLE, including INVISIBLE, becomes VISIBLE, and VISIBLE becomes
        // GONE.
        rl_ban_ci.setVisibility(rl_ban_ci.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
    }

    @OnClick(R.id.advert_close)
    void closeAdvertLayout() {
        // This only hides the layout; the adv_show click in onCreate makes it visible again.
        advert_layout.setVisibility(View.GONE);
    }
}
