/*
 * Robolectric tests of the account settings screen. Each test signs in and seeds server-side
 * members through the inherited helpers, then opens the screen with open, which waits for the self
 * member's auth label so that later taps act on loaded data. Phone, name and password changes run
 * in started activities whose results return through returnResult. The gesture switch chains
 * VerifyPwdActivity and GestureSetupActivity. The controller field lets tests pause, resume and
 * close the same activity they inspect.
 */
package com.neusoft.gopayly.account;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.neusoft.gopayly.AppTestBase;
import com.neusoft.gopayly.R;
import com.neusoft.gopayly.base.http.HttpHelper;
import com.neusoft.gopayly.base.utils.StrUtil;
import com.neusoft.gopayly.base.utils.StringUtil;
import com.neusoft.gopayly.function.account.LoginAgent;
import com.neusoft.gopayly.function.account.LoginManager;
import com.neusoft.gopayly.function.account.LoginModel;
import com.neusoft.gopayly.function.account.SignInStandIn;
import com.neusoft.gopayly.gesturelock.GestureSetupActivity;
import com.neusoft.gopayly.gesturelock.VerifyPwdActivity;
import com.neusoft.gopayly.gesturelock.utils.GestureUtil;
import com.panku.pksdk.api.PKSDK;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.Map;

import backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AccountSettingActivityTest extends AppTestBase {

    /**
     * Assigned by open; tests that simulate coming back from the SDK drive its lifecycle through
     * it.
     */
    private ActivityController<AccountSettingActivity> controller;

    /**
     * Opens the screen and waits for the self member's auth label.
     */
    private AccountSettingActivity open(String authLabel) throws InterruptedException {
        // The list request goes out during setup, but its reply only lands when the main looper
        // runs, so the label must be awaited.
        controller = Robolectric.buildActivity(AccountSettingActivity.class).setup();
        waitForText((TextView) controller.get().findViewById(R.id.textViewAuth), authLabel);
        return controller.get();
    }

    private static SwitchCompat gestureSwitch(Activity activity) {
        return (SwitchCompat) activity.findViewById(R.id.switchGesture);
    }

    private static void drawGesture(Activity setup, String dots) {
        ViewGroup rows = (ViewGroup) setup.findViewById(R.id.layoutDots);
        for (char dot : dots.toCharArray()) {
            // Dots are the characters '1' to '9' in a 3 by 3 grid: '5' gives index 4, row 4/3 = 1,
            // column 4%3 = 1, the centre dot; any other character points outside the grid.
            int index = dot - '1';
            ((ViewGroup) rows.getChildAt(index / 3)).getChildAt(index % 3).performClick();
        }
        // Each call submits one drawing, so the setup screen gets two calls per attempt: first
        // drawing, then the repeat.
        click(setup, R.id.buttonSubmit);
    }

    @Test
    public void openingShowsTheUserAndTheAuthOfTheSelfMember() throws Exception {
        signIn();
        // A non-self member is added first, so the label shown must come from the relation "0"
        // member rather than from the first row.
        addMember("李娜", "41030219900612262X", "1", false, false);
        addMember("张伟", ACCOUNT, "0", true, true);
        AccountSettingActivity activity = open("已社保认证");

        assertEquals("张伟", text(activity, R.id.textViewName));
        // An 18-character ID keeps its first four and last four characters, with the ten between
        // turned into asterisks.
        assertEquals("4103**********1234", text(activity, R.id.textViewIdNo));
        // An 11-digit phone keeps its first three and last four digits.
        assertEquals("138****5678", text(activity, R.id.textViewCurPhone));
        // The label colour follows the auth state: blue_orginal here, gray_hint for an
        // unauthenticated member.
        assertEquals(activity.getResources().getColor(R.color.blue_orginal),
                ((TextView) activity.findViewById(R.id.textViewAuth)).getCurrentTextColor());
        // Nothing is saved for ACCOUNT in the gesture history here, so the switch starts off.
        assertFalse(gestureSwitch(activity).isChecked());
    }

    @Test
    public void authRowIssuesTheCardAndRereadsTheListFiveSecondsAfterComingBack() throws Exception {
        signIn();
        Map<String, Object> self = addMember("张伟", ACCOUNT, "0", false, false);
        AccountSettingActivity activity = open("未认证");
        assertEquals(activity.getResources().getColor(R.color.gray_hint),
                ((TextView) activity.findViewById(R.id.textViewAuth)).getCurrentTextColor());

        click(activity, R.id.layoutAuth);
        // The SDK gets the operation, a fixed code, the id the server gave the record, the name
        // and the ID number, and then two empty strings, in that order.
        assertEquals(Arrays.asList("signAndIssue", "LYCSYKT", self.get("id"), "张伟", ACCOUNT, "", ""), awaitSdkRequest());

        // the SDK certified the member meanwhile; the screen sees it 5 s after coming back
        self.put("auth", true);
        self.put("sitype", true);
        controller.pause().resume();
        // At 4900 ms the old label still shows; the remaining 100 ms reach the 5 s mark, and only
        // then is the member read again.
        advance(4900);
        assertEquals("未认证", text(activity, R.id.textViewAuth));
        advance(100);
        waitForText((TextView) activity.findViewById(R.id.textViewAuth), "已社保认证");

        // closed within the 5 s: the closed screen reads the member no more
        click(activity, R.id.layoutAuth);
        awaitSdkRequest();
        // With sitype false, a reread would change the label, so the unchanged label after closing
        // proves that no read happened.
        self.put("sitype", false);
        closeWithinFiveSecondsOfComingBack(controller);
        assertEquals("已社保认证", text(activity, R.id.textViewAuth));
    }

    @Test
    public void authRowOfAnIdActivatedElsewhereOnlyPrompts() throws Exception {
        signIn();
        addMember("张伟", ACCOUNT, "0", false, false);
        // Marking the ID as activated elsewhere makes the auth row prompt instead of calling the
        // SDK, which the null request below confirms.
        backend.activate(ACCOUNT);
        AccountSettingActivity activity = open("未认证");

        click(activity, R.id.layoutAuth);
        assertEquals(activity.getString(R.string.insurance_auth_only_one2), awaitPrompt());
        assertNull(PKSDK.getInstance().takeLastRequest());
    }

    @Test
    public void rowsIgnoreTapsBeforeTheSelfMemberHasLoaded() throws Exception {
        signIn();
        addMember("张伟", ACCOUNT, "0", false, false);
        // created, its list request sent, and no reply handled yet
        AccountSettingActivity activity = Robolectric.buildActivity(AccountSettingActivity.class).create().get();

        click(activity, R.id.layoutAuth);
        click(activity, R.id.layoutModPhone);
        // The reply is awaited after the taps, so any action they had queued would have shown by
        // the next two checks.
        waitForText((TextView) activity.findViewById(R.id.textViewAuth), "未认证");
        assertNull(PKSDK.getInstance().takeLastRequest());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void changePhoneShowsTheNewPhoneMasked() throws Exception {
        signIn();
        addMember("张伟", ACCOUNT, "0", true, true);
        AccountSettingActivity activity = open("已社保认证");

        click(activity, R.id.layoutModPhone);
        Activity modPhone = startNext(activity).get();
        // An empty number only toasts, and the screen stays open.
        click(modPhone, R.id.buttonSubmit);
        assertEquals("请输入新手机号码", latestToast());
        assertFalse(modPhone.isFinishing());

        type(modPhone, R.id.editText, "13900001111");
        click(modPhone, R.id.buttonSubmit);
        // returnResult asserts that the screen is finishing, so this also proves that a valid
        // number closes it.
        returnResult(activity, modPhone);
        assertEquals("139****1111", text(activity, R.id.textViewCurPhone));
        // The new number is also stored in the login data, not only shown.
        assertEquals("13900001111", LoginModel.getLoginPhone());
    }

    @Test
    public void changePasswordNeedsABoundPhone() throws Exception {
        // Signed in with no phone, which blocks the password change before any screen starts.
        SignInStandIn.signIn(context, ACCOUNT, "张伟", null, PASSWORD);
        addMember("张伟", ACCOUNT, "0", true, true);
        AccountSettingActivity activity = open("已社保认证");

        click(activity, R.id.layoutModPwd);
        assertEquals(activity.getString(R.string.accinfo_change_phone_first), latestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void changePasswordChecksTheOldOneAndTheRepeat() throws Exception {
        signIn();
        addMember("张伟", ACCOUNT, "0", true, true);
        AccountSettingActivity activity = open("已社保认证");

        click(activity, R.id.layoutModPwd);
        Activity modPwd = startNext(activity).get();
        assertTrue(modPwd instanceof ModPwdActivity);
        type(modPwd, R.id.editTextOldPwd, "654321");
        type(modPwd, R.id.editTextPwd, "888888");
        type(modPwd, R.id.editTextPwdConfirm, "888888");
        click(modPwd, R.id.buttonSubmit);
        // The old password is checked before the new pair, so this toast comes even though the new
        // pair matches.
        assertEquals("原密码错误", latestToast());

        type(modPwd, R.id.editTextOldPwd, PASSWORD);
        type(modPwd, R.id.editTextPwdConfirm, "888889");
        click(modPwd, R.id.buttonSubmit);
        assertEquals(activity.getString(R.string.error_account_diff_pwd), latestToast());
        // A confirmation that differs from the new password keeps the screen open.
        assertFalse(modPwd.isFinishing());

        type(modPwd, R.id.editTextPwdConfirm, "888888");
        click(modPwd, R.id.buttonSubmit);
        assertTrue(modPwd.isFinishing());

        // VerifyPwdActivity now takes the new password only
        Activity verify = Robolectric.buildActivity(VerifyPwdActivity.class).setup().get();
        // After the change the old password fails and only "888888" yields RESULT_OK.
        type(verify, R.id.editText, PASSWORD);
        click(verify, R.id.buttonSubmit);
        assertEquals("密码错误", latestToast());
        type(verify, R.id.editText, "888888");
        click(verify, R.id.buttonSubmit);
        assertEquals(Activity.RESULT_OK, shadowOf(verify).getResultCode());
    }

    @Test
    public void changeNameIsRefusedForAnAuthenticatedSelfMember() throws Exception {
        signIn();
        addMember("张伟", ACCOUNT, "0", true, false);
        // auth true with sitype false gives this label, unlike the label for auth and sitype both
        // true, and still counts as authenticated for the name check.
        AccountSettingActivity activity = open("已实名认证");

        click(activity, R.id.layoutModName);
        assertEquals("已认证，不能修改姓名", latestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void changeNameShowsTheNewName() throws Exception {
        signIn();
        addMember("张伟", ACCOUNT, "0", false, false);
        AccountSettingActivity activity = open("未认证");

        click(activity, R.id.layoutModName);
        Activity modName = startNext(activity).get();
        type(modName, R.id.editText, "张伟伟");
        click(modName, R.id.buttonSubmit);
        returnResult(activity, modName);
        assertEquals("张伟伟", text(activity, R.id.textViewName));
    }

    @Test
    public void switchingTheGestureOnVerifiesThePasswordAndSavesTheGesture() throws Exception {
        signIn();
        addMember("张伟", ACCOUNT, "0", true, true);
        AccountSettingActivity activity = open("已社保认证");

        gestureSwitch(activity).performClick();
        // The settings row shows as soon as the switch flips, before the password is verified.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layoutGestureSettings).getVisibility());
        Activity verify = startNext(activity).get();
        assertTrue(verify instanceof VerifyPwdActivity);
        click(verify, R.id.buttonSubmit);
        // An empty password is refused with a toast, and the screen stays open.
        assertEquals(activity.getString(R.string.error_account_no_pwd), latestToast());
        type(verify, R.id.editText, PASSWORD);
        click(verify, R.id.buttonSubmit);
        returnResult(activity, verify);

        // Peeking leaves the intent queued for startNext; flag 0 is what the screen sends after
        // verification, while the settings row sends 1.
        Intent setupIntent = shadowOf(activity).peekNextStartedActivity();
        assertEquals(0, setupIntent.getIntExtra("gestureFlg", -1));
        Activity setup = startNext(activity).get();
        drawGesture(setup, "1235");
        drawGesture(setup, "1236");
        // Two different drawings are refused with a toast; the following matching pair is accepted
        // and closes the setup.
        assertEquals("两次绘制的手势不一致, 请重新绘制", latestToast());
        drawGesture(setup, "1478");
        drawGesture(setup, "1478");
        returnResult(activity, setup);

        assertTrue(gestureSwitch(activity).isChecked());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layoutGestureReset).getVisibility());
        // The gesture is saved under the account number, which is what makes a newly opened screen
        // show the switch on.
        assertTrue(GestureUtil.containsInHistory(ACCOUNT));
        // reopened, the switch shows what was saved
        assertTrue(gestureSwitch(Robolectric.buildActivity(AccountSettingActivity.class).setup().get()).isChecked());
    }

    @Test
    public void cancellingVerificationOrSetupTurnsTheSwitchBackOff() throws Exception {
        signIn();
        addMember("张伟", ACCOUNT, "0", true, true);
        AccountSettingActivity activity = open("已社保认证");

        gestureSwitch(activity).performClick();
        ActivityController<Activity> verify = startNext(activity);
        // Backing out of verification returns a non-OK result, which flips the switch back, hides
        // the settings row and shows no dialog.
        verify.get().onBackPressed();
        returnResult(activity, verify.get());
        assertFalse(gestureSwitch(activity).isChecked());
        assertEquals(View.GONE, activity.findViewById(R.id.layoutGestureSettings).getVisibility());
        assertNull(latestMaterialDialog());

        gestureSwitch(activity).performClick();
        Activity verified = startNext(activity).get();
        type(verified, R.id.editText, PASSWORD);
        click(verified, R.id.buttonSubmit);
        returnResult(activity, verified);
        Activity setup = startNext(activity).get();
        // Backing out of the setup after a successful verification also turns the switch off and
        // saves nothing.
        setup.onBackPressed();
        returnResult(activity, setup);
        assertFalse(gestureSwitch(activity).isChecked());
        assertFalse(GestureUtil.containsInHistory(ACCOUNT));
        assertNull(latestMaterialDialog());
    }

    @Test
    public void switchingTheGestureOffAsksFirst() throws Exception {
        signIn();
        GestureUtil.saveToHistory(ACCOUNT, "1478");
        // A gesture is saved under the phone too, so the switch-off must clear both entries.
        GestureUtil.saveToHistory(PHONE, "1478");
        addMember("张伟", ACCOUNT, "0", true, true);
        AccountSettingActivity activity = open("已社保认证");
        assertTrue(gestureSwitch(activity).isChecked());

        gestureSwitch(activity).performClick();
        // The negative button keeps the gesture, the switch, the reset row and the
        // started-activity queue unchanged.
        latestMaterialDialog().getActionButton(DialogAction.NEGATIVE).performClick();
        // cancelled: the lock stays, and so do the switch and its rows
        assertTrue(GestureUtil.containsInHistory(ACCOUNT));
        assertTrue(gestureSwitch(activity).isChecked());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layoutGestureReset).getVisibility());
        assertNull(shadowOf(activity).getNextStartedActivity());

        gestureSwitch(activity).performClick();
        // Confirming removes the gesture for both the account and the phone and hides the reset
        // row.
        latestMaterialDialog().getActionButton(DialogAction.POSITIVE).performClick();
        assertFalse(GestureUtil.containsInHistory(ACCOUNT));
        assertFalse(GestureUtil.containsInHistory(PHONE));
        assertEquals(View.GONE, activity.findViewById(R.id.layoutGestureReset).getVisibility());
    }

    @Test
    public void gestureSettingsAndResetOpenTheSetup() throws Exception {
        signIn();
        GestureUtil.saveToHistory(ACCOUNT, "1478");
        addMember("张伟", ACCOUNT, "0", true, true);
        AccountSettingActivity activity = open("已社保认证");

        click(activity, R.id.layoutGestureSettings);
        // The settings row opens the setup directly, with no password check, using flag 1.
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(GestureSetupActivity.class.getName(), settings.getComponent().getClassName());
        assertEquals(1, settings.getIntExtra("gestureFlg", -1));

        click(activity, R.id.layoutGestureReset);
        // The reset row needs the password first, and only then starts the setup with flag 0.
        Activity verify = startNext(activity).get();
        type(verify, R.id.editText, PASSWORD);
        click(verify, R.id.buttonSubmit);
        returnResult(activity, verify);
        Intent reset = shadowOf(activity).getNextStartedActivity();
        assertEquals(GestureSetupActivity.class.getName(), reset.getComponent().getClassName());
        assertEquals(0, reset.getIntExtra("gestureFlg", -1));
    }

    @Test
    public void signedOutLoginManagerRunsNoAgent() {
        // A one-element array lets the anonymous agent record the call, since captured locals must
        // be final.
        final boolean[] ran = {false};
        LoginAgent agent = new LoginAgent() {
            @Override
            public void execute() {
                ran[0] = true;
            }
        };
        // While signed out, the agent is skipped and only the sign-in toast appears.
        LoginManager.run(context, agent);
        assertFalse(ran[0]);
        assertEquals("请先登录", latestToast());

        signIn();
        LoginManager.run(context, agent);
        assertTrue(ran[0]);
    }

    @Test
    public void masking() {
        assertEquals("138****5678", StrUtil.getMaskedMobileNo("13812345678"));
        assertEquals("4103**********123X", StringUtil.getMaskedIdNo("41030219880315123X"));
        // An ID of eight characters comes back unchanged and null stays null, unlike the
        // 18-character case above.
        assertEquals("12345678", StringUtil.getMaskedIdNo("12345678"));
        assertNull(StringUtil.getMaskedIdNo(null));
    }

    @Test
    public void aServerErrorReplyIsToastedWithItsMessage() throws Exception {
        // signed in without the backend's session cookie: the server answers code 1
        LoginModel.Instance(context).saveLogin(ACCOUNT, "张伟", PHONE, PASSWORD);
        Robolectric.buildActivity(AccountSettingActivity.class).setup();

        waitFor(new Condition() {
            @Override
            public boolean met() {
                return latestToast() != null;
            }
        });
        // The toast shows the server's own message text rather than a local string.
        assertEquals("请先登录", latestToast());
    }

    @Test
    public void aNetworkFailureIsOnlyLogged() throws Exception {
        // Starting and then stopping a server leaves the saved URL pointing at a port with no
        // listener, so the request fails to connect.
        BackendServer gone = new BackendServer();
        HttpHelper.saveBaseHttpUrl(context, gone.start(0));
        gone.stop();
        signIn();
        Robolectric.buildActivity(AccountSettingActivity.class).setup();

        waitFor(new Condition() {
            @Override
            public boolean met() {
                // Waits for the progress dialog to close, then checks that the failure produced no
                // toast.
                return !ShadowDialog.getLatestDialog().isShowing();
            }
        });
        assertNull(latestToast());
    }
}
