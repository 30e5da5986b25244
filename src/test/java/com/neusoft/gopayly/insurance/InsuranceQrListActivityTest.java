package com.neusoft.gopayly.insurance;

import android.widget.ListView;

import com.neusoft.gopayly.AppTestBase;
import com.neusoft.gopayly.R;
import com.neusoft.gopayly.core.ui.view.pull2fresh.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;

public class InsuranceQrListActivityTest extends AppTestBase {

    private static ListView awaitList(InsuranceQrListActivity activity, final int count) throws InterruptedException {
        final ListView listView = ((PullToRefreshListView) activity.findViewById(R.id.insuranceListView)).getRefreshableView();
        waitFor(new Condition() {
            @Override
            public boolean met() {
                return listView.getAdapter().getCount() == count;
            }
        });
        return listView;
    }

    @Test
    public void openingListsTheMembers() throws Exception {
        signIn();
        addMember("张伟", ACCOUNT, "0", true, true);
        addMember("李娜", "41030219900612262X", "1", false, false);
        InsuranceQrListActivity activity = Robolectric.buildActivity(InsuranceQrListActivity.class).setup().get();

        awaitList(activity, 2);
    }
}
