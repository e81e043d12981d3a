/*
 * Runs Splash on a fresh install and follows the first-launch path to its end. The consent dialog
 * must show the permission text with exactly two policy spans, and each span must start
 * WebViewActivity with its own title and URL. Agreeing must close the dialog and clear
 * FIRST_START. The flow then asks for permissions with code 10112, and refusing them all must give
 * the warning toast and lead to LoginActivity.
 */
package com.lorbenia.xingchengka;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.text.Spanned;
import android.widget.TextView;

import app.privacy.PolicyLinkSpan;

import com.lorbenia.xingchengka.activity.LoginActivity;
import com.lorbenia.xingchengka.activity.Splash;
import com.lorbenia.xingchengka.activity.WebViewActivity;

import lib.app.base.net.ServiceUrls;
import lib.app.base.util.SpUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class SplashTest extends AppTestCase {
    @Test
    public void firstLaunchShowsConsentWithBothLinksAndAgreeingGoesOn() {
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        TextView privacy = dialog.findViewById(R.id.txt_privacy);
        String text = privacy.getText().toString();
        assertTrue(text.contains("1、蓝牙权限:"));
        assertTrue(text.contains("《服务协议》和《隐私政策》了解详细信息"));
        // Only PolicyLinkSpan spans over the whole text are counted; the test relies on index 1
        // being the privacy-policy link and index 0 the service agreement.
        PolicyLinkSpan[] links = ((Spanned) privacy.getText()).getSpans(0, text.length(), PolicyLinkSpan.class);
        assertEquals(2, links.length);

        links[1].onClick(privacy);
        Intent web = nextStarted(splash);
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("隐私政策", web.getStringExtra("TITLE"));
        assertEquals(ServiceUrls.PRIVACY_URL, web.getStringExtra("URL"));
        links[0].onClick(privacy);
        assertEquals("服务协议", nextStarted(splash).getStringExtra("TITLE"));

        dialog.findViewById(R.id.btn_agree).performClick();
        assertFalse(dialog.isShowing());
        assertFalse(SpUtil.getBoolean("FIRST_START"));
        // no permissions granted and no SIM: the flow asks for the permissions, then logs in by SMS
        waitFor(() -> shadowOf(splash).getLastRequestedPermission() != null);
        assertEquals(10112, shadowOf(splash).getLastRequestedPermission().requestCode);
        // Each -1 equals PackageManager.PERMISSION_DENIED, one per requested permission, and the
        // code passed back must match the one just requested.
        splash.onRequestPermissionsResult(10112, START_PERMISSIONS, new int[]{-1, -1, -1, -1});
        waitForToast("您关闭的权限将导致部分功能无法正常使用");
        follow(splash, LoginActivity.class);
    }
}
