/*
 * Builds one centered text page for each entry of the intro_pages string array, flips to the next
 * page on each tap, and closes when the done button is pressed.
 */
package com.welmenex.irib;

import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.appcompat.app.AppCompatActivity;

import com.welmenex.filmaa.R;

/** A few pages about the app (a tap shows the next) and a button that closes them. */
public class IntroActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_intro);
        ViewFlipper pages = findViewById(R.id.intro_pages);
        for (String text : getResources().getStringArray(R.array.intro_pages)) {
            TextView page = new TextView(this);
            page.setGravity(Gravity.CENTER);
            page.setTextSize(22);
            page.setText(text);
            pages.addView(page);
        }
        // ViewFlipper wraps around, so a tap on the last page returns to the first; only the done
        // button leaves.
        pages.setOnClickListener(v -> pages.showNext());
        findViewById(R.id.intro_done).setOnClickListener(v -> finish());
    }
}
