package com.pelveno.reader.pdfviewer.imagetoword;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.CheckBox;
import android.widget.TextView;

import com.pelveno.reader.pdfviewer.imagetoword.activities.HomeActivity;
import com.pelveno.reader.pdfviewer.imagetoword.activities.PrivacyPolicyActivity;
import com.pelveno.reader.pdfviewer.imagetoword.activities.StartUpActivity;
import com.pelveno.reader.pdfviewer.imagetoword.utility.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Consent on the start screen and the privacy policy link. */
@RunWith(RobolectricTestRunner.class)
public class StartUpActivityTest {

    @Test
    public void getStartedNeedsConsentThenOpensHome() {
        StartUpActivity activity = Robolectric.buildActivity(StartUpActivity.class).setup().get();
        TextView getStarted = activity.findViewById(R.id.btnGetStarted);

        getStarted.performClick();
        assertEquals("Accept first privacy policy !!!", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());

        ((CheckBox) activity.findViewById(R.id.checkbox)).setChecked(true);
        getStarted.performClick();
        assertTrue(activity.getSharedPreferences("imagetoword", Context.MODE_PRIVATE).getBoolean(Constants.TERMS, false));
        assertEquals(HomeActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void privacyLinkOpensThePolicyWhoseBackArrowCloses() {
        StartUpActivity activity = Robolectric.buildActivity(StartUpActivity.class).setup().get();
        TextView privacy = activity.findViewById(R.id.privacy_tv);
        Spanned text = (Spanned) privacy.getText();
        ClickableSpan link = text.getSpans(0, text.length(), ClickableSpan.class)[0];
        assertEquals("Privacy Policy", text.subSequence(text.getSpanStart(link), text.getSpanEnd(link)).toString());

        link.onClick(privacy);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(PrivacyPolicyActivity.class.getName(), intent.getComponent().getClassName());

        PrivacyPolicyActivity policy = Robolectric.buildActivity(PrivacyPolicyActivity.class, intent).setup().get();
        assertTrue(TestViews.texts(policy.getWindow().getDecorView()).contains(policy.getString(R.string.privacy_policy)));
        policy.findViewById(R.id.back_iv).performClick();
        assertTrue(policy.isFinishing());
    }
}
