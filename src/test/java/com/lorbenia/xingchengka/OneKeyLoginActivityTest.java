/*
 * Tests the one-key login screen reached from Splash with a SIM that has a number. oneKey checks
 * the masked number and the operator line on the way in. The tests cover login needing both
 * agreement boxes, the result screen chosen by the account, an unknown uuid falling back to SMS
 * login after one second, and the guide and other-login links.
 */
package com.lorbenia.xingchengka;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.lorbenia.xingchengka.activity.LoginActivity;
import com.lorbenia.xingchengka.activity.NoResultActivity;
import com.lorbenia.xingchengka.activity.OneKeyLoginActivity;
import com.lorbenia.xingchengka.activity.ResultActivity;
import com.lorbenia.xingchengka.activity.Splash;
import com.lorbenia.xingchengka.activity.WebViewActivity;

import lib.app.base.config.AppConfig;
import lib.app.base.net.ServiceUrls;
import lib.app.base.util.SpUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

public class OneKeyLoginActivityTest extends AppTestCase {
    /** A China Mobile SIM with the number, and the one-key login from Splash. */
    private OneKeyLoginActivity oneKey(String phone) {
        // Marks a later launch and drops any stored uuid, so Splash does not log in by uuid and
        // goes to carrier login instead.
        SpUtil.put("FIRST_START", false);
        SpUtil.remove("uuid");
        grantStartPermissions();
        sim("46000", phone);
        OneKeyLoginActivity screen = follow(Robolectric.buildActivity(Splash.class).setup().get(), OneKeyLoginActivity.class);
        // The first three digits, four stars, then the digits from index 7: "13800000001" gives
        // "138****0001".
        assertEquals(phone.substring(0, 3) + "****" + phone.substring(7), text(screen, R.id.moblie_account_desensphone));
        assertEquals("手机认证服务由中国移动提供", text(screen, R.id.txt_operator));
        return screen;
    }

    private static void tap(OneKeyLoginActivity screen, int... ids) {
        for (int id : ids) {
            screen.findViewById(id).performClick();
        }
    }

    @Test
    public void loginNeedsBothBoxesThenOpensTheResultScreen() {
        // One account has results and one has none, and each opens its own screen.
        String[][] cases = {{"13800000001", ResultActivity.class.getName()},
                {"13800000004", NoResultActivity.class.getName()}};
        for (String[] c : cases) {
            // Resetting the toasts makes the count of two cover only this round.
            ShadowToast.reset();
            OneKeyLoginActivity screen = oneKey(c[0]);
            // Login with no box ticked, then with only the first ticked, each gives the same toast
            // and no progress dialog.
            tap(screen, R.id.btn_one_key_login);
            tap(screen, R.id.rl_check1, R.id.btn_one_key_login);
            assertEquals(2, ShadowToast.shownToastCount());
            assertTrue(ShadowToast.showedToast("请先勾选同意使用协议"));
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
            tap(screen, R.id.rl_check2, R.id.btn_one_key_login);
            assertEquals(c[1], next(screen));
            // The uuid stored in preferences equals the one in AppConfig after login.
            assertEquals(AppConfig.uuid, SpUtil.getString("uuid", ""));
        }
    }

    @Test
    public void unknownUuidFallsBackToLoginAfterOneSecond() {
        OneKeyLoginActivity screen = oneKey("13800000002");
        // Replaces the uuid with one the server does not know, after the screen has been built.
        AppConfig.uuid = "0123456789abcdef0123456789abcdef";
        tap(screen, R.id.rl_check1, R.id.rl_check2, R.id.btn_one_key_login);
        // The dialog closes with no activity started; only after one more second come the toast,
        // LoginActivity and the finish.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertNull(nextStarted(screen));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(ShadowToast.showedToast("登录失败，请使用手机号登录"));
        assertEquals(LoginActivity.class.getName(), next(screen));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void otherLoginWayAndGuideLinks() {
        OneKeyLoginActivity screen = oneKey("13800000001");
        tap(screen, R.id.txt_check_rules);
        Intent guide = nextStarted(screen);
        assertEquals(WebViewActivity.class.getName(), guide.getComponent().getClassName());
        assertEquals("行程指南", guide.getStringExtra("TITLE"));
        assertEquals(ServiceUrls.TRAVEL_GUIDE_URL, guide.getStringExtra("URL"));
        // The other-login link opens SMS login and finishes this screen.
        tap(screen, R.id.txt_other_login_way);
        assertEquals(LoginActivity.class.getName(), next(screen));
        assertTrue(screen.isFinishing());
    }
}
