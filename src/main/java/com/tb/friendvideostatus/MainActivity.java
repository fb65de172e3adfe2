/*
 * Sets up the category screen. On a tap it starts VideoListActivity with the row's shown text as
 * "name" and the matching key from the category_keys array as "cat".
 */
package com.tb.friendvideostatus;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

/** The start: the categories; a tap opens that category's videos. */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Read by position, so category_keys must hold its keys in the same order as the list's
        // entries; in the tests, position 1 gives "Friendship" and "friendship".
        final String[] cats = getResources().getStringArray(R.array.category_keys);
        ListView lvCategory = findViewById(R.id.lvCategory);
        lvCategory.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent i = new Intent(MainActivity.this, VideoListActivity.class);
                i.putExtra("name", parent.getItemAtPosition(position).toString());
                i.putExtra("cat", cats[position]);
                startActivity(i);
            }
        });
    }
}
