/*
 * Robolectric tests of the family member list screen. open builds the activity with a given intent
 * and waits for the adapter's row count, because rows arrive only with the server's reply.
 * openWithLimit also waits for the member cap read from the server. The tests cover row content
 * and pull-to-refresh, the empty view, the add form and its refusals, the cap, select mode, the
 * e-card button with its 5 s reread, and closing on logout, when signed out and on back.
 */
package com.neusoft.gopayly.insurance;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.neusoft.gopayly.AppTestBase;
import com.neusoft.gopayly.R;
import com.neusoft.gopayly.insurance.data.PersonInfoEntity;
import com.panku.pksdk.api.PKSDK;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class InsuranceManagementActivityTest extends AppTestBase {

    private static final String ID_LINA = "41030219900612262X";

    /**
     * Kept so the shared reread helpers can pause, resume and close the activity under test.
     */
    private ActivityController<InsuranceManagementActivity> controller;

    private InsuranceManagementActivity openWithLimit(final int limit) throws InterruptedException {
        // Every caller seeds just the self member, so one row is expected.
        final InsuranceManagementActivity activity = open(new Intent(), 1);
        waitFor(new Condition() {
            @Override
            public boolean met() {
                // The limit is set only after the server replies, so it is polled like the rows.
                return activity.getLimitedNum() == limit;
            }
        });
        return activity;
    }

    private InsuranceManagementActivity open(Intent intent, int members) throws InterruptedException {
        controller = Robolectric.buildActivity(InsuranceManagementActivity.class, intent).setup();
        awaitCount(controller.get(), members);
        return controller.get();
    }

    private static String rowText(ListView listView, int position, int id) {
        // row asks the adapter for a new view each time, so the text comes from the adapter's
        // data.
        return ((TextView) row(listView, position).findViewById(id)).getText().toString();
    }

    @Test
    public void openingListsTheServersMembersAndAPullRereadsThem() throws Exception {
        signIn();
        addMember("张伟", ACCOUNT, "0", true, true);
        addMember("李娜", ID_LINA, "1", false, false);
        InsuranceManagementActivity activity = open(new Intent(), 2);

        ListView listView = listView(activity, R.id.insuranceListView);
        // Rows keep the order in which members were added: the self member at 0, the second at 1,
        // with the ID masked.
        assertEquals("李娜", rowText(listView, 1, R.id.textViewName));
        assertEquals("4103**********262X", rowText(listView, 1, R.id.textViewIdNo));
        assertEquals("未认证", rowText(listView, 1, R.id.textViewAuth));
        assertEquals("已社保认证", rowText(listView, 0, R.id.textViewAuth));

        addMember("张小明", "410303200801017777", "2", false, false);
        // Dragging down from the top triggers a refresh, which picks up the member added after
        // opening.
        pullDown(activity.findViewById(R.id.insuranceListView));
        awaitCount(activity, 3);
    }

    @Test
    public void anAccountWithNoMemberShowsTheEmptyView() throws Exception {
        signIn();
        final InsuranceManagementActivity activity = open(new Intent(), 0);

        waitFor(new Condition() {
            @Override
            public boolean met() {
                return activity.findViewById(R.id.emptyView).getVisibility() == View.VISIBLE;
            }
        });
        assertEquals(View.VISIBLE, activity.findViewById(R.id.emptyView).getVisibility());
        assertEquals("暂无家庭成员信息，请点击右上角\n“添加”按钮进行相应操作！", text(activity, R.id.emptyLabel));
        // getCreatedFromResId shows which drawable resource the empty logo was loaded from.
        assertEquals(R.drawable.pic_jtcy,
                shadowOf(((ImageView) activity.findViewById(R.id.emptyLogo)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void theAddFormAddsTheMemberOrShowsTheServersRefusal() throws Exception {
        signIn();
        addMember("张伟", ACCOUNT, "0", true, true);
        InsuranceManagementActivity activity = open(new Intent(), 1);

        actionBarButton(activity, R.id.buttonRight).performClick();
        assertEquals(InsuranceManagementActivity.OperaterType.add,
                shadowOf(activity).peekNextStartedActivity().getSerializableExtra("OperaterType"));
        final Activity form = startNext(activity).get();
        type(form, R.id.editTextName, "张伟");
        type(form, R.id.editTextIdNo, ACCOUNT);
        click(form, R.id.buttonSubmit);
        // The server refuses an ID already in the list; the form stays open, so the same form is
        // filled again below.
        waitFor(new Condition() {
            @Override
            public boolean met() {
                return "该身份证号已添加".equals(latestToast());
            }
        });

        submitAddForm(form, "李娜", ID_LINA);
        returnResult(activity, form);
        // The accepted member appears as the second row once the list is read again.
        ListView listView = awaitCount(activity, 2);
        assertEquals("李娜", rowText(listView, 1, R.id.textViewName));
    }

    @Test
    public void theMemberLimit() throws Exception {
        signIn();
        addMember("张伟", ACCOUNT, "0", true, true);
        backend.setMaxNum(1);
        InsuranceManagementActivity activity = openWithLimit(1);
        actionBarButton(activity, R.id.buttonRight).performClick();
        // With a cap of 1 and one member, the add button only toasts and starts nothing.
        assertEquals(activity.getString(R.string.insurance_add_limited), latestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());

        backend.setMaxNum(2);
        // Raising the cap to 2 lets the same button open the form.
        activity = openWithLimit(2);
        actionBarButton(activity, R.id.buttonRight).performClick();
        assertEquals(InsuranceBaseInfoActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // no maximum: no cap
        backend.setMaxNum(null);
        addMember("李娜", ID_LINA, "1", false, false);
        activity = open(new Intent(), 2);
        actionBarButton(activity, R.id.buttonRight).performClick();
        assertEquals(InsuranceBaseInfoActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void selectModeReturnsAnAuthenticatedMember() throws Exception {
        signIn();
        addMember("张伟", ACCOUNT, "0", true, true);
        addMember("李娜", ID_LINA, "1", false, false);
        InsuranceManagementActivity activity = open(new Intent(), 2);

        // In the default intent an unauthenticated row ignores the tap; an authenticated one
        // finishes with RESULT_OK and the member as a PersonInfoEntity extra.
        row(listView(activity, R.id.insuranceListView), 1).performClick();
        assertFalse(activity.isFinishing());
        row(listView(activity, R.id.insuranceListView), 0).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("张伟", ((PersonInfoEntity) shadowOf(activity).getResultIntent()
                .getSerializableExtra("PersonInfoEntity")).getName());

        // canSelectUnauthorized lets the unauthenticated row be returned too.
        activity = open(new Intent().putExtra("canSelectUnauthorized", true), 2);
        row(listView(activity, R.id.insuranceListView), 1).performClick();
        assertEquals("李娜", ((PersonInfoEntity) shadowOf(activity).getResultIntent()
                .getSerializableExtra("PersonInfoEntity")).getName());
    }

    @Test
    public void theEcardButtonIssuesTheCardAndRereadsTheListFiveSecondsAfterComingBack() throws Exception {
        signIn();
        addMember("张伟", ACCOUNT, "0", true, true);
        Map<String, Object> lina = addMember("李娜", ID_LINA, "1", false, false);
        InsuranceManagementActivity activity = open(new Intent().putExtra("isSelectMode", false), 2);

        row(listView(activity, R.id.insuranceListView), 1).findViewById(R.id.buttonCard).performClick();
        // The request has the same shape as the one sent from the account screen's auth row, with
        // this member's data.
        assertEquals(Arrays.asList("signAndIssue", "LYCSYKT", lina.get("id"), "李娜", ID_LINA, "", ""), awaitSdkRequest());

        // The helper adds a third member that must appear only 5 s after coming back.
        assertListRereadFiveSecondsAfterReturn(controller, 2);

        row(listView(activity, R.id.insuranceListView), 1).findViewById(R.id.buttonCard).performClick();
        awaitSdkRequest();
        // Three members are expected now, because the helper above added one; the helper here adds
        // a fourth that must never show.
        assertNoRereadOnceClosedWithinFiveSeconds(controller, 3);
    }

    @Test
    public void theEcardButtonOfAnIdActivatedElsewhereOnlyPrompts() throws Exception {
        signIn();
        addMember("李娜", ID_LINA, "1", false, false);
        backend.activate(ID_LINA);
        InsuranceManagementActivity activity = open(new Intent(), 1);

        row(listView(activity, R.id.insuranceListView), 0).findViewById(R.id.buttonCard).performClick();
        assertEquals(activity.getString(R.string.insurance_auth_only_one2), awaitPrompt());
        // An ID activated elsewhere gets only the prompt, and no SDK request is made.
        assertNull(PKSDK.getInstance().takeLastRequest());
    }

    @Test
    public void theScreenClosesOnLogoutSignedOutAndOnBack() throws Exception {
        // Opened while signed out, the screen finishes at once.
        assertTrue(Robolectric.buildActivity(InsuranceManagementActivity.class).setup().get().isFinishing());

        signIn();
        InsuranceManagementActivity activity = open(new Intent(), 0);
        context.sendBroadcast(new Intent("MAINACTIVITY_LOGOUT_ACTION"));
        // Running the main looper for zero time delivers the queued broadcast to the screen's
        // receiver.
        advance(0);
        assertTrue(activity.isFinishing());

        activity = open(new Intent(), 0);
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        // Back leaves the result code at 0, RESULT_CANCELED, so a caller gets no member.
        assertEquals(0, shadowOf(activity).getResultCode());
    }
}
