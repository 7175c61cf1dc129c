/*
 * Inflates the top bar, fills the level and coin counts from GamePrefs, and wires two buttons. The
 * coins button opens CoinsActivity for a result under request code 1340. That result's button id
 * is handed to the hosting activity's buyCoinPack. The volume button flips the stored volume state
 * and swaps the icon to match. refreshStats may be called from outside at any time; onDestroyView
 * nulls the view fields so that such calls do nothing once the view is gone.
 */
package com.solrafen.carlogoquiz;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

/**
 * Top bar fragment showing level, coins, a get-coins button and a volume toggle
 */
public class TopFragment extends Fragment {

    private TextView coinsText;
    private TextView levelText;
    private ImageButton volumeButton;

    /**
     * This is started from the fragment rather than the activity, so the result comes back to this
     * fragment's onActivityResult under 1340.
     */
    private View.OnClickListener coinsListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent i = new Intent(getActivity(), CoinsActivity.class);
            startActivityForResult(i, 1340); //request code for the coins screen
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState)
    {
        View root = inflater.inflate(R.layout.fragment_top,container,false);
        
        coinsText = root.findViewById(R.id.txtview_coins);
        levelText = root.findViewById(R.id.txtview_level);
        
        Button coinButton = root.findViewById(R.id.btn_get_coins);

        levelText.setText("Level: "+GamePrefs.getInstance(getActivity()).getCurrentLevel());
        coinButton.setTypeface(FontLoader.load(getActivity()));
        coinButton.setOnClickListener(coinsListener);
        coinsText.setTypeface(FontLoader.load(getActivity()));
        levelText.setTypeface(FontLoader.load(getActivity()));

        // This must run after coinsText and levelText are bound; otherwise its null guard would
        // skip the update.
        refreshStats();

        volumeButton = root.findViewById(R.id.btn_volume);
        volumeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // toggleVolume returns the new state, so the icon follows it without a second
                // read.
                boolean volume = GamePrefs.getInstance(getActivity()).toggleVolume();
                updateVolumeIcon(volume);
            }
        });
        // The initial icon comes from the stored state, so it is correct before any click.
        boolean volume = GamePrefs.getInstance(getActivity()).isVolumeOn();
        updateVolumeIcon(volume);

        return root;
    }

    private void updateVolumeIcon(boolean volume) {
        volumeButton.setImageResource(volume ? R.drawable.music_note : R.drawable.music_note_off);
    }

    /**
     * The text views are read only after the null check, which covers calls made before
     * onCreateView or after onDestroyView.
     */
    public void refreshStats() {
        GamePrefs gp = GamePrefs.getInstance(getActivity());
        
        //sanity check
        if (levelText == null || coinsText == null) return;

        levelText.setText("Level: "+gp.getCurrentLevel());
        coinsText.setText(String.valueOf(gp.getCoins()));

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (requestCode == 1340) { //this code comes from the coins buy screen
            if(data != null && data.hasExtra("BTN_COINS_ID")) {
                // A missing or -1 extra ends handling with no purchase and no toast.
                int btnCoinsId = data.getIntExtra("BTN_COINS_ID", -1);
                if(btnCoinsId == -1) {
                    return;
                }
                // Id 99 still reaches buyCoinPack; it only skips the toast.
                if(btnCoinsId != 99) {
                    //show a "coins thank you" toast for every button except 99
                    Toast.makeText(getActivity(), R.string.thanks_coins, Toast.LENGTH_LONG).show();
                }
                ((HostingActivity)getActivity()).buyCoinPack(btnCoinsId);
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        
        //release view references
        coinsText = null;
        levelText = null;
        volumeButton = null;
    }
}
