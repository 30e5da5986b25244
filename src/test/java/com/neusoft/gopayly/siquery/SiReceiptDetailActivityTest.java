/*
 * Checks the transfer-detail screen. It is opened with an SIAccountTransferDTO extra and shows the
 * transfer's type, date and sum above a list with one row per belong-time entry. open numbers the
 * entries from 1, giving month "2024-0i" and amount "100.0i", so the entry at position 1 reads
 * 100.02. This single-digit pattern fits up to nine entries. The last test checks the DateUtil
 * conversion from yyyyMMdd to the dashed form.
 */
package com.neusoft.gopayly.siquery;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.neusoft.gopayly.AppTestBase;
import com.neusoft.gopayly.R;
import com.neusoft.gopayly.base.utils.DateUtil;
import com.neusoft.gopayly.siquery.data.BelongTimeContent;
import com.neusoft.gopayly.siquery.data.SIAccountTransferDTO;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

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
        // The sum matches the three entries built by the first test: 100.01 + 100.02 + 100.03 =
        // 300.06.
        dto.setChangeAmountSum("300.06");
        dto.setBelongTimeContents(contents);
        Intent intent = new Intent().putExtra("SIAccountTransferDTO", dto);
        return Robolectric.buildActivity(SiReceiptDetailActivity.class, intent).setup().get();
    }

    @Test
    public void showsTheTransferAndARowPerEntry() {
        SiReceiptDetailActivity activity = open(3);

        assertEquals("个人账户划入", text(activity, R.id.textViewTitle));
        // The change time 20240321, in yyyyMMdd form, shows as 2024-03-21.
        assertEquals("2024-03-21", text(activity, R.id.textViewDate));
        assertEquals("300.06", text(activity, R.id.textViewVaule));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layoutTitle).getVisibility());
        ListView listView = listView(activity, R.id.contentListView);
        assertEquals(3, listView.getAdapter().getCount());
        assertEquals("100.02", ((TextView) row(listView, 1).findViewById(R.id.textViewAmount)).getText().toString());

        // a pull down shows the refresh header, which goes 200 ms later
        ViewGroup pull = (ViewGroup) activity.findViewById(R.id.contentListView);
        pullDown(pull);
        assertEquals(View.VISIBLE, pull.getChildAt(0).getVisibility());
        advance(200);
        assertEquals(View.GONE, pull.getChildAt(0).getVisibility());
    }

    @Test
    public void withNoEntriesTheHeaderAndTheListAreHidden() {
        SiReceiptDetailActivity activity = open(0);

        // With no entries, both the column header and the list view are gone, not merely empty.
        assertEquals(View.GONE, activity.findViewById(R.id.layoutTitle).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.contentListView).getVisibility());
    }

    @Test
    public void dateUtilTurnsYyyyMMddIntoYMD() {
        assertEquals("2014-03-21", DateUtil.getStringByFormat(DateUtil.getDateByFormat("20140321", "yyyyMMdd"), DateUtil.dateFormatYMD));
        // Month 13 does not parse, so the date is null. Formatting a null date also gives null
        // rather than throwing.
        assertNull(DateUtil.getDateByFormat("20141321", "yyyyMMdd"));
        assertNull(DateUtil.getStringByFormat(null, DateUtil.dateFormatYMD));
    }
}
