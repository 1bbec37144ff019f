/*
 * Lists the names from R.array.langue_names as single-choice rows and checks the stored index. A
 * tap stores the new index, sets its locale on the application's Resources and starts MainActivity
 * in a fresh task. Row positions are also indexes into LOCALES through getLocale, so the two must
 * stay in the same order.
 */
package com.lorretra.application.view;

import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lorretra.applib.base.BaseActivity;
import com.lorretra.applib.utils.SPUtil;
import com.lorretra.application.Global;
import com.lorretra.application.R;

import java.util.Locale;

/**
 * App language: index 0 follows the system, the others are the languages the strings exist in.
 * The choice is stored under Global.DATA_APP_LANGUE (Application applies it at start), applied
 * at once, and the screens are started again in it.
 */
public class LangueActivity extends BaseActivity {

    /**
     * The null at index 0 is never returned, because getLocale handles index 0 before it reads the
     * array.
     */
    private static final Locale[] LOCALES = {null, Locale.ENGLISH};

    private ListView lvLangue;

    /**
     * The locale of a language index; 0 (and any unknown index) is the system's.
     */
    public static Locale getLocale(int index) {
        // Checking both ends keeps LOCALES[index] from throwing ArrayIndexOutOfBoundsException;
        // with two entries, an index of 5 gets the system locale.
        if (index <= 0 || index >= LOCALES.length) {
            // Resources.getSystem() holds the device's configuration rather than the app's changed
            // one, so index 0 follows the device language.
            return Resources.getSystem().getConfiguration().locale;
        }
        return LOCALES[index];
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_langue);
        lvLangue = (ListView) findViewById(R.id.lv_langue);
    }

    @Override
    protected void initVariables() {
        setStatusBarColor(getResources().getColor(R.color.colorBg));
        ((TextView) findViewById(R.id.tb_title)).setText(R.string.langue);
        lvLangue.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        lvLangue.setAdapter(new ArrayAdapter<>(mContext, android.R.layout.simple_list_item_single_choice,
                getResources().getStringArray(R.array.langue_names)));
        // The cast expects the stored value to be an Integer; with nothing stored, the default 0
        // checks the system row.
        lvLangue.setItemChecked((int) SPUtil.get(mContext, Global.DATA_APP_LANGUE, 0), true);
    }

    @Override
    protected void initListener() {
        findViewById(R.id.tb_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        lvLangue.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                SPUtil.put(mContext, Global.DATA_APP_LANGUE, position);
                Resources res = getApplicationContext().getResources();
                Configuration conf = res.getConfiguration();
                conf.setLocale(getLocale(position));
                // updateConfiguration changes the application-wide Resources, so screens created
                // after this use the new locale; screens already open keep their old text, which
                // is why the next step starts them again.
                res.updateConfiguration(conf, res.getDisplayMetrics());
                // NEW_TASK together with CLEAR_TASK ends every activity in the task, this one
                // included, and leaves MainActivity as the only screen.
                startActivity(new Intent(mContext, MainActivity.class)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
            }
        });
    }
}
