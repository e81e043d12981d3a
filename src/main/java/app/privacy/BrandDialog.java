/*
 * Builds a dialog that tells the user where in the device settings to change how the app is
 * launched or run, and passes the single button's click to the caller. The constructor does
 * everything: it loads the layout, labels and wires the button, and builds the tip from a plain
 * lead-in, a bold settings path and a plain closing line.
 */
package app.privacy;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lorbenia.xingchengka.R;

public class BrandDialog extends Dialog {
    private Button agreeButton;
    TextView tipText;
    /**
     * Only type 0 selects the first wording, and every other value falls to the second. The button
     * only runs agreeListener, so dismissing the dialog is left to that listener.
     */
    public BrandDialog(Context context, View.OnClickListener agreeListener, int type) {
        super(context, R.style.DialogTheme);
        setContentView(R.layout.brand_dialog);
        agreeButton = findViewById(R.id.btn_agree_tip);
        agreeButton.setText("好的");
        agreeButton.setOnClickListener(agreeListener);
        tipText = findViewById(R.id.txt_tip_contact);
       // the settings path shown depends on the device type
       if(type == 0) {
            SpannableString agreeTip = new SpannableString("手机管家>应用启动管理>找到“通信行程卡”应用");
            // The bold span covers the whole path string, and TextView.append keeps spans, so only
            // the path is bold and the text around it stays plain.
            agreeTip.setSpan(new StyleSpan(Typeface.BOLD),
                    0, agreeTip.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            tipText.setText("为了给您提供更好的服务，您请在使用“通信行程卡”时前往");
            tipText.append(agreeTip);
            tipText.append("关闭自动管理功能并开启所有手动管理权限。");
        }else {
           SpannableString agreeTip = new SpannableString("智能管理器>【自动运行应用程序】菜单>找到“通信行程卡”应用");
           agreeTip.setSpan(new StyleSpan(Typeface.BOLD),
                   0, agreeTip.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

           tipText.setText("为了给您提供更好的服务，您请在使用“通信行程卡”时前往");
           tipText.append(agreeTip);
           tipText.append("打开开关。");
       }
        tipText.setMovementMethod(LinkMovementMethod.getInstance());
    }
}
