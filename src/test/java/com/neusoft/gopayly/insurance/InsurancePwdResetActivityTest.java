/*
 * Drives the password-reset screen under Robolectric. Each test builds a fresh activity, fills the
 * two password fields, then presses submit or back, and checks the toast, whether the screen
 * finishes and the result it hands back. A faulty entry must leave the screen open. A matching
 * pair ends it with RESULT_OK and the password in the "pwd" extra.
 */
package com.neusoft.gopayly.insurance;

import android.app.Activity;

import com.neusoft.gopayly.AppTestBase;
import com.neusoft.gopayly.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class InsurancePwdResetActivityTest extends AppTestBase {

    @Test
    public void eachFaultyEntryToastsItsMessageAndStays() {
        InsurancePwdResetActivity activity = Robolectric.buildActivity(InsurancePwdResetActivity.class).setup().get();
        // Each row is password, confirmation and expected toast. The rows cover an empty password,
        // a blank confirmation, a mismatch, and a matching pair of five characters that fails the
        // length rule.
        String[][] cases = {
                {"", "135790", activity.getString(R.string.error_account_no_pwd)},
                {"135790", " ", activity.getString(R.string.error_account_no_repwd)},
                {"135790", "135791", activity.getString(R.string.error_account_diff_pwd)},
                {"13579", "13579", activity.getString(R.string.insurance_pwd_change_err1)},
        };
        // One activity serves every row, so the screen must stay open after each failure or the
        // later rows would act on a finishing activity.
        for (String[] entry : cases) {
            type(activity, R.id.editTextPwd, entry[0]);
            type(activity, R.id.editTextPwdConfirm, entry[1]);
            click(activity, R.id.buttonSubmit);
            assertEquals(entry[2], latestToast());
            assertFalse(activity.isFinishing());
        }
    }

    @Test
    public void backReturnsCanceled() {
        InsurancePwdResetActivity activity = Robolectric.buildActivity(InsurancePwdResetActivity.class).setup().get();
        activity.onBackPressed();

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }

    @Test
    public void twoEqualSixCharacterEntriesReturnThePassword() {
        InsurancePwdResetActivity activity = Robolectric.buildActivity(InsurancePwdResetActivity.class).setup().get();
        // The spaces around the first entry still match the plain confirmation, and the extra
        // holds the six characters without them.
        type(activity, R.id.editTextPwd, " 135790 ");
        type(activity, R.id.editTextPwdConfirm, "135790");
        click(activity, R.id.buttonSubmit);

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("135790", shadowOf(activity).getResultIntent().getStringExtra("pwd"));
    }
}
