/*
 * Logs in by SMS and drives the travel card and the no-result page with Robolectric's lifecycle,
 * looper and shadows. The phone number picks the backend answer: endings 0001, 0002, 0003 and 0005
 * give green, yellow, red and orange cards, and 0004 gives no record. The tests cover colour,
 * images, texts and highlighted cities; redraws from a stored stale answer after a restart or a
 * menu refresh; the menu pages and notices; exit followed by SMS or one-key login; the
 * dial-permission flow; the no-result page's ten-second refresh lock; and the vendor tip that
 * shows once per login. The shared helpers wrap the login path, the popup-menu lookup and the card
 * checks.
 */
package com.lorbenia.xingchengka;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import app.privacy.BrandDialog;

import com.lorbenia.xingchengka.activity.LoginActivity;
import com.lorbenia.xingchengka.activity.NoResultActivity;
import com.lorbenia.xingchengka.activity.OneKeyLoginActivity;
import com.lorbenia.xingchengka.activity.ResultActivity;
import com.lorbenia.xingchengka.activity.WebViewActivity;
import com.lorbenia.xingchengka.application.MyApplication;

import lib.app.base.config.AppConfig;
import lib.app.base.net.ServiceUrls;
import lib.app.base.util.SpUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

/** The travel card (ResultActivity) and the no-result page, opened after a real SMS login. */
public class TravelCardTest extends AppTestCase {
    /**
     * The tips line shared by green and yellow cards. Red shows it without REMINDER, and orange
     * uses its own wording.
     */
    private static final String TIPS = "结果包含您在前14天内到访的国家(地区)与停留4小时以上的国内城市";
    private static final String REMINDER = "\n色卡仅对到访地作提醒，不关联健康状况";
    /**
     * The toast shown when the no-result page sends a refresh; its absence is how the tests tell
     * that no request went out.
     */
    private static final String REFRESHING = "正在刷新数据,请稍后...";

    @Test
    public void eachColourShowsItsCard() {
        ResultActivity green = login(ResultActivity.class, "13800000001").get();
        assertCard(green, "#33A569", R.mipmap.withtext, TIPS + REMINDER, "0001", "北京,上海");
        assertCard(login(ResultActivity.class, "13800000002").get(), "#F7B92C", R.mipmap.yellow_top_bg,
                TIPS + REMINDER, "0002", "北京,成都");
        ResultActivity red = login(ResultActivity.class, "13800000003").get();
        assertCard(red, "#E43D1A", R.mipmap.img_red, TIPS, "0003", "北京,武汉,天津");
        Spanned cities = (Spanned) ((TextView) red.findViewById(R.id.txt_citys)).getText();
        // Only 武汉 is drawn red in the city line and the other cities stay black, as read by
        // colourAt.
        assertEquals(Color.RED, colourAt(cities, "武汉"));
        assertEquals(Color.BLACK, colourAt(cities, "北京"));
        ResultActivity orange = login(ResultActivity.class, "13800000005").get();
        assertCard(orange, "#FE8916", R.mipmap.img_orange, "您可能与确诊患者有过密切接触，请联系所在地医疗机构进行核酸检测\n"
                + "结果包含您在前14天内到访的国家（地区）与停留4小时以上的国内城市\n色卡仅做提醒，不关联健康状况", "0005", "广州");
        assertEquals(View.VISIBLE, orange.findViewById(R.id.ll_contact).getVisibility());
        assertEquals("您与患者接触时间段：2020.06.01-2020.06.14", text(orange, R.id.txt_contact));
    }

