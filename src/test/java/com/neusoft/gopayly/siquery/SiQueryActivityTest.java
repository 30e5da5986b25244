/*
 * Covers the social-insurance query screen: which member it queries, how the record is shown, and
 * the popup that appears when that member lacks authorization. Each test sets up members and
 * records through the test base and the backend before it opens the screen. open keeps the
 * controller in a field so later steps can pause, resume or close the latest screen. Timing is
 * driven by advance: the tests move 500 ms before expecting the first query, and 200 ms more
 * before the popup. The last test calls DefaultInsuranceAgent directly to pin down how it picks
 * the default member.
 */
package com.neusoft.gopayly.siquery;

import android.app.Activity;
import android.content.Intent;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.neusoft.gopayly.AppTestBase;
import com.neusoft.gopayly.R;
import com.neusoft.gopayly.insurance.InsuranceBaseInfoActivity;
import com.neusoft.gopayly.insurance.InsuranceManagementActivity;
import com.neusoft.gopayly.insurance.data.AgentEvent;
import com.neusoft.gopayly.insurance.data.PersonInfoEntity;
import com.neusoft.gopayly.insurance.utils.DefaultInsuranceAgent;
import com.neusoft.gopayly.insurance.utils.InsuranceUtils;
import com.neusoft.si.base.core.utils.JsonUtil;
import com.panku.pksdk.api.PKSDK;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import retrofit.client.Header;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SiQueryActivityTest extends AppTestBase {

    private static final String ID_LINA = "41030219900612262X";

    private ActivityController<SiQueryActivity> controller;

    /**
     * Both auth flags follow auth. ext2 to ext14 hold the name followed by the index, so ext2 of a
     * member reads its name plus "2". ext9 is set apart so a test can leave it empty.
     */
    private Map<String, Object> memberWithRecord(String name, String idCardNo, String relation, boolean auth, String ext9) {
        Map<String, Object> member = addMember(name, idCardNo, relation, auth, auth);
        Map<String, Object> record = new LinkedHashMap<>();
        for (int i = 2; i <= 14; i++) {
            record.put("ext" + i, name + i);
        }
        record.put("ext4", idCardNo.toLowerCase());
        record.put("ext9", ext9);
        backend.putRecord((String) member.get("id"), record);
        return member;
    }

    private SiQueryActivity open(Intent intent) {
        controller = Robolectric.buildActivity(SiQueryActivity.class, intent).setup();
        return controller.get();
    }

    private PopupWindow popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    private static void awaitText(Activity activity, int id, String text) throws InterruptedException {
        waitForText((TextView) activity.findViewById(id), text);
    }

    @Test
    public void theSelfMemberIsQueriedAndItsRecordShown() throws Exception {
        signIn();
        // A non-self member is added first, so the screen must pick the self member, relation "0",
        // by relation and not by list order.
        addMember("李娜", ID_LINA, "1", true, true);
        memberWithRecord("张伟", "41030219880315123X", "0", true, "在职");
        SiQueryActivity activity = open(new Intent());
        advance(500);

        awaitText(activity, R.id.textViewExt14, "张伟14");
        assertEquals("张伟", text(activity, R.id.textViewTitle));
        assertEquals("张伟2", text(activity, R.id.textViewExt2));
        // The record holds the ID lower-cased, yet the screen shows it upper-cased, with the first
        // and last four characters kept and the ten between masked.
        assertEquals("4103**********123X", text(activity, R.id.textViewExt4));
        assertEquals("在职", text(activity, R.id.textViewExt9));
    }

    @Test
    public void anUnauthorizedMemberGetsThePopupWhoseButtonIssuesTheCard() throws Exception {
        signIn();
        Map<String, Object> self = memberWithRecord("张伟", ACCOUNT, "0", false, "在职");
        SiQueryActivity activity = open(new Intent());
        advance(500);
        awaitText(activity, R.id.textViewTitle, "张伟");
        // No popup is up when the title appears. It shows only after a further 200 ms.
        assertNull(popup());
        advance(200);
        assertTrue(popup().isShowing());
        assertEquals("张伟尚未认证，请先领取电子社保卡完成认证",
                ((TextView) popup().getContentView().findViewById(R.id.textViewNote)).getText().toString());

        popup().getContentView().findViewById(R.id.buttonOkay).performClick();
        assertFalse(popup().isShowing());
        // The popup's button dismisses it and asks the SDK to sign and issue the card for the self
        // member.
        assertEquals(Arrays.asList("signAndIssue", "LYCSYKT", self.get("id"), "张伟", ACCOUNT, "", ""), awaitSdkRequest());

        // coming back re-reads the list 5 s later, keeps the self member and queries it
        controller.pause().resume();
        // At 4900 ms no self member is saved yet. At 5000 ms the list is read again and the self
        // member is saved and queried.
        advance(4900);
        assertNull(InsuranceUtils.getSelf(context));
        advance(100);
        waitFor(new Condition() {
            @Override
            public boolean met() {
                return InsuranceUtils.getSelf(context) != null;
            }
        });
        awaitText(activity, R.id.textViewExt2, "张伟2");

        // closed within the 5 s: nothing is read or queried any more
        SiQueryActivity closed = open(new Intent());
        advance(500);
        awaitText(closed, R.id.textViewTitle, "张伟");
        advance(200);
        popup().getContentView().findViewById(R.id.buttonOkay).performClick();
        awaitSdkRequest();
        // open has reassigned controller to this second screen, so this call closes it. Its ext2
        // stays empty because no query runs after that.
        closeWithinFiveSecondsOfComingBack(controller);
        assertEquals("", text(closed, R.id.textViewExt2));
    }

    @Test
    public void thePopupsButtonOfAnIdActivatedElsewhereOnlyPrompts() throws Exception {
        signIn();
        memberWithRecord("张伟", ACCOUNT, "0", false, "在职");
        // With this ID reported as activated, the popup's button only prompts, and no SDK request
        // is recorded.
        backend.activate(ACCOUNT);
        SiQueryActivity activity = open(new Intent());
        advance(500);
        awaitText(activity, R.id.textViewTitle, "张伟");
        advance(200);

        popup().getContentView().findViewById(R.id.buttonOkay).performClick();
        assertEquals(activity.getString(R.string.insurance_auth_only_one2), awaitPrompt());
        assertNull(PKSDK.getInstance().takeLastRequest());
    }

    @Test
    public void anAidIsQueriedAtOnceAndARefusedQueryClosesTheScreen() throws Exception {
        signIn();
        Map<String, Object> lina = memberWithRecord("李娜", ID_LINA, "1", true, "在职");
        // With an Aid extra the screen queries that member at once, without the 500 ms advance the
        // other tests need.
        SiQueryActivity activity = open(new Intent().putExtra("Aid", (String) lina.get("id")));
        awaitText(activity, R.id.textViewExt2, "李娜2");

        // No record is stored for this id, so the query is refused. The screen must toast the
        // error text and finish.
        final SiQueryActivity unknown = open(new Intent().putExtra("Aid", "999"));
        waitFor(new Condition() {
            @Override
            public boolean met() {
                return unknown.isFinishing();
            }
        });
        assertEquals("个人医疗基本信息异常", latestToast());
    }

    @Test
    public void theTitleOpensTheMembersAndTheChosenOneIsQueried() throws Exception {
        signIn();
        memberWithRecord("张伟", ACCOUNT, "0", true, "在职");
        memberWithRecord("李娜", ID_LINA, "1", true, "");
        SiQueryActivity activity = open(new Intent());
        advance(500);
        awaitText(activity, R.id.textViewExt2, "张伟2");

        // The title starts the member-management screen. startNext runs it, a tap on the row at
        // position 1 picks the second member, and returnResult hands that choice back to the query
        // screen.
        click(activity, R.id.layoutTitle);
        assertEquals(InsuranceManagementActivity.class.getName(),
                shadowOf(activity).peekNextStartedActivity().getComponent().getClassName());
        Activity members = startNext(activity).get();
        awaitCount(members, 2);
        row(listView(members, R.id.insuranceListView), 1).performClick();
        returnResult(activity, members);

        awaitText(activity, R.id.textViewExt2, "李娜2");
        assertEquals("李娜", text(activity, R.id.textViewTitle));
        // an empty value keeps the old text
        assertEquals("在职", text(activity, R.id.textViewExt9));
    }

    @Test
    public void aChosenMemberWithoutSocialInsuranceAuthGetsThePopupForThatMember() throws Exception {
        signIn();
        memberWithRecord("张伟", ACCOUNT, "0", false, "在职");
        Map<String, Object> lina = memberWithRecord("李娜", ID_LINA, "1", true, "在职");
        // sitype set to false brings the popup for this member once it is chosen, even though auth
        // is true.
        lina.put("sitype", false);
        SiQueryActivity activity = open(new Intent());
        advance(500);
        awaitText(activity, R.id.textViewTitle, "张伟");
        advance(200);
        popup().dismiss();

        click(activity, R.id.layoutTitle);
        Activity members = startNext(activity).get();
        awaitCount(members, 2);
        row(listView(members, R.id.insuranceListView), 1).performClick();
        returnResult(activity, members);
        assertEquals("李娜", text(activity, R.id.textViewTitle));
        assertTrue(popup().isShowing());
        assertEquals("李娜尚未认证，请先领取电子社保卡完成认证",
                ((TextView) popup().getContentView().findViewById(R.id.textViewNote)).getText().toString());
        popup().getContentView().findViewById(R.id.buttonOkay).performClick();
        assertEquals(Arrays.asList("signAndIssue", "LYCSYKT", lina.get("id"), "李娜", ID_LINA, "", ""), awaitSdkRequest());

        // the same choice over the bus (below API 21)
        activity.onAgentEvent(new AgentEvent(SiQueryActivity.REQUEST_CODE_INSURANCE_SELECT, Activity.RESULT_OK,
                shadowOf(members).getResultIntent()));
        assertTrue(popup().isShowing());
        // The choice delivered as an AgentEvent raises the popup again without querying the
        // record, so ext2 stays empty.
        assertEquals("", text(activity, R.id.textViewExt2));
    }

    @Test
    public void anAccountWithNoMemberAddsOneOrClosesOnCancel() throws Exception {
        signIn();
        SiQueryActivity cancelled = open(new Intent());
        // With no member on the account, the first screen started is the add form. Cancelling it
        // finishes the query screen.
        shadowOf(cancelled).receiveResult(awaitAddForm(cancelled), Activity.RESULT_CANCELED, null);
        assertTrue(cancelled.isFinishing());

        SiQueryActivity activity = open(new Intent());
        awaitAddForm(activity);
        Activity form = startNext(activity).get();
        // The backend adds a member unauthorized, so once the form's result returns, the new
        // member becomes the title and the popup shows.
        submitAddForm(form, "张伟", ACCOUNT);
        returnResult(activity, form);
        assertEquals("张伟", text(activity, R.id.textViewTitle));
        assertTrue(popup().isShowing());
    }

    /**
     * Advances 500 ms and waits for a started activity. It then checks that this is the base-info
     * form and returns its intent for the caller to answer or start.
     */
    private Intent awaitAddForm(final SiQueryActivity activity) throws InterruptedException {
        advance(500);
        waitFor(new Condition() {
            @Override
            public boolean met() {
                return shadowOf(activity).peekNextStartedActivity() != null;
            }
        });
        Intent intent = shadowOf(activity).peekNextStartedActivity();
        assertEquals(InsuranceBaseInfoActivity.class.getName(), intent.getComponent().getClassName());
        return intent;
    }

    @Test
    public void theDefaultMemberIsTheSavedSelectionElseTheSelfMemberElseNone() throws Exception {
        final List<PersonInfoEntity> found = new ArrayList<>();
        // The callbacks only collect the entity, so each getData answer adds one item to found,
        // which is what answered waits for.
        DefaultInsuranceAgent agent = new DefaultInsuranceAgent(context) {
            @Override
            protected void onGetDataSuccess(PersonInfoEntity entity) {
                found.add(entity);
            }

            @Override
            protected void onGetDataError(int statusCode, List<Header> headers, int errorCode, String rawResponse, Throwable throwable) {
            }
        };
        Condition answered = new Condition() {
            @Override
            public boolean met() {
                return found.size() == 1;
            }
        };
        signIn();
        agent.getData();
        waitFor(answered);
        // With no member listed and nothing saved, the agent answers null.
        assertNull(found.remove(0));

        addMember("李娜", ID_LINA, "1", true, true);
        addMember("张伟", ACCOUNT, "0", true, true);
        agent.getData();
        waitFor(answered);
        // Two members are listed with the self member second, and the self member, relation "0",
        // is chosen.
        assertEquals("张伟", found.remove(0).getName());

        InsuranceUtils.saveInsurance(context, JsonUtil.decode("{\"id\":\"7\",\"name\":\"王芳\"}", PersonInfoEntity.class));
        // A saved selection wins over the self member. It is checked without waiting, so the
        // answer comes without a network round trip.
        agent.getData();
        assertEquals("王芳", found.remove(0).getName());
    }
}
