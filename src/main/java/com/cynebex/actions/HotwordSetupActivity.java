package com.cynebex.actions;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.cynebex.keycut.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Records the hotwords HotwordsActivity listens for, in the prefs file "prefs_hotwords": the set
 * "prefs_hotwords_entries" names the entries, and hotword__K, action__K, broadcast__K and label__K
 * hold each one's phrase, action, broadcast flag and label. The key K is the phrase itself. A
 * phrase is typed, its action is then picked in ActionPickerTabs; tapping an entry removes it.
 */
public class HotwordSetupActivity extends ListActivity {

    private static final String PREFS = "prefs_hotwords";
    private static final String ENTRIES = "prefs_hotwords_entries";
    private static final int REQUEST_PICK_ACTION = 691;

    private EditText mPhraseText;
    /**
     * The phrase whose action is being picked. Static, like the toolbox's slot key, so it survives
     * this activity being recreated while the picker is in front.
     */
    private static String sPendingPhrase;
    private final List<String> mKeys = new ArrayList<String>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hotword_setup);

        mPhraseText = (EditText) findViewById(R.id.hotwordText);
        findViewById(R.id.addHotword).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                pickAction();
            }
        });
        refresh();
    }

    private SharedPreferences getPrefs() {
        return getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private void refresh() {
        SharedPreferences prefs = getPrefs();
        mKeys.clear();
        mKeys.addAll(prefs.getStringSet(ENTRIES, new HashSet<String>()));
        List<String> rows = new ArrayList<String>();
        for (String key : mKeys) {
            rows.add(getString(R.string.hotword_entry, prefs.getString("hotword__" + key, key),
                    prefs.getString("label__" + key, "")));
        }
        setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, rows));
    }

    private void pickAction() {
        String phrase = mPhraseText.getText().toString().trim();
        if (phrase.equals("")) {
            Toast.makeText(this, R.string.hotword_phrase_missing, Toast.LENGTH_SHORT).show();
            return;
        }
        sPendingPhrase = phrase;
        Intent i = new Intent(this, ActionPickerTabs.class);
        i.putExtra("com.cynebex.actions.keycut.extra.HIDE_HOTWORDS", true);
        i.putExtra("com.cynebex.actions.keycut.extra.CORE_KEY", "hotword");
        startActivityForResult(i, REQUEST_PICK_ACTION);
    }

    /**
     * Stores the picked action like the toolbox does: a broadcast result keeps only its action
     * string, anything else the whole intent as a URI.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_PICK_ACTION || resultCode != RESULT_OK || data == null
                || sPendingPhrase == null) {
            return;
        }
        String action = data.getStringExtra("com.cynebex.actions.keycut.extra.BROADCAST_INTENT");
        boolean isBroadcast = (action != null);
        if (!isBroadcast) {
            action = data.toUri(0);
        }
        String label = data.getStringExtra("com.cynebex.actions.keycut.extra.SHORTCUT_LABEL");
        String key = sPendingPhrase;

        SharedPreferences prefs = getPrefs();
        Set<String> entries = new HashSet<String>(prefs.getStringSet(ENTRIES, new HashSet<String>()));
        entries.add(key);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putStringSet(ENTRIES, entries);
        editor.putString("hotword__" + key, sPendingPhrase);
        editor.putString("action__" + key, action);
        editor.putBoolean("broadcast__" + key, isBroadcast);
        editor.putString("label__" + key, label != null ? label : "");
        editor.commit();

        sPendingPhrase = null;
        mPhraseText.setText("");
        refresh();
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        final String key = mKeys.get(position);
        new AlertDialog.Builder(this)
                .setTitle(R.string.hotword_remove_title)
                .setMessage(getPrefs().getString("hotword__" + key, key))
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        remove(key);
                    }
                })
                .setNegativeButton(android.R.string.no, null)
                .show();
    }

    private void remove(String key) {
        SharedPreferences prefs = getPrefs();
        Set<String> entries = new HashSet<String>(prefs.getStringSet(ENTRIES, new HashSet<String>()));
        entries.remove(key);
        prefs.edit()
                .putStringSet(ENTRIES, entries)
                .remove("hotword__" + key)
                .remove("action__" + key)
                .remove("broadcast__" + key)
                .remove("label__" + key)
                .commit();
        refresh();
    }
}
