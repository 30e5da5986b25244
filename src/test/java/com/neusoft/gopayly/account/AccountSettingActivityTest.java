package com.neusoft.gopayly.account;

import android.support.v7.widget.SwitchCompat;

import com.neusoft.gopayly.AppTestBase;
import com.neusoft.gopayly.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

public class AccountSettingActivityTest extends AppTestBase {

    @Test
    public void openingShowsTheUserAndTheAuthOfTheSelfMember() throws Exception {
        signIn();
        addMember("张伟", ACCOUNT, "0", true, true);
        AccountSettingActivity activity = Robolectric.buildActivity(AccountSettingActivity.class).setup().get();

        assertEquals("张伟", text(activity, R.id.textViewName));
        assertEquals("4103**********1234", text(activity, R.id.textViewIdNo));
        assertEquals("138****5678", text(activity, R.id.textViewCurPhone));
        assertFalse(((SwitchCompat) activity.findViewById(R.id.switchGesture)).isChecked());
        waitForText((android.widget.TextView) activity.findViewById(R.id.textViewAuth), "已社保认证");
    }
}
