/*
 * Tests the SMS login screen. Requesting a code starts a 60-second countdown on the button that
 * blocks new requests, and missing input is toasted in a fixed order: agreement, then phone, then
 * code. A right code opens ResultActivity, a wrong one clears the code field, and the clear icons,
 * agreement boxes and guide link each change the views. Clicks are followed by main-looper idles
 * so posted handlers run before the asserts.
 */
package com.lorbenia.xingchengka;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.lorbenia.xingchengka.activity.LoginActivity;
import com.lorbenia.xingchengka.activity.ResultActivity;
import com.lorbenia.xingchengka.activity.WebViewActivity;

import lib.app.base.config.AppConfig;
import lib.app.base.net.ServiceUrls;
import lib.app.base.util.SpUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

public class LoginActivityTest extends AppTestCase {
    /**
     * Fills in the phone number, taps get-code and idles the main looper so the click's posted
     * work runs.
     */
    private static void requestCode(Activity login, String phone) {
        type(login, R.id.edt_phone, phone);
        login.findViewById(R.id.txt_getmsg).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Lets the server answer while the clock stands still. */
    private static void settle(java.util.function.BooleanSupplier condition) throws InterruptedException {
        // At most 500 rounds of 10 ms, about five seconds; sleeping gives network threads time,
        // and idle runs only tasks already due, so the countdown does not advance.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Fails the test if the condition never held inside the limit.
        assertTrue(condition.getAsBoolean());
    }

    @Test
    public void smsCodeStartsSixtySecondCountdownThatBlocksNewRequests() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        String phone = "13800000002";
        requestCode(login, phone);
        // The label reads 60 as soon as the button is tapped, before the server answers.
        assertEquals("60秒后重试", text(login, R.id.txt_getmsg));
        settle(() -> ShadowToast.showedToast("短信验证码发送成功"));
        String code = server.smsCode(phone);
        assertTrue(code.matches("\\d{6}"));
        // The progress dialog has closed once the code is sent.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("59秒后重试", text(login, R.id.txt_getmsg));
        // Tapping during the countdown opens no dialog; the unchanged code at the end shows that
        // no new one was issued.
        login.findViewById(R.id.txt_getmsg).performClick();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // 1 + 58 seconds bring the label from 60 to 1; the sixtieth second restores the get-code
        // text.
        for (int i = 0; i < 58; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        assertEquals("1秒后重试", text(login, R.id.txt_getmsg));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("获取验证码", text(login, R.id.txt_getmsg));
        assertEquals(code, server.smsCode(phone));
    }

    @Test
    public void rightCodeOpensResultAndMissingInputsAreToasted() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The agreement box is checked first, so nothing else is examined while it is unticked.
        login.findViewById(R.id.btn_login).performClick();
        assertTrue(ShadowToast.showedToast("请先阅读并勾选查询协议"));
        login.findViewById(R.id.txt_check).performClick();
        // A ten-digit number is toasted as a missing phone number.
        type(login, R.id.edt_phone, "1380000000");
        login.findViewById(R.id.btn_login).performClick();
        assertTrue(ShadowToast.showedToast("请填写手机号"));
        type(login, R.id.edt_phone, "13800000001");
        // A five-digit code is toasted as a missing code.
        type(login, R.id.edt_code, "12345");
        login.findViewById(R.id.btn_login).performClick();
        assertTrue(ShadowToast.showedToast("请填写验证码"));

        assertEquals(ResultActivity.class.getName(), next(smsLogin("13800000001")));
        // A successful login sets deviceCheck and stores a uuid.
        assertTrue(AppConfig.deviceCheck);
        assertFalse(SpUtil.getString("uuid", "").isEmpty());
    }

    @Test
    public void wrongCodeIsToastedAndCleared() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.txt_check).performClick();
        type(login, R.id.edt_phone, "13900000000");
        type(login, R.id.edt_code, "000000");
        login.findViewById(R.id.btn_login).performClick();
        waitForToast("验证码错误");
        // A wrong code empties the code field and starts no activity.
        assertEquals("", text(login, R.id.edt_code));
        assertNull(nextStarted(login));
    }

    @Test
    public void clearIconsAgreementBoxesAndGuideLink() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        for (int[] pair : new int[][]{{R.id.edt_phone, R.id.img_phone_d}, {R.id.edt_code, R.id.img_code_d}}) {
            View icon = login.findViewById(pair[1]);
            // Each clear icon is hidden until its field has text, and a tap empties the field and
            // hides the icon again.
            assertEquals(View.INVISIBLE, icon.getVisibility());
            type(login, pair[0], "1");
            assertEquals(View.VISIBLE, icon.getVisibility());
            icon.performClick();
            assertEquals("", text(login, pair[0]));
            assertEquals(View.INVISIBLE, icon.getVisibility());
        }

        View button = login.findViewById(R.id.btn_login);
        login.findViewById(R.id.txt_check).performClick();
        // Ticking txt_check, then txt_check2, then unticking txt_check shows that
        // shape_login_btn_bg2 appears only while both boxes are ticked.
        assertEquals(R.drawable.shape_login_btn_bg, shadowOf(button.getBackground()).getCreatedFromResId());
        login.findViewById(R.id.txt_check2).performClick();
        assertEquals(R.drawable.shape_login_btn_bg2, shadowOf(button.getBackground()).getCreatedFromResId());
        login.findViewById(R.id.txt_check).performClick();
        assertEquals(R.drawable.shape_login_btn_bg, shadowOf(button.getBackground()).getCreatedFromResId());

        // The explain link opens the travel guide in WebViewActivity with this title and URL.
        login.findViewById(R.id.txt_explain).performClick();
        Intent guide = nextStarted(login);
        assertEquals(WebViewActivity.class.getName(), guide.getComponent().getClassName());
        assertEquals("行程指南", guide.getStringExtra("TITLE"));
        assertEquals(ServiceUrls.TRAVEL_GUIDE_URL, guide.getStringExtra("URL"));
    }
}
