/*
 * Sends a support message: the trimmed text from the input field is posted with the stored user id
 * and a numeric device id. On success it shows a toast and closes the screen. Empty input is
 * rejected with a toast before any request is made.
 */
package com.jalvenex.king.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.design.widget.TextInputEditText;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.jalvenex.king.R;
import com.jalvenex.king.entity.BaseEntity;
import com.jalvenex.king.entity.HotLine;
import com.jalvenex.king.network.BaseObserver;
import com.jalvenex.king.network.KingRequestFactory;
import com.jalvenex.king.network.KingRxScheduler;
import com.jalvenex.king.utils.SharedPreferencesUtil;
import com.jalvenex.king.utils.StringUtil;

import io.reactivex.Observable;

import retrofit2.Response;

/**
 * 支持与热线
 */
public class HotLineActivity extends BaseActivity implements View.OnClickListener {
    @BindView(R.id.content)
    TextInputEditText content;
    @BindView(R.id.confirm)
    Button confirm;
    
    @Override
    protected void init() {
        setContentView(R.layout.activity_hotline);
        ButterKnife.bind(this);
        confirm.setOnClickListener(this);
    }
    
    /**
     * Reading the device id needs the hardware-id lint suppression and telephony access.
     */
    @SuppressLint("HardwareIds")
    private void postHotLine() {
        String contentInput = content.getText().toString().trim();
        if (StringUtil.isEmpty(contentInput)) {
            Toast.makeText(this, R.string.error_miss_field, Toast.LENGTH_SHORT).show();
            return;
        }
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        // The device id is sent as an int. A non-numeric id, or one longer than int range (any
        // 15-digit id exceeds 2,147,483,647), makes Integer.valueOf throw, and 0 is sent instead.
        String deviceId = StringUtil.checkEmpty(telephonyManager.getDeviceId());
        int deviceIdNum = 0;
        try {
            deviceIdNum = Integer.valueOf(deviceId);
        } catch (Exception ignored) {
        }
        HotLine request = new HotLine();
        request.setContent(contentInput);
        // The stored user id is sent, with the shown default when none is stored.
        request.setUserId(SharedPreferencesUtil.getInt(this, "USER_ID", 3));
        request.setDeviceId(deviceIdNum);
        Observable<Response<BaseEntity<HotLine>>> observable = KingRequestFactory.getInstance().hotLine(request);
        observable.compose(KingRxScheduler.compose()).subscribe(new BaseObserver<HotLine>() {
            @Override
            protected void onHandleSuccess(int total, @NonNull HotLine hotLine) {
                Toast.makeText(mContext, R.string.submit_to_master_success, Toast.LENGTH_SHORT).show();
                finish();
            }
        });
    }
    
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.confirm:
                postHotLine();
                break;
            default:
                break;
        }
    }
}