    @Test
    public void restartAndMenuRefreshRedrawFromTheNewAnswer() {
        login(ResultActivity.class, "13800000001");
        String uuid = MyApplication.getInstance().getUuidResponse().getUuid();
        // A stale orange answer under the current uuid. The card draws from it first, so only a
        // fresh request can turn it back to green with 0001's cities.
        String stale = "{\"uuid\":\"" + uuid + "\",\"phone\":\"138****0001\",\"color\":\"orange\","
                + "\"time\":\"2020.06.20 08:00:00\",\"message\":\"广州\",\"contact\":\"2020.06.01-2020.06.14\"}";
        storeResponse(stale);
        ActivityController<ResultActivity> controller = Robolectric.buildActivity(ResultActivity.class).setup();
        ResultActivity card = controller.get();
        // The update time comes from the stored answer, which proves the first draw used storage.
        assertEquals("更新于：2020.06.20 08:00:00", text(card, R.id.txt_time));
        // Pause, stop and restart run onRestart, which must request again; the wait ends once the
        // city line shows the fresh answer.
        controller.pause().stop().restart();
        waitFor(() -> text(card, R.id.txt_citys).endsWith("北京,上海"));
        assertCard(card, "#33A569", R.mipmap.withtext, TIPS + REMINDER, "0001", "北京,上海");

        // Storage is reset to the stale answer, so the green card must come from the menu refresh
        // rather than the earlier restart.
        storeResponse(stale);
        ResultActivity second = Robolectric.buildActivity(ResultActivity.class).setup().get();
        menuEntry(second, R.id.llayout_refresh).performClick();
        waitFor(() -> text(second, R.id.txt_citys).endsWith("北京,上海"));
        assertCard(second, "#33A569", R.mipmap.withtext, TIPS + REMINDER, "0001", "北京,上海");

        // no record any more: the no-result page takes the card's place, so back does not reopen it
        login(NoResultActivity.class, "13800000004");
        // The 0004 login gave a new uuid, so the stale answer is stored under it; the restart's
        // fresh request then finds no record.
        storeResponse(stale.replace(uuid, MyApplication.getInstance().getUuidResponse().getUuid()));
        ActivityController<ResultActivity> gone = Robolectric.buildActivity(ResultActivity.class).setup();
        gone.pause().stop().restart();
        follow(gone.get(), NoResultActivity.class);
        assertTrue(gone.get().isFinishing());
    }

    @Test
    public void menuOpensGuidesAndUploadNotice() {
        ResultActivity card = login(ResultActivity.class, "13800000001").get();
        assertEquals(View.GONE, menuEntry(card, R.id.llayout_data).getVisibility());
        assertOpensPage(card, menuEntry(card, R.id.llayout_help), "行程指南", ServiceUrls.TRAVEL_GUIDE_URL);
        assertOpensPage(card, menuEntry(card, R.id.llayout_color_rule), "色卡规则", ServiceUrls.COLOR_RULE_URL);
        menuEntry(card, R.id.llayout_upload).performClick();
        // Tapping upload must close the menu before the notice shows.
        assertFalse(shadowOf(app).getLatestPopupWindow().isShowing());
        AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(notice.isShowing());
        assertEquals("仅新冠肺炎确诊/疑似患者有权限上传数据", shadowOf(notice).getMessage().toString());
    }

    @Test
    public void exitClearsTheSessionThenLogsInAgain() {
        ResultActivity card = login(ResultActivity.class, "13800000001").get();
        AppConfig.phone = "138****0001"; // as a one-key login leaves it
        Dialog exit = openExitDialog(card);
        exit.findViewById(R.id.tvCancel).performClick();
        assertFalse(exit.isShowing());
        assertEquals("138****0001", AppConfig.phone);

        // no READ_PHONE_STATE: operator type -1, SMS login
        openExitDialog(card).findViewById(R.id.tvExit).performClick();
        // Exit empties AppConfig.phone, drops the uuid response in memory and in SpUtil, starts
        // LoginActivity and finishes the card.
        assertEquals("", AppConfig.phone);
        assertNull(MyApplication.getInstance().getUuidResponse());
        assertNull(SpUtil.getString("uuid", null));
        assertEquals(LoginActivity.class.getName(), nextStarted(card).getComponent().getClassName());
        assertTrue(card.isFinishing());

        // a China Mobile SIM: the carrier's one-key login
        ResultActivity again = login(ResultActivity.class, "13800000001").get();
        sim("46000", "13800000002");
        // With READ_PHONE_STATE granted, the operator code set above can be read, so exit takes
        // the one-key path. The SIM number ending 0002 comes back masked as the session phone.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        openExitDialog(again).findViewById(R.id.tvExit).performClick();
        assertNull(SpUtil.getString("uuid", null));
        follow(again, OneKeyLoginActivity.class);
        assertEquals("138****0002", AppConfig.phone);
    }

