/*
 * Inflates a bar with two buttons in the app font. The rate button opens the app's store listing
 * through a market: URI and then marks the app as rated in RatePrefs. The privacy button opens
 * PrivacyActivity whenever the fragment still has a context.
 */
package com.solrafen.carlogoquiz;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

public class TopShareFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState)
    {
        View root = inflater.inflate(R.layout.fragment_top_share, container, false);
        Log.d("TOPSHARE","oncreateVIEW in TOPSHARE");
        
        Button rateButton = root.findViewById(R.id.btn_rate);
        rateButton.setTypeface(FontLoader.load(getActivity()));
        rateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent myIntent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("market://details?id=com.solrafen.carlogoquiz"));
                startActivity(myIntent);
                // The flag is set as soon as the store page is launched, whether or not a rating
                // is actually given. This keeps isRated true from then on.
                RatePrefs.setRated(getContext());
            }
        });
        
        Button privacyButton = root.findViewById(R.id.btn_privacy);
        privacyButton.setTypeface(FontLoader.load(getActivity()));
        privacyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getContext is null once the fragment is detached; in that case the click does
                // nothing.
                if(getContext() != null) {
                    startActivity(new Intent(getContext(), PrivacyActivity.class));
                }
            }
        });

        return root;
    }

    /**
     * This and onDestroyView only call super and add no behaviour of their own.
     */
    @Override
    public void onResume() {
        super.onResume();
    }
    
    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
}
