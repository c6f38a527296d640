/*
 * Shows messages from a private SQLite table in a two-line list and refreshes that table from the
 * server. onCreate creates the table if needed, shows what is stored, then sends request 11.
 * onResponse writes each returned item into the table and requeries. onDestroy cancels pending
 * requests before closing the cursor and the database.
 */
package com.welmenex.service.pull.ui;

import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;

import app.api.ApiRequest;
import app.core.common.network.ApiRequestQueue;

import com.welmenex.filmaa.R;

import ir.yrajabi.BetterActivity;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/** The messages pulled from the server, kept in a local table and listed newest first. */
public class MessagesDbActivity extends BetterActivity implements ApiRequest.ApiCallback {

    public SQLiteDatabase db;
    public SimpleCursorAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list);
        db = openOrCreateDatabase("messages.db", MODE_PRIVATE, null);
        db.execSQL("CREATE TABLE IF NOT EXISTS messages (id INTEGER PRIMARY KEY, title TEXT, body TEXT, date)");
        adapter = new SimpleCursorAdapter(this, android.R.layout.simple_list_item_2, null,
                new String[]{"title", "body"}, new int[]{android.R.id.text1, android.R.id.text2}, 0);
        ListView list = new ListView(this);
        list.setAdapter(adapter);
        ((ViewGroup) findViewById(R.id.container)).addView(list);
        showMessages();
        new ApiRequest(this, new HashMap<>(), 11, this, false).send(this, false, 0);
    }

    public void showMessages() {
        // The cursor adapter needs an _id column, hence the alias; id breaks ties between messages
        // with the same date.
        adapter.changeCursor(db.rawQuery("SELECT id AS _id, title, body FROM messages ORDER BY date DESC, id DESC", null));
    }

    @Override
    public void onResponse(int id, JSONObject response) {
        JSONArray list = response.optJSONArray("list");
        for (int i = 0; list != null && i < list.length(); i++) {
            JSONObject m = list.optJSONObject(i);
            // INSERT OR REPLACE keys on id, so a message pulled again overwrites its row instead
            // of adding a second one; a missing id reads as 0.
            db.execSQL("INSERT OR REPLACE INTO messages VALUES (?, ?, ?, ?)",
                    new Object[]{m.optLong("id"), m.optString("title"), m.optString("body"), m.opt("date")});
        }
        showMessages();
    }

    @Override
    protected void onDestroy() {
        // Cancelling first keeps a late response from writing to the database that is closed two
        // lines below.
        ApiRequestQueue.cancelAll(this, this);
        adapter.changeCursor(null);
        db.close();
        super.onDestroy();
    }
}
