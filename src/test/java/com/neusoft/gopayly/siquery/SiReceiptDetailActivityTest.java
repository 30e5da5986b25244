package com.neusoft.gopayly.siquery;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.neusoft.gopayly.AppTestBase;
import com.neusoft.gopayly.R;
import com.neusoft.gopayly.core.ui.view.pull2fresh.PullToRefreshListView;
import com.neusoft.gopayly.siquery.data.BelongTimeContent;
import com.neusoft.gopayly.siquery.data.SIAccountTransferDTO;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;

public class SiReceiptDetailActivityTest extends AppTestBase {

    private static SiReceiptDetailActivity open(int entries) {
        List<BelongTimeContent> contents = new ArrayList<>();
        for (int i = 1; i <= entries; i++) {
            BelongTimeContent content = new BelongTimeContent();
            content.setBelongTime("2024-0" + i);
            content.setAmount("100.0" + i);
            contents.add(content);
        }
        SIAccountTransferDTO dto = new SIAccountTransferDTO();
        dto.setChangeType("个人账户划入");
        dto.setChangeTime("20240321");
        dto.setChangeAmountSum("300.06");
        dto.setBelongTimeContents(contents);
        Intent intent = new Intent().putExtra("SIAccountTransferDTO", dto);
        return Robolectric.buildActivity(SiReceiptDetailActivity.class, intent).setup().get();
    }

    @Test
    public void showsTheTransferAndARowPerEntry() {
        SiReceiptDetailActivity activity = open(3);

        assertEquals("个人账户划入", text(activity, R.id.textViewTitle));
        assertEquals("2024-03-21", text(activity, R.id.textViewDate));
        assertEquals("300.06", text(activity, R.id.textViewVaule));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layoutTitle).getVisibility());
        ListView listView = ((PullToRefreshListView) activity.findViewById(R.id.contentListView)).getRefreshableView();
        assertEquals(3, listView.getAdapter().getCount());
        assertEquals("100.02", ((BelongTimeContent) listView.getAdapter().getItem(1)).getAmount());
    }
}
