package com.neusoft.gopayly.siquery;

import android.widget.TextView;

import com.neusoft.gopayly.AppTestBase;
import com.neusoft.gopayly.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.LinkedHashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;

public class SiQueryActivityTest extends AppTestBase {

    private Map<String, Object> record(String name, String idCardNo) {
        Map<String, Object> record = new LinkedHashMap<>();
        for (int i = 2; i <= 14; i++) {
            record.put("ext" + i, "v" + i);
        }
        record.put("ext2", name);
        record.put("ext4", idCardNo);
        return record;
    }

    @Test
    public void theSelfMemberIsQueriedAndItsRecordShown() throws Exception {
        signIn();
        Map<String, Object> self = addMember("张伟", "41030219880315123x", "0", true, true);
        backend.putRecord((String) self.get("id"), record("张伟", "41030219880315123x"));
        SiQueryActivity activity = Robolectric.buildActivity(SiQueryActivity.class).setup().get();
        advance(500);

        waitForText((TextView) activity.findViewById(R.id.textViewExt14), "v14");
        assertEquals("张伟", text(activity, R.id.textViewTitle));
        assertEquals("张伟", text(activity, R.id.textViewExt2));
        assertEquals("4103**********123X", text(activity, R.id.textViewExt4));
        assertEquals("v9", text(activity, R.id.textViewExt9));
    }
}
