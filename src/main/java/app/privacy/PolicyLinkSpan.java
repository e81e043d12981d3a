/*
 * Turns a stretch of text into a link that opens WebViewActivity on either the privacy policy URL
 * or the service agreement URL, chosen from the span's title. PrivacyDialog builds its two links
 * from this class.
 */
package app.privacy;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.lorbenia.xingchengka.activity.WebViewActivity;

import lib.app.base.net.ServiceUrls;
import lib.app.base.util.DebugLog;

public class PolicyLinkSpan extends ClickableSpan {

    private String title;
    private Context context;

    public PolicyLinkSpan(String title, Context context) {
        this.title = title;
        this.context = context;
    }

    @Override
    public void onClick(View widget) {
        // Clears the tap highlight so the link gets no coloured background when pressed.
        if (widget instanceof TextView) {
            ((TextView) widget).setHighlightColor(Color.TRANSPARENT);
        }
        DebugLog.log("点击了。。。666");
        Intent intent = new Intent();
        String ruleUrl;
        // A title containing 隐私 opens the privacy policy, and every other title, such as 《服务协议》,
        // opens the service agreement. A null title throws here.
        if (title.contains("隐私")) {
            intent.putExtra("TITLE", "隐私政策");
            ruleUrl =ServiceUrls.PRIVACY_URL;
        } else {
            intent.putExtra("TITLE", "服务协议");
            ruleUrl = ServiceUrls.SERVICE_URL;
        }
        intent.putExtra("URL",ruleUrl);
        intent.setClass(context, WebViewActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void updateDrawState(TextPaint ds) {

    }

}