    @Test
    public void hotlineAsksForThePermissionThenConfirmsTheCall() {
        ResultActivity card = login(ResultActivity.class, "13800000001").get();
        card.findViewById(R.id.txt_10086).performClick();
        // Tapping the hotline only requests CALL_PHONE with code 10111; nothing is dialled before
        // the result comes back.
        assertEquals(10111, shadowOf(card).getLastRequestedPermission().requestCode);
        String[] call = {Manifest.permission.CALL_PHONE};
        card.onRequestPermissionsResult(10111, call, new int[]{-1});
        assertEquals("请允许拨号权限后再试", ShadowToast.getTextOfLatestToast());

        // The permission is granted on the shadow app and also reported as 0 (PERMISSION_GRANTED),
        // so a later check of the actual permission state passes as well.
        shadowOf(app).grantPermissions(call);
        card.onRequestPermissionsResult(10111, call, new int[]{0});
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("确定拨打电话：10086吗？", shadowOf(confirm).getMessage().toString());
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The main looper is idled before looking for the started call intent, so any work the
        // click posted has run.
        shadowOf(Looper.getMainLooper()).idle();
        Intent dial = nextStarted(card);
        assertEquals(Intent.ACTION_CALL, dial.getAction());
        assertEquals("tel:10086", dial.getDataString());
    }

    @Test
    public void webLinksOfBothCardScreensOpenTheirPages() {
        for (Class<? extends Activity> screen : List.of(ResultActivity.class, NoResultActivity.class)) {
            // 0001 has a record and opens the card; 0004 has none and opens the no-result page.
            Activity card = login(screen, screen == ResultActivity.class ? "13800000001" : "13800000004").get();
            assertOpensPage(card, card.findViewById(R.id.txt_server_rules), "服务协议", ServiceUrls.SERVICE_URL);
            assertOpensPage(card, card.findViewById(R.id.txt_privacy_rules), "隐私政策", ServiceUrls.PRIVACY_URL);
        }
    }

    @Test
    public void noResultRefreshLocksForTenSecondsAndRefreshesOnResume() {
        ActivityController<NoResultActivity> controller = login(NoResultActivity.class, "13800000004");
        NoResultActivity page = controller.get();
        assertFalse(ShadowToast.showedToast(REFRESHING)); // the first onResume does not refresh
        page.findViewById(R.id.btn_refresh).performClick();
        assertEquals(REFRESHING, ShadowToast.getTextOfLatestToast());
        waitFor(() -> text(page, R.id.btn_refresh).equals("10秒后重试"));
        // Toasts are cleared so that a request sent by either tap below would be counted.
        ShadowToast.reset();
        page.findViewById(R.id.btn_refresh).performClick();
        menuEntry(page, R.id.llayout_refresh).performClick();
        assertEquals(0, ShadowToast.shownToastCount()); // locked: nothing sent
        // Advancing the main looper 9.5 s leaves the countdown at one second, and one more second
        // unlocks the button.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(9500));
        assertEquals("1秒后重试", text(page, R.id.btn_refresh));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("刷新", text(page, R.id.btn_refresh));

        controller.pause().resume();
        assertEquals(REFRESHING, ShadowToast.getTextOfLatestToast());
        waitFor(() -> text(page, R.id.btn_refresh).equals("10秒后重试"));
    }

    @Test
    public void noResultRefreshWithARecordOpensTheCard() {
        login(ResultActivity.class, "13800000001");
        String uuid = MyApplication.getInstance().getUuidResponse().getUuid();
        // A stored answer for the 0001 uuid with every field but the phone empty. The refresh must
        // still find the record and open the card in the page's place.
        storeResponse("{\"uuid\":\"" + uuid + "\",\"phone\":\"138****0001\",\"color\":\"\",\"time\":\"\",\"message\":\"\",\"contact\":\"\"}");
        NoResultActivity page = Robolectric.buildActivity(NoResultActivity.class).setup().get();
        page.findViewById(R.id.btn_refresh).performClick();
        ResultActivity card = follow(page, ResultActivity.class);
        assertEquals("138****0001的动态行程卡", text(card, R.id.txt_phone));
        assertTrue(page.isFinishing());
    }

