/*
 * Logs a user in with a phone number and an SMS code. Tapping send_sms runs getSms, which
 * validates the number, asks the server for a code and, on success, starts a 60-second countdown
 * that keeps the button unclickable. Tapping register runs register, which validates the code and
 * the number and calls login. On success it stores the user in shared preferences, then opens
 * MainActivity and closes this screen.
 */
package com.jalvenex.king.activity;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.design.widget.TextInputEditText;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.Gson;
import com.jalvenex.king.R;
import com.jalvenex.king.entity.BaseEntity;
import com.jalvenex.king.entity.User;
import com.jalvenex.king.network.BaseObserver;
import com.jalvenex.king.network.KingRequestFactory;
import com.jalvenex.king.network.KingRxScheduler;
import com.jalvenex.king.utils.KingUtils;
import com.jalvenex.king.utils.SharedPreferencesUtil;
import com.jalvenex.king.utils.StringUtil;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;

import retrofit2.Response;

public class LoginActivity extends BaseActivity implements View.OnClickListener {

    @BindView(R.id.phone)
    TextInputEditText phone;

    @BindView(R.id.sms_code)
    TextInputEditText smsCode;

    @BindView(R.id.register)
    Button register;

    @BindView(R.id.send_sms)
    TextView sendSms;

    /**
     * Null until the first countdown starts.
     */
    private Disposable countDown;

    @Override
    protected void init() {

        setContentView(R.layout.activity_login);

        ButterKnife.bind(this);

        sendSms.setOnClickListener(this);
        register.setOnClickListener(this);
    }

    private void getSms() {
        String phoneNumber = phone.getText().toString().trim();
        // An empty or invalid number stops here with a toast, and no request is sent.
        if (StringUtil.isEmpty(phoneNumber) || !KingUtils.isValidPhone(phoneNumber)) {
            Toast.makeText(this, R.string.error_phone_format, Toast.LENGTH_SHORT).show();
            return;
        }
        Observable<Response<BaseEntity<Void>>> observable = KingRequestFactory.getInstance().getSms(phoneNumber);
        observable.compose(KingRxScheduler.compose()).subscribe(new BaseObserver<Void>() {
            @Override
            protected void onHandleSuccess(int total, @NonNull Void aVoid) {
                // The countdown starts only after the server reports success, so a failed send
                // leaves the button usable.
                if (mContext != null) {
                    startCountDown();
                    Toast.makeText(mContext, R.string.send_sms_success, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private void startCountDown() {
        // Making the view unclickable before the first tick stops a second tap from sending
        // another request and starting a second countdown.
        sendSms.setClickable(false);
        Observable.interval(0, 1, TimeUnit.SECONDS)
                .take(60)
                .map(new Function<Long, Long>() {
                    @Override
                    public Long apply(Long aLong) throws Exception {
                        return 60 - aLong;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Long>() {
                    // The Disposable is kept so that onDestroy can stop the countdown.
                    @Override
                    public void onSubscribe(Disposable d) {
                        countDown = d;
                    }

                    @Override
                    public void onNext(Long value) {
                        sendSms.setText(String.format(getString(R.string.sms_counter), value));
                    }

                    @Override
                    public void onError(Throwable e) {
                        // An error restores the same clickable "send" state as normal completion,
                        // so the button is never left disabled.
                        sendSms.setClickable(true);
                        sendSms.setText(getString(R.string.send_sms));
                    }

                    @Override
                    public void onComplete() {
                        sendSms.setClickable(true);
                        sendSms.setText(getString(R.string.send_sms));
                    }
                });
    }

    private void register() {
        String sms = smsCode.getText().toString().trim();

        // The code is checked before the phone number, so when both are invalid only the
        // SMS-format toast appears.
        if (StringUtil.isEmpty(sms) || !KingUtils.isValidSmsCode(sms)) {
            Toast.makeText(this, R.string.error_sms_format, Toast.LENGTH_SHORT).show();
            return;
        }

        String phoneNumber = phone.getText().toString().trim();
        if (StringUtil.isEmpty(phoneNumber) || !KingUtils.isValidPhone(phoneNumber)) {
            Toast.makeText(this, R.string.error_phone_format, Toast.LENGTH_SHORT).show();
            return;
        }
        Observable<Response<BaseEntity<User>>> observable = KingRequestFactory.getInstance().login(phoneNumber, sms);
        observable.compose(KingRxScheduler.compose()).subscribe(new BaseObserver<User>() {
            @Override
            protected void onHandleSuccess(int total, @NonNull User user) {
                if (mContext != null && mContext instanceof Activity) {
                    LoginActivity.this.user = user;
                    // Saves the whole user as JSON plus its id, its token and a login flag, all
                    // before MainActivity starts.
                    SharedPreferencesUtil.setString(mContext, "USER", new Gson().toJson(LoginActivity.this.user));
                    SharedPreferencesUtil.setInt(mContext, "USER_ID", LoginActivity.this.user.getUserId());
                    SharedPreferencesUtil.setString(mContext, "token", LoginActivity.this.user.getToken());
                    SharedPreferencesUtil.setBoolean(mContext, "LOGIN_STATUS", true);

                    Intent intent = new Intent(mContext, MainActivity.class);
                    startActivity(intent);
                    // Finishing removes the login screen, so Back from MainActivity does not
                    // return to it.
                    LoginActivity.this.finish();
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // countDown is still null when no countdown was ever started, hence the check.
        if (countDown != null) {
            countDown.dispose();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.send_sms:
                getSms();
                break;

            case R.id.register:
                register();
                break;

            default:
                break;
        }
    }
}
