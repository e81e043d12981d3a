/*
 * Runs the app from Splash to the screen after login as a single Robolectric test, printing each
 * screen's visible texts under a label. The flow opens the consent dialog, follows its first
 * policy link, agrees, grants the start permissions and hands the result back to Splash. Splash
 * then opens either the one-key login, which needs a SIM set by system property, or the SMS login,
 * which reads the code the server issued for the phone.
 */
package com.lorbenia.xingchengka;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.text.Spanned;
import android.widget.EditText;
import android.widget.TextView;

import app.privacy.PolicyLinkSpan;

import com.lorbenia.xingchengka.activity.OneKeyLoginActivity;
import com.lorbenia.xingchengka.activity.Splash;
import com.lorbenia.xingchengka.activity.WebViewActivity;

import lib.app.base.net.ServiceUrls;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/**
 * The program's start (not one of the tests): the backend stand-in, then MyApplication and Splash
 * under Robolectric, as a user goes on from screen to screen, printing each screen and its texts.
 * -Dsim.phone=138... (-Dsim.operator=46000) gives the phone a SIM for the one-key login;
 * -Dphone=138... is the number for the SMS login.
 */
public class AppStart extends AppTestCase {
    @Test
    public void start() {
        System.out.println("[start] backend stand-in at " + ServiceUrls.SERVER);
        String simPhone = System.getProperty("sim.phone");
        // Without sim.phone no SIM number is set.
        if (simPhone != null) {
            sim(System.getProperty("sim.operator", "46000"), simPhone);
        }
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        show(splash);
        // The consent dialog is the latest dialog Splash showed during setup.
        Dialog consent = ShadowDialog.getLatestDialog();
        TextView privacy = consent.findViewById(R.id.txt_privacy);
        System.out.println("[dialog] " + privacy.getText());
        PolicyLinkSpan[] links = ((Spanned) privacy.getText()).getSpans(0, privacy.length(), PolicyLinkSpan.class);
        // The first link has to open WebViewActivity, or follow fails the run.
        links[0].onClick(privacy);
        show(follow(splash, WebViewActivity.class));
        consent.findViewById(R.id.btn_agree).performClick();
        System.out.println("[start] agreed");
        // Agreeing makes Splash ask for permissions, possibly after a delay, so the looper runs
        // until it does.
        waitFor(() -> shadowOf(splash).getLastRequestedPermission() != null);
        System.out.println("[start] permissions asked for and granted");
        grantStartPermissions();
        // A new int array holds only zeros, and 0 is PERMISSION_GRANTED, so every permission
        // counts as granted.
        int[] granted = new int[START_PERMISSIONS.length];
        splash.onRequestPermissionsResult(10112, START_PERMISSIONS, granted);
        Activity screen = follow(splash);
        show(screen);
        // Which login screen appears depends on whether a SIM was set above.
        if (screen instanceof OneKeyLoginActivity) {
            // Both check rows are tapped before the login button.
            screen.findViewById(R.id.rl_check1).performClick();
            screen.findViewById(R.id.rl_check2).performClick();
            screen.findViewById(R.id.btn_one_key_login).performClick();
        } else {
            String phone = System.getProperty("phone", "13800000001");
            ((EditText) screen.findViewById(R.id.edt_phone)).setText(phone);
            screen.findViewById(R.id.txt_getmsg).performClick();
            // The server creates the code, so this waits until one exists for this phone before
            // typing it.
            waitFor(() -> server.smsCode(phone) != null);
            ((EditText) screen.findViewById(R.id.edt_code)).setText(server.smsCode(phone));
            screen.findViewById(R.id.txt_check).performClick();
            screen.findViewById(R.id.btn_login).performClick();
        }
        // Prints the screen the login leads to.
        show(follow(screen));
    }

    private static void show(Activity screen) {
        System.out.println("[screen] " + screen.getClass().getSimpleName());
        // The multiline start anchor puts four spaces before every line of the texts.
        System.out.print(texts(screen.getWindow().getDecorView()).replaceAll("(?m)^", "    "));
    }
}
