/*
 * Shows the signed-in user's portrait and nickname, lets them change both, opens other screens,
 * and signs the user in or out. Login state is read in two ways. The cached user loaded in
 * onActivityCreated decides whether the bottom button says login or logout. Most taps first check
 * a LOGIN_STATUS flag in shared preferences and show a login prompt when it is false. A portrait
 * change runs as a chain: a dialog offers camera or gallery, both return under GET_PICTURE, the
 * image goes to a square UCrop editor, and the cropped file is uploaded as multipart data.
 * Successful nickname and portrait updates store the server's user as JSON under the USER
 * preference key and refresh the views. Each request is held in one CompositeDisposable that is
 * cleared when the view goes away.
 */
package com.jalvenex.king.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.jalvenex.king.R;
import com.jalvenex.king.activity.HotLineActivity;
import com.jalvenex.king.activity.JoinedLeagueActivity;
import com.jalvenex.king.activity.LoginActivity;
import com.jalvenex.king.activity.UserActivity;
import com.jalvenex.king.entity.BaseEntity;
import com.jalvenex.king.entity.User;
import com.jalvenex.king.network.BaseObserver;
import com.jalvenex.king.network.KingRequestFactory;
import com.jalvenex.king.network.KingRxScheduler;
import com.jalvenex.king.utils.KingUtils;
import com.jalvenex.king.utils.SharedPreferencesUtil;
import com.jalvenex.king.utils.VersionUtils;
import com.jalvenex.king.views.RoundedImageView;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.yalantis.ucrop.UCrop;

import io.reactivex.Observable;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;

import java.io.File;
import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Response;

/**
 * Acts as the click listener for the six views wired in onCreateView and dispatches on the view
 * id.
 */
public class ProfileFragment extends Fragment implements View.OnClickListener {


    @BindView(R.id.nick_name)
    TextView nickName;
    @BindView(R.id.profile_detail)
    TextView profileDetail;
    @BindView(R.id.my_joined_game)
    TextView myJoinedGame;
    /**
     * Null when nobody is signed in. The logout case and both upload paths branch on it, and a
     * successful portrait upload replaces it with the server's copy.
     */
    @Nullable
    private User user;
    /**
     * The camera writes its full-size photo to this fixed file under external storage, and
     * onActivityResult falls back to it when the camera returns no intent.
     */
    private static final String SELF_TOKEN_PHOTO = "/lurenqiuwang/self_token.jpg";
    /**
     * Prefix for cropped output. startCropActivity appends the user id and the elapsed time, so
     * each crop gets its own file.
     */
    private static final String SELF_PHOTO = "/lurenqiuwang/self_photo";
    @BindView(R.id.submit_to_master)
    TextView submitToMaster;
    @BindView(R.id.self)
    RoundedImageView self;
    @BindView(R.id.logout)
    Button logout;
    /**
     * Returned by ButterKnife.bind in onCreateView and released in onDestroyView.
     */
    Unbinder unbinder;
    /**
     * Holds the nickname and portrait requests so onDestroyView can drop them together.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();
    /**
     * Set by goCamera to the camera's output file. onActivityResult uses it when a successful
     * result carries no data URI.
     */
    private Uri tokenUri;

    /**
     * Camera and gallery share one request code, so onActivityResult treats both results the same
     * way.
     */
    private final static int GET_PICTURE = 101;

