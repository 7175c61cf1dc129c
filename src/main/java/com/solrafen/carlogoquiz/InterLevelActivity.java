/*
 * Shows a screen between levels with one of five transition messages picked at random, applies the
 * custom font to its button and texts, and closes itself when the button is pressed.
 */
package com.solrafen.carlogoquiz;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.util.Random;

public class InterLevelActivity extends Activity {

    private static Random random = new Random();
    private static final int[] levelTransitionTexts = { R.string.level_trans_1, R.string.level_trans_2, R.string.level_trans_3, R.string.level_trans_4, R.string.level_trans_5 };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_interlevel);

        Button btn = findViewById(R.id.btn_next_level);
        btn.setTypeface(FontLoader.load(this));
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        TextView txtNext = findViewById(R.id.txt_next_level);
        txtNext.setTypeface(FontLoader.load(this));
        // nextInt(length) yields 0..4, a valid index into the five messages.
        int i = random.nextInt(levelTransitionTexts.length);
        txtNext.setText(levelTransitionTexts[i]);

        TextView coins = findViewById(R.id.txt_next_level_coins);
        coins.setTypeface(FontLoader.load(this));
    }
}
