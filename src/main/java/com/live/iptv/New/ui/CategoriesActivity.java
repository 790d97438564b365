/*
 * Shows the playlist's category names in a list and, when one is tapped, opens ChannelActivity
 * with that name in the "category" extra.
 */
package com.live.iptv.New.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.live.iptv.New.Appdata;
import com.live.iptv.New.R;

import java.util.ArrayList;

public class CategoriesActivity extends AppCompatActivity {
    private ListView catList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_categories);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        // A snapshot of the keys in playlist order, taken once in onCreate: a later parse that
        // replaces Appdata.fileData does not change this list, and the click handler indexes the
        // same copy the adapter shows, so a position always maps to the name in that row.
        final ArrayList<String> categories = new ArrayList<>(Appdata.fileData.keySet());

        catList = findViewById(R.id.listview);
        catList.setAdapter(new ArrayAdapter<>(CategoriesActivity.this, R.layout.list_row, categories));

        catList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent i = new Intent(CategoriesActivity.this, ChannelActivity.class);
                i.putExtra("category", categories.get(position));
                startActivity(i);
            }
        });
    }
}
