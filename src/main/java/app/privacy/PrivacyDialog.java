/*
 * Builds the dialog that explains each requested permission and links to the service agreement and
 * privacy policy, leaving the agree action to the caller's listener. Bold headings, bold emphasis
 * words and two blue clickable links are prepared as separate SpannableStrings. They are then
 * appended to one TextView with plain strings in between, so the order of the appends is the
 * reading order.
 */
package app.privacy;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.TextView;

import com.lorbenia.xingchengka.R;

public class PrivacyDialog extends Dialog {
    public PrivacyDialog(Context context, View.OnClickListener agreeListener) {
        super(context, R.style.DialogTheme);
        setContentView(R.layout.privacy_dialog);
        findViewById(R.id.btn_agree).setOnClickListener(agreeListener);
        TextView privacyText = findViewById(R.id.txt_privacy);
        SpannableString t1 = new SpannableString("1、蓝牙权限:");
        SpannableString t2 = new SpannableString("2、位置权限:");
        SpannableString t3 = new SpannableString("3、存储权限:");
        SpannableString t4 = new SpannableString("4、设备信息权限:");
        SpannableString mark1 = new SpannableString("绝不");
        SpannableString mark2 = new SpannableString("一键登录");
        // Each StyleSpan covers its whole string, so a heading such as 1、蓝牙权限: is entirely bold
        // while the text appended after it stays plain.
        t1.setSpan(new StyleSpan(Typeface.BOLD),
                0, t1.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        t2.setSpan(new StyleSpan(Typeface.BOLD),
                0, t2.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        t3.setSpan(new StyleSpan(Typeface.BOLD),
                0, t3.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        t4.setSpan(new StyleSpan(Typeface.BOLD),
                0, t4.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        mark1.setSpan(new StyleSpan(Typeface.BOLD),
                0, mark1.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        mark2.setSpan(new StyleSpan(Typeface.BOLD),
                0, mark2.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        SpannableString link1 = new SpannableString("《服务协议》");
        SpannableString link2 = new SpannableString("《隐私政策》");
        // The title decides the target page: 《隐私政策》 contains 隐私 and opens the privacy policy, and
        // 《服务协议》 opens the service agreement.
        PolicyLinkSpan s1 = new PolicyLinkSpan("《服务协议》", context);
        PolicyLinkSpan s2 = new PolicyLinkSpan("《隐私政策》", context);
        // End index 6 is the full length of each six-character link string. If a link string is
        // changed, this bound must change too, or the span covers the wrong range or setSpan
        // throws.
        link1.setSpan(s1,0,6, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        link2.setSpan(s2,0,6, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        // PolicyLinkSpan draws no colour of its own, so this opaque blue is the only thing that
        // marks the links.
        link1.setSpan(new ForegroundColorSpan(Color.parseColor("#FF0090FF")),0,6, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        link2.setSpan(new ForegroundColorSpan(Color.parseColor("#FF0090FF")),0,6, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        // The titles named in this opening sentence are plain text. Only the link1 and link2
        // copies appended later respond to taps.
        privacyText.setText("请您务必审慎阅读、充分理解《服务协议》和《隐私政策》相关条款内容，特别是字体加粗标识的重要条款。为保证您正常使用服务，需向您申请以下权限:\n");
        privacyText.append(t1);
        privacyText.append("我们将使用蓝牙低功耗协议栈(BLE)探测并记录与您近距离接触过的蓝牙设备。\n");
        privacyText.append(t2);
        privacyText.append("服务");
        privacyText.append(mark1);
        privacyText.append("访问您的位置信息!但由于安卓6.0以上版本对数据保护的要求，应用使用蓝牙服务时，会强制要求开启位置访问权限。您在授权后如果关闭定位功能，不会影响服务的使用。\n");
        privacyText.append(t3);
        privacyText.append("行程卡会在您的设备本地存储与您近距离接触过的蓝牙设备信息，并会定期进行删除。该权限在一些系统中会描述为“访问您设备上的照片或媒体”。\n");
        privacyText.append(t4);
        privacyText.append("服务会通过该权限获取您的移动网络信息，为您提供运营商");
        privacyText.append(mark2);
        privacyText.append("服务。\n" +
                "您可阅读");
        privacyText.append(link1);
        privacyText.append("和");
        privacyText.append(link2);
        privacyText.append("了解详细信息。如果您不同意其中的内容,我们将无法为您提供服务。\n\n");
        privacyText.append("如您同意，请点击“同意”开始接受我们的服务。");
        // Without LinkMovementMethod the TextView does not pass taps to ClickableSpans, so neither
        // link would open anything.
        privacyText.setMovementMethod(LinkMovementMethod.getInstance());

    }
}