    @Test
    public void vendorTipShowsOnceAfterALogin() {
        // ShadowBuild's resetter restores the Build fields after the test
        ShadowBuild.setBrand("samsung");
        // Brand and manufacturer pick the tip's wording: Samsung text here, Huawei text below.
        ShadowBuild.setManufacturer("samsung");
        login(ResultActivity.class, "13800000001");
        BrandDialog tip = (BrandDialog) ShadowDialog.getLatestDialog();
        assertTrue(tip.isShowing());
        assertTrue(((TextView) tip.findViewById(R.id.txt_tip_contact)).getText().toString().contains("智能管理器>【自动运行应用程序】菜单"));
        // AppConfig.deviceCheck is false once the tip shows. The next card screen must then show
        // no new tip, while a fresh login does.
        assertFalse(AppConfig.deviceCheck);
        assertEquals("好的", ((TextView) tip.findViewById(R.id.btn_agree_tip)).getText().toString());
        tip.findViewById(R.id.btn_agree_tip).performClick();
        assertFalse(tip.isShowing());
        Robolectric.buildActivity(ResultActivity.class).setup();
        assertSame(tip, ShadowDialog.getLatestDialog());

        ShadowBuild.setBrand("HUAWEI");
        ShadowBuild.setManufacturer("HUAWEI");
        login(NoResultActivity.class, "13800000004");
        BrandDialog huawei = (BrandDialog) ShadowDialog.getLatestDialog();
        assertTrue(huawei.isShowing());
        assertTrue(((TextView) huawei.findViewById(R.id.txt_tip_contact)).getText().toString().contains("手机管家>应用启动管理"));
    }

    /** Logs in by SMS through LoginActivity and opens the screen it leads to. */
    private <T extends Activity> ActivityController<T> login(Class<T> screen, String phone) {
        LoginActivity login = smsLogin(phone);
        Intent[] next = new Intent[1];
        // The one-slot array carries the started intent out of the wait condition; waitFor repeats
        // until LoginActivity has started something.
        waitFor(() -> (next[0] = nextStarted(login)) != null);
        assertEquals(screen.getName(), next[0].getComponent().getClassName());
        // The screen is built from that intent, so it gets whatever extras LoginActivity put on
        // it.
        return Robolectric.buildActivity(screen, next[0]).setup();
    }

    private void assertCard(ResultActivity card, String colour, int topImage, String tips, String phoneEnd, String cities) {
        // The scroll view's background must be a ColorDrawable. Its colour is compared as the int
        // Color.parseColor gives, for example #33A569 for green.
        assertEquals(Color.parseColor(colour), ((ColorDrawable) card.findViewById(R.id.scrollView).getBackground()).getColor());
        ImageView top = card.findViewById(R.id.iv_top_bg);
        assertEquals(topImage, shadowOf(top.getDrawable()).getCreatedFromResId());
        assertEquals(tips, text(card, R.id.txt_tips));
        // After the prefix, the update time must match yyyy.MM.dd HH:mm:ss.
        assertTrue(text(card, R.id.txt_time).matches("更新于：\\d{4}\\.\\d\\d\\.\\d\\d \\d\\d:\\d\\d:\\d\\d"));
        assertEquals("138****" + phoneEnd + "的动态行程卡", text(card, R.id.txt_phone));
        assertEquals("您于前14天内到达或途径：" + cities, text(card, R.id.txt_citys));
        // Only the orange card may show the contact block, so the check is skipped for #FE8916.
        if (!colour.equals("#FE8916")) {
            assertEquals(View.GONE, card.findViewById(R.id.ll_contact).getVisibility());
        }
    }

    private static int colourAt(Spanned text, String word) {
        // getSpans returns the ForegroundColorSpans over the word's range, and the last one
        // returned is taken as the colour that shows.
        int at = text.toString().indexOf(word);
        ForegroundColorSpan[] spans = text.getSpans(at, at + word.length(), ForegroundColorSpan.class);
        return spans[spans.length - 1].getForegroundColor();
    }

    /** Taps the menu icon and returns the entry of the popup it shows. */
    private View menuEntry(Activity card, int entry) {
        card.findViewById(R.id.ivMenu).performClick();
        // The shadow application records the latest PopupWindow; it must be showing before an
        // entry can be tapped.
        PopupWindow menu = shadowOf(app).getLatestPopupWindow();
        assertTrue(menu.isShowing());
        return menu.getContentView().findViewById(entry);
    }

    private Dialog openExitDialog(Activity card) {
        menuEntry(card, R.id.llayout_exit).performClick();
        Dialog exit = ShadowDialog.getLatestDialog();
        assertTrue(exit.isShowing());
        return exit;
    }

    private static void assertOpensPage(Activity from, View link, String title, String url) {
        link.performClick();
        WebViewActivity page = follow(from, WebViewActivity.class);
        assertEquals(title, text(page, R.id.txt_title));
        // The shadow WebView records the last URL loaded. Back must finish the page, so the next
        // link starts from the card again.
        assertEquals(url, shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl());
        page.findViewById(R.id.img_back).performClick();
        assertTrue(page.isFinishing());
    }
}
