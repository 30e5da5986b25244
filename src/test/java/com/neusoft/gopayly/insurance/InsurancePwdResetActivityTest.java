package com.neusoft.gopayly.insurance;

import android.app.Activity;

import com.neusoft.gopayly.AppTestBase;
import com.neusoft.gopayly.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class InsurancePwdResetActivityTest extends AppTestBase {

    @Test
    public void twoEqualSixCharacterEntriesReturnThePassword() {
        InsurancePwdResetActivity activity = Robolectric.buildActivity(InsurancePwdResetActivity.class).setup().get();
        type(activity, R.id.editTextPwd, " 135790 ");
        type(activity, R.id.editTextPwdConfirm, "135790");
        click(activity, R.id.buttonSubmit);

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("135790", shadowOf(activity).getResultIntent().getStringExtra("pwd"));
    }
}
