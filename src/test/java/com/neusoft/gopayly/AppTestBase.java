package com.neusoft.gopayly;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.neusoft.gopayly.base.http.HttpHelper;
import com.neusoft.gopayly.core.ui.view.pull2fresh.PullToRefreshListView;
import com.neusoft.gopayly.function.account.SignInStandIn;
import com.panku.pksdk.api.PKSDK;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app under Robolectric against the backend stand-in, started in-process on a free port
 * with the app's URL setting pointing at it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected static final String ACCOUNT = "410302198803151234";
    protected static final String PHONE = "13812345678";
    protected static final String PASSWORD = "123456";

    protected Context context;
    protected BackendServer backend;

    @Before
    public void startBackend() throws Exception {
        context = RuntimeEnvironment.getApplication();
        backend = new BackendServer();
        HttpHelper.saveBaseHttpUrl(context, backend.start(0));
        PKSDK.getInstance().takeLastRequest();
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    protected void signIn() {
        SignInStandIn.signIn(context, ACCOUNT, "张伟", PHONE, PASSWORD);
    }

    /**
     * Adds a member of the signed-in account; the returned map is the server's own record.
     */
    protected Map<String, Object> addMember(String name, String idCardNo, String relation, boolean auth, boolean sitype) {
        Map<String, Object> member = new LinkedHashMap<>();
        member.put("name", name);
        member.put("idCardNo", idCardNo);
        member.put("relation", relation);
        member.put("auth", auth);
        member.put("sitype", sitype);
        backend.addMember(ACCOUNT, member);
        return member;
    }

    protected interface Condition {
        boolean met();
    }

    /**
     * Runs the main looper until the condition holds (the replies of the backend come through it).
     */
    protected static void waitFor(Condition condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.met(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(condition.met());
    }

    /**
     * Lets the app's clock run on, for its delayed steps.
     */
    protected static void advance(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    protected static void waitForText(final TextView view, final String text) throws InterruptedException {
        waitFor(new Condition() {
            @Override
            public boolean met() {
                return text.equals(String.valueOf(view.getText()));
            }
        });
    }

    protected static ListView listView(Activity activity, int id) {
        return ((PullToRefreshListView) activity.findViewById(id)).getRefreshableView();
    }

    protected static ListView awaitCount(Activity activity, final int count) throws InterruptedException {
        final ListView listView = listView(activity, R.id.insuranceListView);
        waitFor(new Condition() {
            @Override
            public boolean met() {
                return listView.getAdapter().getCount() == count;
            }
        });
        return listView;
    }

    /**
     * Comes back to a member list screen: a member added meanwhile shows only once 5 s have passed.
     */
    protected void assertListRereadFiveSecondsAfterReturn(ActivityController<? extends Activity> controller, int members)
            throws InterruptedException {
        addMember("张小明", "410303200801017777", "2", false, false);
        controller.pause().resume();
        advance(4900);
        assertEquals(members, listView(controller.get(), R.id.insuranceListView).getAdapter().getCount());
        advance(100);
        awaitCount(controller.get(), members + 1);
    }

    /**
     * Closes the screen within 5 s of coming back from the card SDK, then lets the 5 s and any
     * reply pass.
     */
    protected static void closeWithinFiveSecondsOfComingBack(ActivityController<? extends Activity> controller)
            throws InterruptedException {
        controller.pause().resume();
        advance(4900);
        controller.pause().stop().destroy();
        advance(100);
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /**
     * A member list screen closed within 5 s of coming back reads the list no more.
     */
    protected void assertNoRereadOnceClosedWithinFiveSeconds(ActivityController<? extends Activity> controller, int members)
            throws InterruptedException {
        addMember("张小红", "410303201001018888", "2", false, false);
        closeWithinFiveSecondsOfComingBack(controller);
        assertEquals(members, listView(controller.get(), R.id.insuranceListView).getAdapter().getCount());
    }

    /**
     * Fills InsuranceBaseInfoActivity's form, submits it and waits for the form to close.
     */
    protected static void submitAddForm(final Activity form, String name, String idCardNo) throws InterruptedException {
        type(form, R.id.editTextName, name);
        type(form, R.id.editTextIdNo, idCardNo);
        click(form, R.id.buttonSubmit);
        waitFor(new Condition() {
            @Override
            public boolean met() {
                return form.isFinishing();
            }
        });
    }

    /**
     * A row of the list as its adapter makes it.
     */
    protected static View row(ListView listView, int position) {
        return listView.getAdapter().getView(position, null, listView);
    }

    /**
     * A finger pulled down from the top of the view.
     */
    protected static void pullDown(View view) {
        long time = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 50, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 100, MotionEvent.ACTION_MOVE, 50, 300, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 200, MotionEvent.ACTION_UP, 50, 300, 0));
    }

    /**
     * Waits for the request that reaches the PKSDK stand-in.
     */
    protected static List<String> awaitSdkRequest() throws InterruptedException {
        final List<List<String>> taken = new ArrayList<>();
        waitFor(new Condition() {
            @Override
            public boolean met() {
                List<String> request = PKSDK.getInstance().takeLastRequest();
                if (request != null) {
                    taken.add(request);
                }
                return !taken.isEmpty();
            }
        });
        return taken.get(0);
    }

    protected static String latestToast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * @return the latest dialog if it is a MaterialDialog, else null
     */
    protected static MaterialDialog latestMaterialDialog() {
        return ShadowDialog.getLatestDialog() instanceof MaterialDialog ? (MaterialDialog) ShadowDialog.getLatestDialog() : null;
    }

    /**
     * Waits for a MaterialDialog and gives its text.
     */
    protected static String awaitPrompt() throws InterruptedException {
        waitFor(new Condition() {
            @Override
            public boolean met() {
                return latestMaterialDialog() != null;
            }
        });
        return latestMaterialDialog().getContentView().getText().toString();
    }

    protected static String text(Activity activity, int id) {
        return String.valueOf(((TextView) activity.findViewById(id)).getText());
    }

    protected static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    protected static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    protected static View actionBarButton(android.support.v7.app.AppCompatActivity activity, int id) {
        return activity.getSupportActionBar().getCustomView().findViewById(id);
    }

    /**
     * Starts the activity that the caller started last, as the app would.
     */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> ActivityController<T> startNext(Activity caller) throws ClassNotFoundException {
        Intent intent = shadowOf(caller).peekNextStartedActivity();
        shadowOf(caller).getNextStartedActivity();
        return Robolectric.buildActivity((Class<T>) Class.forName(intent.getComponent().getClassName()), intent).setup();
    }

    /**
     * Hands the result of a finished activity back to the caller that started it for a result.
     */
    protected static void returnResult(Activity caller, Activity finished) {
        ShadowActivity shadow = shadowOf(finished);
        assertTrue(finished.isFinishing());
        shadowOf(caller).receiveResult(finished.getIntent(), shadow.getResultCode(), shadow.getResultIntent());
    }
}
