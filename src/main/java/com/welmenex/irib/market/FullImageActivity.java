/*
 * Shows the image from the "url" extra full screen through Glide, titled with the "caption" extra.
 */
package com.welmenex.irib.market;

import android.os.Bundle;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.welmenex.filmaa.R;

import ir.yrajabi.BetterActivity;

/** A product's image full screen, with its caption as the title. */
public class FullImageActivity extends BetterActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_full_image);
        setTitle(getIntent().getStringExtra("caption"));
        ImageView image = findViewById(R.id.full_image);
        Glide.with(this).load(getIntent().getStringExtra("url")).into(image);
    }
}
