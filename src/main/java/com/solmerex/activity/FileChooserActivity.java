/*
 * Shows the sorted .wm names of the home folder and returns a choice to the activity that started
 * it for a result. Both modes fill the same list. Load mode hides the save row and answers an item
 * tap with the full path under MainActivity.EXTRA_FILE_CHOOSER. Save mode answers the save button
 * with the folder path under that key and the file name under "fileName". Any "type" value other
 * than "load", or none, gives save mode.
 */
package com.solmerex.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.solmerex.Common;
import com.solmerex.R;
import com.solmerex.languagelib.MultiLanguageUtil;

import java.io.File;
import java.io.FilenameFilter;
import java.util.Arrays;

/**
 * Lists the .wm files of the home folder. With extra "type" = "load" picking one returns its
 * path; with "saveas" a name and the save button return the home folder and the name. Back
 * returns RESULT_CANCELED.
 */
public class FileChooserActivity extends Activity {

    /**
     * Set from Common.getHomePath in onCreate; both listeners join names onto it.
     */
    private File home;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_file_chooser);

        home = new File(Common.getHomePath(this));
        boolean load = "load".equals(getIntent().getStringExtra("type"));
        setTitle(load ? R.string.load : R.string.save_as);

        // The filter is case-sensitive, so a file named "A.WM" is not listed.
        String[] names = home.list(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                return name.endsWith(".wm");
            }
        });
        // File.list gives null when home is not a readable folder; an empty array keeps the list
        // empty instead of failing in sort.
        if (names == null) {
            names = new String[0];
        }
        // Sorted in String order, so uppercase names come before lowercase ones and "b.wm" comes
        // after "a.wm".
        Arrays.sort(names);
        final ListView list = findViewById(R.id.file_list);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));

        final EditText name_et = findViewById(R.id.file_name_et);
        if (load) {
            findViewById(R.id.save_ll).setVisibility(View.GONE);
            list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    String name = (String) list.getItemAtPosition(position);
                    finish(new Intent().putExtra(MainActivity.EXTRA_FILE_CHOOSER, new File(home, name).getPath()));
                }
            });
        } else {
            findViewById(R.id.save_btn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Blank or spaces-only input leaves the activity open with nothing returned.
                    String name = name_et.getText().toString().trim();
                    if (name.isEmpty()) {
                        return;
                    }
                    // "moth" becomes "moth.wm" and "moth.wm" is kept as is; the check is
                    // case-sensitive, so "moth.WM" becomes "moth.WM.wm".
                    if (!name.endsWith(".wm")) {
                        name += ".wm";
                    }
                    finish(new Intent().putExtra(MainActivity.EXTRA_FILE_CHOOSER, home.getPath()).putExtra("fileName", name));
                }
            });
        }
    }

    /**
     * Sets RESULT_OK before finishing. Back does not pass through here, so the caller then gets
     * RESULT_CANCELED with no data.
     */
    private void finish(Intent result) {
        setResult(RESULT_OK, result);
        finish();
    }

    /**
     * Wraps the base context so the title and strings here use the language MultiLanguageUtil
     * keeps.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(MultiLanguageUtil.attachBaseContext(newBase));
    }
}
