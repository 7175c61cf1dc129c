/*
 * Builds the menu screen from a layout and wires its three buttons: one hands control to the
 * hosting activity to show the game, one asks it for more games, and one opens the system share
 * chooser. The fragment keeps no state of its own; the label of the first button comes from the
 * stored level in GamePrefs each time the view is created.
 */
package com.solrafen.carlogoquiz;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

/**
 * Menu fragment that displays the menu. Lets the user
 * start or continue the game, see more games and share the game.
 */
public class MenuFragment extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_menu, container, false);

        // Loaded once and applied to all three buttons.
        Typeface font = FontLoader.load(getActivity());

        Button button = rootView.findViewById(R.id.buttonContinue);
        button.setTypeface(font);
        // GamePrefs reports level 0 when nothing is saved yet, so a fresh install shows the start
        // label and any saved progress shows continue.
        button.setText(GamePrefs.getInstance(getActivity()).getCurrentLevel() == 0 ?
                R.string.start_game : R.string.continue_game);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ask hosting activity to show game fragments
                ((HostingActivity)getActivity()).showMainFragments();
            }
        });

        // The same local variable is reused for each button, so every set call below applies to
        // the button just found.
        button = rootView.findViewById(R.id.buttonMoreGames);
        button.setTypeface(font);
        button.setText(R.string.more_games);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ask hosting activity to show more games
                ((HostingActivity)getActivity()).showAppBrainAd();
            }
        });

        button = rootView.findViewById(R.id.buttonShare);
        button.setTypeface(font);
        button.setText(R.string.share_the_game);
        button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // A plain-text send intent wrapped in a chooser lets the user pick any app that
                // accepts shared text.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_text));
                sendIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.share_subject));
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, "Share using:"));
            }
        });

        return rootView;
    }
}
