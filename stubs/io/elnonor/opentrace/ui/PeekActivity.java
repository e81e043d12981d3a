// Stands in for the OpenTrace Bluetooth tracing module's data viewer, which can't be had:
// the module is not served by any registry. Lists the records stored by d_4, newest first.
package io.elnonor.opentrace.ui;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import io.elnonor.opentrace.a_2.d_4;

public class PeekActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        JSONArray records = d_4.b();
        List<String> lines = new ArrayList<>();
        for (int i = 0; i < records.length(); i++) {
            JSONObject r = records.optJSONObject(i);
            lines.add(r.optString("peer") + "  " + r.optInt("rssi") + "dBm  "
                    + format.format(new Date(r.optLong("time"))));
        }
        TextView header = new TextView(this);
        header.setText("共 " + lines.size() + " 条记录");
        ListView list = new ListView(this);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, lines));
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(header);
        root.addView(list);
        setContentView(root);
    }
}
