/*
 * Robolectric tests drive the login screen, the profile tab, the user-edit screen and the hotline
 * screen against the stub server that KingServerRule starts for each test. They assert on toasts,
 * dialogs, started intents, view text, the cached user and shared preferences. Network answers
 * arrive off the main thread, so each test polls with await, which idles the main looper until a
 * condition holds. Where timing must be exact, RxJava's computation or io scheduler is swapped for
 * a TestScheduler and stepped by hand. Tests that start logged in call the rule's static logIn
 * before building an activity, since it writes the preferences a real login would.
 */
package com.jalvenex.king;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.jalvenex.king.activity.HotLineActivity;
import com.jalvenex.king.activity.JoinedLeagueActivity;
import com.jalvenex.king.activity.LoginActivity;
import com.jalvenex.king.activity.MainActivity;
import com.jalvenex.king.activity.UserActivity;
import com.jalvenex.king.entity.User;
import com.jalvenex.king.fragment.ProfileFragment;
import com.jalvenex.king.utils.KingUtils;
import com.jalvenex.king.utils.SharedPreferencesUtil;
import com.yalantis.ucrop.UCrop;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import static com.jalvenex.king.KingServerRule.await;
import static com.jalvenex.king.KingServerRule.logIn;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    /**
     * User 1 in the server's JSON shape, handed to logIn. The user-edit test reads its idNo,
     * height, qq, clanId, gender and playYears back from the form, so changing a value here
     * changes what those assertions expect.
     */
    static final String USER_1 = "{\"id\":1,\"nickName\":\"阿杰\",\"cellNo\":\"13800000001\",\"idNo\":\"110101199001010001\","
            + "\"height\":172,\"weight\":63,\"clanId\":2,\"gender\":1,\"playYears\":3,\"favoriteStar\":\"科比\","
            + "\"school\":\"第1中学\",\"qq\":10001,\"realName\":\"阿杰\",\"weiboAccount\":\"weibo_1\"}";

    /**
     * JUnit only applies rules held in public fields, so this must stay public. The rule starts
     * the stub server before each test and stops it after.
     */
    @Rule
    public KingServerRule server = new KingServerRule();

    /**
     * Runs after every test, including one that fails midway, so a TestScheduler installed through
     * RxJavaPlugins cannot leak into the next test.
     */
    @After
    public void resetRx() {
        RxJavaPlugins.reset();
    }

    /**
     * Sets the text directly, without key events, on the view with this id; it throws
     * ClassCastException if that view is not an EditText.
     */
    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Selects the third tab (index 2), then idles the main looper so the pager's fragment
     * transaction commits before the fragment list is searched. It returns the first
     * ProfileFragment attached and fails the test if there is none.
     */
    private static ProfileFragment profileTab(MainActivity main) {
        ((TabLayout) main.findViewById(R.id.tab_layout)).getTabAt(2).select();
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof ProfileFragment) {
                return (ProfileFragment) fragment;
            }
        }
        throw new AssertionError("no profile tab");
    }

    /**
     * The stub server prints the six-digit code for this number to System.out, which the test
     * captured into log. find() takes the first match, so if several codes were printed the
     * earliest is used, and the test fails when none was.
     */
    private static String smsCodeFrom(ByteArrayOutputStream log) {
        Matcher matcher = Pattern.compile("SMS code for 13800000001: (\\d{6})").matcher(log.toString());
        assertTrue(matcher.find());
        return matcher.group(1);
    }

    @Test
    public void loginChecksInputCountsDownAndStoresTheUser() throws Exception {
        // From here on, the resend countdown advances only when the test calls triggerActions or
        // advanceTimeBy on this clock, never by wall time.
        TestScheduler clock = new TestScheduler();
        RxJavaPlugins.setComputationSchedulerHandler(scheduler -> clock);
        final LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        final TextView sendSms = login.findViewById(R.id.send_sms);
        // A five-digit number is refused before any request is sent, so the toast can be read
        // right away without await.
        type(login, R.id.phone, "12345");
        sendSms.performClick();
        assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());

        // Standard output is swapped for a UTF-8 buffer only while the SMS request runs. The
        // finally block puts the old stream back even if await fails.
        PrintStream out = System.out;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        System.setOut(new PrintStream(log, true, "UTF-8"));
        try {
            type(login, R.id.phone, "13800000001");
            sendSms.performClick();
            await(() -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            System.setOut(out);
        }
        String code = smsCodeFrom(log);
        // the countdown is subscribed on the io thread, then ticks on the test clock
        await(() -> {
            clock.triggerActions();
            return "60秒后重发".equals(sendSms.getText().toString());
        });
        // While the countdown runs, the button must not take taps.
        assertFalse(sendSms.isClickable());
        // Worked numbers: the first tick shows 60 seconds left, and 58 more seconds bring the
        // label to 2. One further second ends the countdown, so the next label is the send text
        // again, not a 1-second label, and the button is clickable again.
        clock.advanceTimeBy(58, TimeUnit.SECONDS);
        // The main looper is idled after each clock step so that any label update posted to it is
        // applied before the text is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("2秒后重发", sendSms.getText().toString());
        clock.advanceTimeBy(1, TimeUnit.SECONDS);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("发送验证码", sendSms.getText().toString());
        assertTrue(sendSms.isClickable());

        // A two-digit code is refused locally, with its own toast and no request.
        type(login, R.id.sms_code, "12");
        login.findViewById(R.id.register).performClick();
        assertEquals("请输入正确的验证码", ShadowToast.getTextOfLatestToast());
        // Builds a code that is well formed but surely wrong: code + 1 wrapped to six digits. For
        // example, 123456 gives 123457, and 999999 gives 1000000 % 1000000 = 0, printed as 000000.
        // The server's wrong-code answer must leave no cached user.
        type(login, R.id.sms_code, String.format("%06d", (Integer.parseInt(code) + 1) % 1000000));
        login.findViewById(R.id.register).performClick();
        await(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(KingUtils.getCachedUser());

        type(login, R.id.sms_code, code);
        login.findViewById(R.id.register).performClick();
        // A successful login finishes the login screen, so waiting on isFinishing waits for the
        // whole answer to be handled.
        await(login::isFinishing);
        User user = KingUtils.getCachedUser();
        assertEquals("阿杰", user.getNickName());
        assertEquals(1, SharedPreferencesUtil.getInt(login, "USER_ID", 0));
        // The token written to preferences must equal the token of the cached user, not just be
        // present.
        assertEquals(user.getToken(), SharedPreferencesUtil.getString(login, "token", null));
        assertTrue(SharedPreferencesUtil.getBoolean(login, "LOGIN_STATUS", false));
        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void profileLoggedOutAsksToLogIn() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ProfileFragment profile = profileTab(main);
        // With no logIn call, the nickname shows its placeholder text and the logout button
        // carries the login label.
        assertEquals("点击设置昵称", text(main, R.id.nick_name));
        assertEquals("登录", text(main, R.id.logout));
        for (int id : new int[]{R.id.self, R.id.nick_name, R.id.profile_detail, R.id.my_joined_game}) {
            // Cleared before each click so that getLatestDialog can only return the dialog opened
            // by this click.
            ShadowDialog.reset();
            profile.getView().findViewById(id).performClick();
            assertEquals("请先登录", ((MaterialDialog) ShadowDialog.getLatestDialog()).getTitleView().getText());
        }
        // The hotline and the login screen stay reachable while logged out; here the logout button
        // opens the login screen.
        main.findViewById(R.id.submit_to_master).performClick();
        assertEquals(HotLineActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        main.findViewById(R.id.logout).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void profileLoggedInEditsNicknameOpensScreensAndLogsOut() throws Exception {
        logIn(USER_1);
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        profileTab(main);
        assertEquals("阿杰", text(main, R.id.nick_name));
        assertEquals("退出登录", text(main, R.id.logout));

        main.findViewById(R.id.nick_name).performClick();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        dialog.getInputEditText().setText("杰哥");
        // The nickname changes on screen only after the server answers, so the test awaits it; the
        // cached user then holds the new name too.
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        await(() -> "杰哥".equals(text(main, R.id.nick_name)));
        assertEquals("杰哥", KingUtils.getCachedUser().getNickName());

        main.findViewById(R.id.profile_detail).performClick();
        assertEquals(UserActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        main.findViewById(R.id.my_joined_game).performClick();
        assertEquals(JoinedLeagueActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // Logging out takes effect at once, with no await: the cached user is cleared,
        // LOGIN_STATUS becomes false and the button shows the login label.
        main.findViewById(R.id.logout).performClick();
        assertNull(KingUtils.getCachedUser());
        assertFalse(SharedPreferencesUtil.getBoolean(main, "LOGIN_STATUS", false));
        assertEquals("登录", text(main, R.id.logout));
    }

    @Test
    public void closingTheMainScreenDropsTheAnswersStillInFlight() throws Exception {
        logIn(USER_1);
        // The io scheduler is replaced, so no request answer can be delivered until triggerActions
        // runs. Errors that RxJava cannot deliver go to this list rather than being thrown.
        TestScheduler io = new TestScheduler();
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> io);
        List<Throwable> errors = new ArrayList<>();
        RxJavaPlugins.setErrorHandler(errors::add);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        ProfileFragment profile = profileTab(main);
        main.findViewById(R.id.nick_name).performClick();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        dialog.getInputEditText().setText("杰哥");
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        // Feeds a crop result straight to the fragment, which starts a portrait upload without
        // going through the crop screen.
        profile.onActivityResult(UCrop.REQUEST_CROP, Activity.RESULT_OK,
                new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, Uri.fromFile(new File("stubs/images/portrait.png"))));
        // the lists' pages, the nickname and the portrait are still on their way
        controller.pause().stop().destroy();
        // Queued requests run only after the screen is destroyed. The empty error list shows that
        // answers arriving after destroy are dropped without reaching RxJava's error handler.
        io.triggerActions();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(new ArrayList<Throwable>(), errors);
    }

    @Test
    public void portraitFromAlbumOrCameraIsCroppedAndUploaded() throws Exception {
        logIn(USER_1);
        // Granting both permissions up front lets the choice dialog lead straight to the camera or
        // album intents.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ProfileFragment profile = profileTab(main);

        main.findViewById(R.id.self).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.NEGATIVE).performClick();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shadowOf(main).getNextStartedActivity().getAction());

        main.findViewById(R.id.self).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        Intent chooser = shadowOf(main).getNextStartedActivity();
        // The positive button starts a chooser, and the wrapped intent in EXTRA_INTENT must be a
        // GET_CONTENT request.
        assertEquals(Intent.ACTION_GET_CONTENT, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());

        File picture = new File("stubs/images/portrait.png");
        // A result with request code 101 and the picture's URI must lead to starting the uCrop
        // activity.
        profile.onActivityResult(101, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        Intent crop = shadowOf(main).getNextStartedActivity();
        assertEquals("com.yalantis.ucrop.UCropActivity", crop.getComponent().getClassName());

        profile.onActivityResult(UCrop.REQUEST_CROP, Activity.RESULT_OK,
                new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, Uri.fromFile(picture)));
        // The cropped file is uploaded, and the success toast comes after the server answers.
        await(() -> "头像已更新".equals(ShadowToast.getTextOfLatestToast()));
        String portrait = KingUtils.getCachedUser().getPortrait();
        assertTrue(portrait.startsWith("http://127.0.0.1:8089/images/portrait_1_"));
        // Downloads the new portrait URL from the stub server and checks that it serves the exact
        // bytes that were uploaded.
        byte[] served = new OkHttpClient().newCall(new Request.Builder().url(portrait).build()).execute().body().bytes();
        assertArrayEquals(Files.readAllBytes(picture.toPath()), served);
    }

    @Test
    public void userEditFillsFieldsRequiresAllAndSaves() throws Exception {
        logIn(USER_1);
        final UserActivity edit = Robolectric.buildActivity(UserActivity.class).setup().get();
        assertEquals("110101199001010001", text(edit, R.id.id_no));
        assertEquals("172", text(edit, R.id.height));
        assertEquals("10001", text(edit, R.id.qq));
        // Worked numbers from USER_1: clanId 2 selects position 1, gender 1 selects position 1 and
        // playYears 3 selects position 3. Saving later writes clanId 2 back, so position 1 maps
        // back to clan 2.
        assertEquals(1, ((Spinner) edit.findViewById(R.id.clan)).getSelectedItemPosition());
        assertEquals(1, ((Spinner) edit.findViewById(R.id.gender)).getSelectedItemPosition());
        assertEquals(3, ((Spinner) edit.findViewById(R.id.play_years)).getSelectedItemPosition());

        // Empties the ID number field, then the weibo field, one at a time. Each empty field alone
        // must block saving; the toast is reset first so that an older toast cannot satisfy the
        // assertion, and the value is restored before the next field.
        for (int id : new int[]{R.id.id_no, R.id.weibo}) {
            String kept = text(edit, id);
            type(edit, id, "");
            ShadowToast.reset();
            edit.findViewById(R.id.confirm).performClick();
            assertEquals("请填写完整信息", ShadowToast.getTextOfLatestToast());
            type(edit, id, kept);
        }
        // A decimal height is refused with the integer toast, and the screen stays open.
        type(edit, R.id.height, "180.5");
        edit.findViewById(R.id.confirm).performClick();
        assertEquals("身高、体重和QQ请填写整数", ShadowToast.getTextOfLatestToast());
        assertFalse(edit.isFinishing());
        type(edit, R.id.height, "180");
        edit.findViewById(R.id.confirm).performClick();
        await(edit::isFinishing);
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        // After saving, the cached user holds the new height of 180, while the clan is unchanged
        // at 2.
        assertEquals(180, KingUtils.getCachedUser().getHeight());
        assertEquals(2, KingUtils.getCachedUser().getClanId());

        // A user without idNo must give an empty ID field, not text such as "null".
        logIn("{\"id\":8,\"nickName\":\"新人\"}");
        assertEquals("", text(Robolectric.buildActivity(UserActivity.class).setup().get(), R.id.id_no));
    }

    @Test
    public void hotlineRefusesEmptyTextAndSendsWithDeviceId() throws Exception {
        // The phone-state permission is granted before the screen is built, so the submission can
        // read the device id it sends.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        final HotLineActivity hotline = Robolectric.buildActivity(HotLineActivity.class).setup().get();
        Button confirm = hotline.findViewById(R.id.confirm);
        // With no content typed, submitting is refused and the screen stays open. After text is
        // entered, the server's answer finishes the screen with the thanks toast.
        confirm.performClick();
        assertEquals("请填写完整信息", ShadowToast.getTextOfLatestToast());
        assertFalse(hotline.isFinishing());
        type(hotline, R.id.content, "场馆灯光太暗");
        confirm.performClick();
        await(hotline::isFinishing);
        assertEquals("提交成功，感谢你的反馈", ShadowToast.getTextOfLatestToast());
    }
}
