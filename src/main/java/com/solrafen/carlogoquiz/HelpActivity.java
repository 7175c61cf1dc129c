package com.solrafen.carlogoquiz;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

public class HelpActivity extends Activity {

    private void showNotEnoughCoins() {
        String message = getResources().getString(R.string.not_enough_coins);
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }

    // Checks each button that is clicked if user has enough coins to buy any of help will send
    // corresponding correct intent to the calling activity
    private View.OnClickListener helpClickListener = new View.OnClickListener() {

        int action;

        @Override
        public void onClick(View v) {
            // The balance is read on each click, once the activity has its context, not when the
            // activity instance is constructed.
            int coinBalance = GamePrefs.getInstance(HelpActivity.this).getCoins();
            // Prices are indexed by action: 0 costs 25, 1 costs 35, 2 costs 100. These must match
            // the reduceCoins amounts below. For example, a balance of 30 affords only
            // action 0.
            boolean[] canAfford = {
                coinBalance - 25 >= 0,
                coinBalance - 35 >= 0,
                coinBalance - 100 >= 0
            };
            switch (v.getId()) {
                case R.id.btn_remove_letter:
                    action = 0;
                    break;
                case R.id.btn_add_correct_letter:
                    action = 1;
                    break;
                case R.id.btn_skip_level:
                    action = 2;
                    break;
                case R.id.btn_get_coins_help:
                    action = 3;
                    break;
                default:
                    action = -1;
                    break;
            }

            // Getting coins is free, so it skips the balance check and returns action 3.
            if (action == 3) {
                Intent i = new Intent();
                i.putExtra("KEY_HELP_ACTION", action);
                setResult(RESULT_OK, i);
                finish();
                return;
            }

            // The range check must come before canAfford is indexed. An unknown button (-1)
            // therefore shows the not-enough-coins message instead of throwing.
            if (action > 2 || action < 0 || !canAfford[action]) {
                showNotEnoughCoins();
                return;
            }
            // if we are here, there is coins to spend for help
            GamePrefs gp = GamePrefs.getInstance(HelpActivity.this);
            switch (action) {
                case 0:
                    gp.reduceCoins(25);
                    break;
                case 1:
                    gp.reduceCoins(35);
                    break;
                case 2:
                    gp.reduceCoins(100);
                    break;
            }

            // Coins are deducted here, before the caller receives the action, so the caller must
            // not charge again.
            Intent i = new Intent();
            i.putExtra("KEY_HELP_ACTION", action);
            setResult(RESULT_OK, i);
            finish();
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);
        Button removeLetterButton = findViewById(R.id.btn_remove_letter);
        Button addCorrectLetterButton = findViewById(R.id.btn_add_correct_letter);
        Button getCoinsButton = findViewById(R.id.btn_get_coins_help);
        TextView headerTextView = findViewById(R.id.tv_need_help);
        Button skipLevelButton = findViewById(R.id.btn_skip_level);

        removeLetterButton.setOnClickListener(helpClickListener);
        getCoinsButton.setOnClickListener(helpClickListener);
        skipLevelButton.setOnClickListener(helpClickListener);
        addCorrectLetterButton.setOnClickListener(helpClickListener);

        Typeface font = FontLoader.load(this);
        headerTextView.setTypeface(font);
        removeLetterButton.setTypeface(font);
        addCorrectLetterButton.setTypeface(font);
        getCoinsButton.setTypeface(font);
        skipLevelButton.setTypeface(font);
    }
}
