/*
 * Exercises the member list, whose rows each offer a card button and a QR button. open builds the
 * activity and waits until the list holds the expected count, and keeps its controller in a field
 * so a test can pause and resume it to mimic coming back from another screen. Button taps are
 * checked against the request the SDK records. A return from the SDK must re-read the list five
 * seconds later, unless the screen closes first.
 */
package com.neusoft.gopayly.insurance;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import com.neusoft.gopayly.AppTestBase;
import com.neusoft.gopayly.R;
import com.neusoft.gopayly.insurance.data.PersonInfoEntity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.Map;

import static org.junit.Assert.assertEquals;

public class InsuranceQrListActivityTest extends AppTestBase {

    private static final String ID_LINA = "41030219900612262X";

    private ActivityController<InsuranceQrListActivity> controller;

    /**
     * Waiting for the given row count means the caller sees the list after the backend has
     * answered, not the empty list before it.
     */
    private InsuranceQrListActivity open(int members) throws InterruptedException {
        controller = Robolectric.buildActivity(InsuranceQrListActivity.class).setup();
        awaitCount(controller.get(), members);
        return controller.get();
    }

    private static void tap(Activity activity, int position, int button) {
        row(listView(activity, R.id.insuranceListView), position).findViewById(button).performClick();
    }

    @Test
    public void openingListsTheMembersAndAddingRereadsThemOnReturn() throws Exception {
        signIn();
        addMember("张伟", ACCOUNT, "0", true, true);
        InsuranceQrListActivity activity = open(1);

        actionBarButton(activity, R.id.buttonRight).performClick();
        Activity form = startNext(activity).get();
        submitAddForm(form, "李娜", ID_LINA);
        // Pausing and resuming stands for coming back from the add form. The list is read again on
        // resume, so it grows from one row to two, with the new member at position 1.
        controller.pause().resume();
        ListView listView = awaitCount(activity, 2);
        assertEquals("李娜", ((PersonInfoEntity) listView.getAdapter().getItem(1)).getName());
    }

    @Test
    public void anEmptyListSaysNoCardWasFound() throws Exception {
        signIn();
        final InsuranceQrListActivity activity = open(0);

        waitFor(new Condition() {
            @Override
            public boolean met() {
                return activity.findViewById(R.id.emptyView).getVisibility() == View.VISIBLE;
            }
        });
        assertEquals("未查询到电子社保卡", text(activity, R.id.emptyLabel));
    }

    @Test
    public void cardAndQrButtonsReachTheSdkAndAReturnRereadsTheListAfterFiveSeconds() throws Exception {
        signIn();
        Map<String, Object> self = addMember("张伟", ACCOUNT, "0", true, true);
        self.put("mgwId", "MGW0001");
        Map<String, Object> lina = addMember("李娜", ID_LINA, "1", false, false);
        InsuranceQrListActivity activity = open(2);

        tap(activity, 0, R.id.buttonQr);
        // The self member is authorized and carries mgwId MGW0001, so its QR button asks for a QR
        // code and passes that mgwId after the member id.
        assertEquals(Arrays.asList("getQrCode", "LYCSYKT", self.get("id"), "MGW0001", "张伟", ACCOUNT, ""), awaitSdkRequest());
        tap(activity, 0, R.id.buttonCard);
        assertEquals(Arrays.asList("signAndIssue", "LYCSYKT", self.get("id"), "张伟", ACCOUNT, "", ""), awaitSdkRequest());
        // an unauthorized member's QR button issues the card
        tap(activity, 1, R.id.buttonQr);
        assertEquals(Arrays.asList("signAndIssue", "LYCSYKT", lina.get("id"), "李娜", ID_LINA, "", ""), awaitSdkRequest());

        assertListRereadFiveSecondsAfterReturn(controller, 2);

        tap(activity, 1, R.id.buttonQr);
        awaitSdkRequest();
        // A second QR tap on the unauthorized row sends another issue request. Closing within five
        // seconds of coming back must then leave the pending re-read undone.
        assertNoRereadOnceClosedWithinFiveSeconds(controller, 3);
    }
}
