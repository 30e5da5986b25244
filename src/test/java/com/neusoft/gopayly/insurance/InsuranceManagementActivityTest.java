package com.neusoft.gopayly.insurance;

import android.widget.ListView;

import com.neusoft.gopayly.AppTestBase;
import com.neusoft.gopayly.R;
import com.neusoft.gopayly.core.ui.view.pull2fresh.PullToRefreshListView;
import com.neusoft.gopayly.insurance.data.PersonInfoEntity;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;

public class InsuranceManagementActivityTest extends AppTestBase {

    private static ListView list(InsuranceManagementActivity activity) {
        return ((PullToRefreshListView) activity.findViewById(R.id.insuranceListView)).getRefreshableView();
    }

    private static ListView awaitList(InsuranceManagementActivity activity, final int count) throws InterruptedException {
        final ListView listView = list(activity);
        waitFor(new Condition() {
            @Override
            public boolean met() {
                return listView.getAdapter().getCount() == count;
            }
        });
        return listView;
    }

    @Test
    public void openingListsTheServersMembers() throws Exception {
        signIn();
        addMember("张伟", ACCOUNT, "0", true, true);
        addMember("李娜", "41030219900612262X", "1", false, false);
        InsuranceManagementActivity activity = Robolectric.buildActivity(InsuranceManagementActivity.class).setup().get();

        ListView listView = awaitList(activity, 2);
        assertEquals("李娜", ((PersonInfoEntity) listView.getAdapter().getItem(1)).getName());
    }
}
