/*
 * Lets the user edit their profile. init fills the form from the user JSON cached under the USER
 * preference. The confirm button checks that all fields are filled, parses the numeric ones,
 * writes everything into that same user object and sends it to the server. On success the returned
 * user replaces the cached JSON and the screen closes. Spinner positions are stored as-is, except
 * the clan spinner, which is offset by one.
 */
package com.jalvenex.king.activity;

import android.support.annotation.NonNull;
import android.support.design.widget.TextInputEditText;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.Spinner;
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
import com.jalvenex.king.utils.SharedPreferencesUtil;

import io.reactivex.Observable;

import retrofit2.Response;

public class UserActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Parsed from the USER preference in init. When it is null, confirming does nothing beyond the
     * empty-field check.
     */
    User user;
    @BindView(R.id.id_no)
    TextInputEditText idNo;
    @BindView(R.id.clan)
    Spinner clan;
    @BindView(R.id.what_is_clan)
    TextView whatIsClan;
    @BindView(R.id.height)
    TextInputEditText height;
    @BindView(R.id.weight)
    TextInputEditText weight;
    @BindView(R.id.gender)
    Spinner gender;
    @BindView(R.id.favorite_stars)
    TextInputEditText favoriteStars;
    @BindView(R.id.school)
    TextInputEditText school;
    @BindView(R.id.qq)
    TextInputEditText qq;
    @BindView(R.id.weibo)
    TextInputEditText weibo;
    @BindView(R.id.confirm)
    Button confirm;
    @BindView(R.id.real_name)
    TextInputEditText realName;
    @BindView(R.id.play_years)
    Spinner playYears;

    @Override
    protected void init() {
        setContentView(R.layout.activity_user);
        ButterKnife.bind(this);
        confirm.setOnClickListener(this);

        String userStr = SharedPreferencesUtil.getString(mContext, "USER", "");
        if (!TextUtils.isEmpty(userStr)) {
            Gson gson = new Gson();
            user = gson.fromJson(userStr, User.class);
            if (user != null) {
                playYears.setSelection(user.getPlayYears());
                // Clan ids start at 1 while spinner positions start at 0, so clan id 3 selects
                // position 2.
                clan.setSelection(user.getClanId() - 1);
                idNo.setText(user.getIdNo());
                height.setText(String.valueOf(user.getHeight()));
                weight.setText(String.valueOf(user.getWeight()));
                gender.setSelection(user.getGender());

                favoriteStars.setText(user.getFavoriteStar());
                school.setText(user.getSchool());
                // qq is held as a number, so it is turned into text for the field.
                qq.setText(String.valueOf(user.getQq()));
                realName.setText(user.getRealName());
                weibo.setText(user.getWeiboAccount());
            }

        }
    }

    private void updateUser() {
        String idNumber = idNo.getText().toString();
        String heightStr = "";
        String weightStr = "";
        String favoriteStars = "";
        String school = "";
        String qq = "";
        String realName = "";
        String weibo = "";
        // Each field's text is captured inside the condition. Evaluation stops at the first empty
        // field, which leaves later strings empty, but in that case the method returns, so they
        // are never used.
        if (TextUtils.isEmpty(idNumber)
                || TextUtils.isEmpty((heightStr = height.getText().toString()))
                || TextUtils.isEmpty((weightStr = weight.getText().toString()))
                || TextUtils.isEmpty((favoriteStars = this.favoriteStars.getText().toString()))
                || TextUtils.isEmpty((school = this.school.getText().toString()))
                || TextUtils.isEmpty((qq = this.qq.getText().toString()))
                || TextUtils.isEmpty((realName = this.realName.getText().toString()))
                || TextUtils.isEmpty((weibo = this.weibo.getText().toString()))) {
            Toast.makeText(this, R.string.error_miss_field, Toast.LENGTH_SHORT).show();
            return;
        }
        if (user != null) {
            user.setPlayYears(playYears.getSelectedItemPosition());
            // Reverses the offset used in init, so position 2 saves clan id 3.
            user.setClanId(clan.getSelectedItemPosition() + 1);
            user.setIdNo(idNumber);
            // Height, weight and QQ must be whole numbers; other text is refused with a message.
            try {
                user.setHeight(Integer.valueOf(heightStr));
                user.setWeight(Integer.valueOf(weightStr));
                user.setGender(this.gender.getSelectedItemPosition());

                user.setFavoriteStar(favoriteStars);
                user.setSchool(school);
                user.setQq(Long.valueOf(qq));
            } catch (NumberFormatException e) {
                Toast.makeText(this, R.string.error_number_field, Toast.LENGTH_SHORT).show();
                return;
            }
            user.setRealName(realName);
            user.setWeiboAccount(weibo);

            Observable<Response<BaseEntity<User>>> observable = KingRequestFactory.getInstance().updateUser(user.getUserId(), user);
            observable.compose(KingRxScheduler.compose())
                    .subscribe(new BaseObserver<User>() {
                        @Override
                        protected void onHandleSuccess(int total, @NonNull User user) {
                            // The user returned by the server is what gets cached, not the locally
                            // edited object.
                            SharedPreferencesUtil.setString(UserActivity.this, "USER", new Gson().toJson(user));
                            Toast.makeText(mContext, R.string.update_user_success, Toast.LENGTH_SHORT).show();
                            finish();
                        }
                    });
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.confirm:
                updateUser();
                break;
            default:
                break;
        }
    }
}