    public static ProfileFragment newInstance() {
        return new ProfileFragment();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The views are filled from the cached user each time the activity is created. Without a
        // cached user, the defaults below are shown and the button offers login instead.
        user = KingUtils.getCachedUser();
        if (user != null) {
            // The default head image stands in while loading, on failure and for an empty portrait
            // address.
            DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .showImageOnFail(R.drawable.profile_default_head)
                    .showImageOnLoading(R.drawable.profile_default_head)
                    .showImageForEmptyUri(R.drawable.profile_default_head)
                    .build();

            ImageLoader.getInstance().displayImage(user.getPortrait(), self, options);//将头像地址和控件连接
            nickName.setText(user.getNickName());
            logout.setText(R.string.logout);
        } else {
            self.setImageResource(R.drawable.profile_default_head);
            nickName.setText(R.string.nick_name_hint);
            logout.setText(R.string.login);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_profile, null);
        // Binding must come before the listeners below, because the fields stay null until
        // ButterKnife fills them.
        unbinder = ButterKnife.bind(this, view);
        logout.setOnClickListener(this);
        profileDetail.setOnClickListener(this);
        self.setOnClickListener(this);
        nickName.setOnClickListener(this);
        myJoinedGame.setOnClickListener(this);
        submitToMaster.setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        // The dialogs and intents below need a host activity, so taps that arrive while the
        // fragment is detached are ignored.
        if (getActivity() == null) {
            return;
        }
        switch (v.getId()) {
            case R.id.self:
                // Decides from the stored login flag, not from the user field, whether to prompt
                // for login.
                boolean isLogin = SharedPreferencesUtil.getBoolean(getActivity(), "LOGIN_STATUS", false);
                if (!isLogin) {
                    goLogin();
                    return;
                }
                // The positive button picks from the album and the negative button opens the
                // camera. Each path asks for its permission first when needed.
                new MaterialDialog.Builder(getActivity())
                        .title(R.string.change_photo)
                        .negativeText(R.string.camera)
                        .positiveText(R.string.pick_from_album)
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {

                                final RxPermissions rxPermissions = new RxPermissions(getActivity());

                                // When VersionUtils.hasJellyBean() is true and read access is not
                                // granted, the permission is requested and the gallery opens only
                                // on a grant, so a denial leaves the portrait unchanged. Otherwise
                                // the gallery opens at once.
                                if (VersionUtils.hasJellyBean()
                                        && !rxPermissions.isGranted(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                                    rxPermissions.request(Manifest.permission.READ_EXTERNAL_STORAGE)
                                            .subscribe(new Consumer<Boolean>() {
                                                @Override
                                                public void accept(Boolean granted) throws Exception {
                                                    if (granted) {
                                                        goGallery();
                                                    }
                                                }
                                            });
                                } else {
                                    goGallery();
                                }
                            }
                        })
                        .onNegative(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {

                                final RxPermissions rxPermissions = new RxPermissions(getActivity());

                                // Same flow as the album branch, for the camera permission and
                                // goCamera.
                                if (VersionUtils.hasJellyBean()
                                        && !rxPermissions.isGranted(Manifest.permission.CAMERA)) {
                                    rxPermissions.request(Manifest.permission.CAMERA)
                                            .subscribe(new Consumer<Boolean>() {
                                                @Override
                                                public void accept(Boolean granted) throws Exception {
                                                    if (granted) {
                                                        goCamera();
                                                    }
                                                }
                                            });
                                } else {
                                    goCamera();
                                }
                            }
                        })
                        .show();
                break;
            case R.id.nick_name:
                isLogin = SharedPreferencesUtil.getBoolean(getActivity(), "LOGIN_STATUS", false);
                if (!isLogin) {
                    goLogin();
                    return;
                }
                // The input callback and the positive button both copy the typed text into the
                // user, but only the positive button sends it to the server.
                new MaterialDialog.Builder(getActivity())
                        .input(R.string.nick_name_hint, 0, false, new MaterialDialog.InputCallback() {
                            @Override
                            public void onInput(@NonNull MaterialDialog dialog, CharSequence input) {
                                if (user != null) {
                                    user.setNickName(input.toString());
                                }
                            }
                        }).negativeText(R.string.cancel)
                        .positiveText(R.string.confirm)
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                // The nickname is set on the in-memory user before the request is
                                // sent. The stored USER JSON and the label change only when the
                                // request succeeds.
                                if (user != null && dialog.getInputEditText() != null) {
                                    user.setNickName(dialog.getInputEditText().getText().toString());
                                    // Sends the whole user object, addressed by its id.
                                    Observable<Response<BaseEntity<User>>> observable = KingRequestFactory.getInstance().updateUser(user.getUserId(),user);
                                    disposables.add(observable.compose(KingRxScheduler.compose())
                                            .subscribeWith(new BaseObserver<User>() {
                                                @Override
                                                protected void onHandleSuccess(int total, @NonNull User result) {
                                                    //保存用户信息
                                                    SharedPreferencesUtil.setString(ProfileFragment.this.getActivity(), "USER", new Gson().toJson(result));

                                                    // The label shows the nickname the server returned,
                                                    // not the typed text.
                                                    nickName.setText(result.getNickName());

                                                    Toast.makeText(ProfileFragment.this.getActivity(), R.string.update_user_success, Toast.LENGTH_SHORT).show();
                                                }
                                            }));
                                }
                            }
                        })
                        .show();
                break;
            case R.id.profile_detail:
                isLogin = SharedPreferencesUtil.getBoolean(getActivity(), "LOGIN_STATUS", false);
                if (!isLogin) {
                    goLogin();
                    return;
                }
                Intent intent = new Intent(getActivity(), UserActivity.class);
                startActivity(intent);
                break;
            case R.id.my_joined_game:
                isLogin = SharedPreferencesUtil.getBoolean(getActivity(), "LOGIN_STATUS", false);
                if (!isLogin) {
                    goLogin();
                    return;
                }
                Intent joinedLeagueIntent = new Intent(getActivity(), JoinedLeagueActivity.class);
                startActivity(joinedLeagueIntent);
                break;
            // This entry has no login check, so anyone can open it.
            case R.id.submit_to_master:
                Intent hotLineIntent = new Intent(getActivity(), HotLineActivity.class);
                startActivity(hotLineIntent);
                break;
            case R.id.logout:
                //1.清空缓存 2.如果有登录则先退出 3.初始化控件

                if (user != null) {
                    SharedPreferencesUtil.clear(getActivity());
                    // With the field null, the next tap on this button takes the login branch
                    // below.
                    user = null;
                    logout.setText(R.string.login);
                    self.setImageResource(R.drawable.profile_default_head);
                    nickName.setText("");
                    Toast.makeText(getActivity(), R.string.unregister_success, Toast.LENGTH_SHORT).show();
                } else {
                    Intent loginIntent = new Intent(getActivity(), LoginActivity.class);
                    startActivity(loginIntent);
                }
                break;
        }
    }

    /**
     * Asks for confirmation before opening LoginActivity. Cancelling makes the original tap do
     * nothing.
     */
    private void goLogin() {
        new MaterialDialog.Builder(getActivity())
                .title(R.string.login_dialog_title)
                .negativeText(R.string.cancel)
                .positiveText(R.string.confirm)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        Intent intent = new Intent(getActivity(), LoginActivity.class);
                        startActivity(intent);
                    }
                })
                .show();
    }

    /**
     * Creates the target file ahead of time and passes its file URI as EXTRA_OUTPUT, so the camera
     * stores the full image there and its result intent may carry no data. If creating the file
     * fails, the error is only printed and the camera still starts.
     */
    private void goCamera() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        File file = new File(Environment.getExternalStorageDirectory().getPath() + SELF_TOKEN_PHOTO);
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Remembered for onActivityResult, which crops this file when the returned URI is null.
        tokenUri = Uri.fromFile(file);
        // 指定存储路径，这样就可以保存原图了
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
        startActivityForResult(intent, GET_PICTURE);

    }

    /**
     * Offers every app that can open an image through a chooser. The picked content URI comes back
     * as the result's data.
     */
    private void goGallery() {
        Intent getImage = new Intent();
        getImage.setType("image/*");
        getImage.setAction(Intent.ACTION_GET_CONTENT);
        getImage.addCategory(Intent.CATEGORY_OPENABLE);
        startActivityForResult(Intent.createChooser(getImage, getString(R.string.pick_from_album)), GET_PICTURE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK results are processed in this block; cancelled picks fall through.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == GET_PICTURE) {//如果选择本地图库或摄像头成功，都按图库处理
                Uri selectUri;
                // A null intent is treated as a camera result. The fixed photo file is used if it
                // exists; otherwise the method returns at once.
                if (data == null) {
                    File file = new File(Environment.getExternalStorageDirectory().getPath() + SELF_TOKEN_PHOTO);
                    if (file.exists()) {
                        selectUri = Uri.fromFile(file);
                    } else {
                        return;
                    }
                } else {
                    selectUri = data.getData();
                }

                // When the intent has no data URI, the camera file saved in tokenUri is cropped
                // instead. With neither available, a pick error is shown.
                if (selectUri != null) {
                    startCropActivity(selectUri);
                } else if (tokenUri != null) {
                    startCropActivity(tokenUri);
                } else {
                    Toast.makeText(getActivity(), R.string.error_pick_album, Toast.LENGTH_SHORT).show();
                }

            } else if (requestCode == UCrop.REQUEST_CROP) {//裁剪成功图片
                handleCropResult(data);
            }
        }
        // Checked apart from RESULT_OK because UCrop reports a failed crop with its own result
        // code.
        if (resultCode == UCrop.RESULT_ERROR) {//裁剪图片失败
            handleCropError(data);
        }

        super.onActivityResult(requestCode, resultCode, data);
    }


    /**
     * Does nothing without a signed-in user, because the output file name needs the user id.
     */
    private void startCropActivity(@NonNull Uri uri) {
        if (user != null) {
            // For example, user 7 at 12345 ms of elapsed time gives a path ending in
            // self_photo_7_12345.jpg under external storage.
            File file = new File(Environment.getExternalStorageDirectory().getPath() + SELF_PHOTO + "_" + user.getUserId() + "_" + SystemClock.elapsedRealtime() + ".jpg");
            if (!file.exists()) {
                try {
                    file.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            UCrop uCrop = UCrop.of(uri, Uri.fromFile(file));
            // Forces a square crop. The options below save a JPEG at quality 10 of 100, which
            // keeps the upload small.
            uCrop.withAspectRatio(1, 1);

            UCrop.Options options = new UCrop.Options();
            options.setCompressionFormat(Bitmap.CompressFormat.JPEG);
            options.setCompressionQuality(10);
            options.setToolbarColor(getResources().getColor(R.color.colorPrimaryDark));
            options.setStatusBarColor(getResources().getColor(R.color.colorPrimary));
            options.setToolbarTitle(getString(R.string.edit_photo));
            uCrop.withOptions(options);

            // Starting through the fragment sends the result back to this fragment's
            // onActivityResult under UCrop.REQUEST_CROP.
            uCrop.start(getActivity(), this);
        }
    }

    /**
     * Uploads the cropped file as the multipart part named image. If the activity is gone or
     * nobody is signed in, it returns without uploading.
     */
    private void handleCropResult(@NonNull Intent result) {
        if (getActivity() == null || user == null) {
            return;
        }
        final Uri resultUri = UCrop.getOutput(result);
        if (resultUri != null) {
            final File image = new File(resultUri.getPath());
            RequestBody requestFile = RequestBody.create(MediaType.parse("multipart/form-data"), image);
            MultipartBody.Part body = MultipartBody.Part.createFormData("image", image.getName(), requestFile);
            Observable<Response<BaseEntity<User>>> observable = KingRequestFactory.getInstance().uploadUserImage(user.getUserId(), body);
            disposables.add(observable.compose(KingRxScheduler.compose())
                    .subscribeWith(new BaseObserver<User>() {
                        @Override
                        protected void onHandleSuccess(int total, @NonNull User result) {
                            // Replacing the field means later nickname updates start from the
                            // server's latest copy of the user.
                            ProfileFragment.this.user = result;
                            // Shows the local cropped file rather than downloading the new
                            // portrait from the server.
                            ImageLoader.getInstance().displayImage(Uri.fromFile(image).toString(), self);
                            SharedPreferencesUtil.setString(ProfileFragment.this.getActivity(), "USER", new Gson().toJson(result));
                            Toast.makeText(ProfileFragment.this.getActivity(), R.string.upload_photo_success, Toast.LENGTH_SHORT).show();
                        }
                    }));

        } else {
            Toast.makeText(getActivity(), R.string.unexpected_issue, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Shows UCrop's own error message for a longer time, or a generic message when none is
     * attached.
     */
    private void handleCropError(@NonNull Intent result) {
        final Throwable cropError = UCrop.getError(result);
        if (cropError != null) {
            Toast.makeText(getActivity(), cropError.getMessage(), Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(getActivity(), R.string.unexpected_issue, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Bindings are released because the fragment can outlive its view. Requests still in
        // flight are dropped first, so no callback touches unbound fields.
        disposables.clear();
        unbinder.unbind();
    }
}
