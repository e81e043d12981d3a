/*
 * Tests what Splash does on later launches. It first compares the installed versionName with the
 * server's update data, where the current version goes on, an older one offers a skippable update
 * and a still older one forces the market. It then requests START_PERMISSIONS with code 10112 and
 * routes by the stored uuid, the SIM and the granted permissions. launch sets the version and
 * consent before building Splash.
 */
package com.lorbenia.xingchengka;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.lorbenia.xingchengka.activity.LoginActivity;
import com.lorbenia.xingchengka.activity.NoResultActivity;
import com.lorbenia.xingchengka.activity.OneKeyLoginActivity;
import com.lorbenia.xingchengka.activity.ResultActivity;
import com.lorbenia.xingchengka.activity.Splash;

import lib.app.base.util.SpUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

public class SplashStartTest extends AppTestCase {
    /**
     * The text the update dialog must show as its message.
     */
    private static final String DESC = "1. 优化行程卡查询速度\n2. 修复已知问题";

    /** Splash on a later launch (consent given) with the app at the given version. */
    private Splash launch(String versionName) {
        SpUtil.put("FIRST_START", false);
        // Writes versionName into the shadow package info, so the version check at start sees this
        // value.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = versionName;
        return Robolectric.buildActivity(Splash.class).setup().get();
    }

    private static AlertDialog updateDialog() {
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("版本更新", shadowOf(dialog).getTitle().toString());
        assertEquals(DESC, shadowOf(dialog).getMessage().toString());
        assertEquals("立即更新", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        // The dialog can't be cancelled, so only its buttons close it.
        assertFalse(shadowOf(dialog).isCancelable());
        return dialog;
    }

    private static void waitForPermissionRequest(Splash splash) {
        waitFor(() -> shadowOf(splash).getLastRequestedPermission() != null);
        assertEquals(10112, shadowOf(splash).getLastRequestedPermission().requestCode);
        // The request holds the full START_PERMISSIONS array in its order.
        assertArrayEquals(START_PERMISSIONS, shadowOf(splash).getLastRequestedPermission().requestedPermissions);
    }

    /** The progress dialog of the login by uuid closes, then LoginActivity comes one second later. */
    private static void loginAfterOneSecond(android.app.Activity from) {
        // Waits for a dialog to exist and then close, and expects no activity before one more
        // second passes.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && !ShadowDialog.getLatestDialog().isShowing());
        assertNull(nextStarted(from));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(LoginActivity.class.getName(), next(from));
    }

    @Test
    public void currentVersionGoesOnToThePermissionRequest() {
        Splash splash = launch("1.0.0");
        waitForPermissionRequest(splash);
        // At the current version no update dialog appears at all.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void skippableUpdateOffersBothButtonsAndSkippingGoesOn() {
        // At 0.9.5 the dialog keeps its skip button visible, and skipping goes on to the
        // permission request.
        Splash splash = launch("0.9.5");
        AlertDialog dialog = updateDialog();
        View skip = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
        assertEquals("暂不更新", ((android.widget.Button) skip).getText().toString());
        assertEquals(View.VISIBLE, skip.getVisibility());
        skip.performClick();
        waitForPermissionRequest(splash);
        assertFalse(splash.isFinishing());
    }

    @Test
    public void forcedUpdateOnlyOpensTheMarketAndFinishes() {
        Splash splash = launch("0.8.0");
        AlertDialog dialog = updateDialog();
        // At 0.8.0 the skip button is GONE, so updating is the only choice.
        assertEquals(View.GONE, dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent market = shadowOf(splash).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        // The market intent targets the app's own package, and Splash finishes without asking for
        // permissions.
        assertEquals("market://details?id=com.lorbenia.xingchengka", market.getDataString());
        assertTrue(splash.isFinishing());
        assertNull(shadowOf(splash).getLastRequestedPermission());
    }

    @Test
    public void storedUuidLogsInToTheResultScreens() {
        // Each SMS login stores that account's uuid, and the next launch routes by it to the same
        // screen.
        assertEquals(NoResultActivity.class.getName(), next(smsLogin("13800000004")));
        grantStartPermissions();
        assertEquals(NoResultActivity.class.getName(), next(launch("1.0.0")));

        assertEquals(ResultActivity.class.getName(), next(smsLogin("13800000001")));
        assertEquals(ResultActivity.class.getName(), next(launch("1.0.0")));
    }

    @Test
    public void unknownStoredUuidGoesToLogin() {
        // A uuid the server does not know.
        SpUtil.put("uuid", "0123456789abcdef0123456789abcdef");
        grantStartPermissions();
        loginAfterOneSecond(launch("1.0.0"));
    }

    @Test
    public void carrierPreLoginOpensOneKeyLoginForEachOperator() {
        grantStartPermissions();
        // Each SIM operator code must produce its own operator line on the one-key screen.
        String[][] sims = {{"46000", "13800000001", "中国移动"}, {"46003", "13800000002", "中国电信"},
                {"46001", "13800000005", "中国联通"}};
        for (String[] sim : sims) {
            sim(sim[0], sim[1]);
            OneKeyLoginActivity screen = follow(launch("1.0.0"), OneKeyLoginActivity.class);
            assertEquals(sim[1].substring(0, 3) + "****" + sim[1].substring(7),
                    text(screen, R.id.moblie_account_desensphone));
            assertEquals("手机认证服务由" + sim[2] + "提供", text(screen, R.id.txt_operator));
        }
    }

    @Test
    public void simWithoutNumberGoesToLogin() {
        grantStartPermissions();
        // A SIM without a number gives the no-SIM toast, then LoginActivity one second later.
        sim("46000", null);
        Splash splash = launch("1.0.0");
        waitForToast("您的手机未安装sim卡,为您跳转至手机查询界面");
        assertNull(nextStarted(splash));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(LoginActivity.class.getName(), next(splash));
    }

    @Test
    public void deniedPhoneStateIsToastedAndGoesToLogin() {
        sim("46000", "13800000001");
        Splash splash = launch("1.0.0");
        waitForPermissionRequest(splash);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_COARSE_LOCATION);
        // The second permission is denied and the other three are granted, which gives both toasts
        // and SMS login.
        splash.onRequestPermissionsResult(10112, START_PERMISSIONS, new int[]{0, -1, 0, 0});
        assertTrue(ShadowToast.showedToast("您关闭的权限将导致部分功能无法正常使用"));
        assertTrue(ShadowToast.showedToast("您当前未开启读取手机状态权限,请现在设置中开启该权限"));
        assertEquals(LoginActivity.class.getName(), next(splash));
    }
}
