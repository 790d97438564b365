/*
 * Lists the channels stored in Appdata.fileData under the category named by the "category" intent
 * extra, and opens Explayer with the tapped channel's URL. When Appdata.admobLocation4 is set, a
 * tap first loads a full-screen ad, and the player starts only after that ad closes or fails to
 * load; otherwise the player starts at once. A second interstitial loads when the screen is
 * created if admobLocation3 is set. It loads again on resume after a return from the player if
 * admobLocation8 is set, using the shared Appdata.backwordAdAfterPlayer flag. isClosed, set in
 * onDestroy, keeps late ad callbacks from touching the dialog or starting the player.
 */
package com.live.iptv.New.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.live.iptv.New.Appdata;
import com.live.iptv.New.R;
import com.live.iptv.New.data.Channel;
import com.live.iptv.New.util;
import com.live.iptv.New.utils.ChannelsAdapter;

public class ChannelActivity extends AppCompatActivity {
    private ListView channelList;
    private String selectedCategory = "";
    /**
     * Entry ad, shown as soon as it loads; closing it or a load failure does nothing.
     */
    InterstitialAd mInterstitialAd;
    /**
     * Ad that gates playback: its close and failure callbacks are what launch the player.
     */
    InterstitialAd mPlayerInterstitialAd;
    private ProgressDialog progDialog;
    /**
     * URL of the last tapped channel, which the ad callbacks read later, so it is set before any
     * ad load starts.
     */
    String videoUrl = "";

    /**
     * Becomes true only in onDestroy and is never reset.
     */
    protected boolean isClosed = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_channel);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        // The category name is the key for the channel list looked up in Appdata.fileData below.
        selectedCategory = getIntent().getStringExtra("category");

        if (selectedCategory.isEmpty()) {
            finish();
        }

        channelList = findViewById(R.id.listview);

        ChannelsAdapter adapter = new ChannelsAdapter(ChannelActivity.this, 1, Appdata.fileData.get(selectedCategory));

        channelList.setAdapter(adapter);

        channelList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Adapter items are Channel objects from the category's list, so the cast holds.
                Channel channel = (Channel) parent.getAdapter().getItem(position);

                videoUrl = channel.channelUrl;

                if (util.isConnectedToInternet(ChannelActivity.this)) {

                    // The dialog stays up until the player ad closes or fails, or is dismissed
                    // straight away in the no-ad branch.
                    showProgressDialog("Loading Video");

                    if (Appdata.admobLocation4) {
                        // This only starts the chain: onAdLoaded shows the ad, and the player is
                        // launched from onAdClosed or onAdFailedToLoad.
                        mPlayerInterstitialAd.loadAd(new AdRequest.Builder().build());
                    } else {
                        closeProgressDialog();
                        Intent i = new Intent(ChannelActivity.this, Explayer.class);
                        i.putExtra("url", videoUrl);
                        startActivity(i);
                        // Marks that the player was opened, so onResume requests the entry ad once
                        // on the way back.
                        Appdata.backwordAdAfterPlayer = true;
                    }

                } else {
                    Toast.makeText(ChannelActivity.this, getResources().getString(R.string.not_connected), Toast.LENGTH_SHORT).show();
                }
            }
        });


        // Taps are delivered only after onCreate returns, so this object exists before the click
        // listener uses it.
        mPlayerInterstitialAd = new InterstitialAd(this);
        mPlayerInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");

        mPlayerInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                closeProgressDialog();
                if (!isClosed) {
                    Intent i = new Intent(ChannelActivity.this, Explayer.class);
                    i.putExtra("url", videoUrl);
                    startActivity(i);
                    Appdata.backwordAdAfterPlayer = true;
                }
            }

            @Override
            public void onAdLoaded() {
                // Shows the ad as soon as it is ready; without this the tap would wait on the
                // dialog until the load fails.
                if (mPlayerInterstitialAd.isLoaded()) {
                    mPlayerInterstitialAd.show();
                }
            }

            @Override
            public void onAdFailedToLoad(int i) {
                // A failed ad must not block playback, so this opens the player the same way
                // onAdClosed does.
                closeProgressDialog();
                if (!isClosed) {
                    Intent intent = new Intent(ChannelActivity.this, Explayer.class);
                    intent.putExtra("url", videoUrl);
                    startActivity(intent);
                    Appdata.backwordAdAfterPlayer = true;
                }
            }
        });

        AdView adView = findViewById(R.id.adView);
        adView.loadAd(new AdRequest.Builder().build());


        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");

        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {

            }

            @Override
            public void onAdLoaded() {
                if (mInterstitialAd.isLoaded()) {
                    mInterstitialAd.show();
                }
            }

            @Override
            public void onAdFailedToLoad(int i) {

            }
        });

        adsRequest();
    }


    /**
     * Shows an indeterminate dialog that the back key can cancel but outside touches cannot, and
     * replaces the reference in progDialog. After destruction it does nothing.
     */
    void showProgressDialog(String msg) {
        if (!isClosed) {
            progDialog = ProgressDialog.show(this, "Xtreme m3u Player", msg, true);
            progDialog.setCancelable(true);
            progDialog.setCanceledOnTouchOutside(false);
        }
    }

    /**
     * Dismisses only a dialog that is showing, so repeated calls from several callbacks do no
     * harm.
     */
    void closeProgressDialog() {
        if (!isClosed) {
            if (progDialog != null && progDialog.isShowing()) {
                progDialog.dismiss();
            }
        }
    }

    /**
     * Requests the entry ad only when Appdata.admobLocation3 allows it; the listener shows the ad
     * once it loads.
     */
    private void adsRequest() {
        if (Appdata.admobLocation3) {
            AdRequest adRequest = new AdRequest.Builder().build();
            mInterstitialAd.loadAd(adRequest);
        }
    }

    @Override
    protected void onResume() {
        // Clearing the flag before the request means each return from the player triggers at most
        // one entry ad.
        if (Appdata.admobLocation8) {
            if (Appdata.backwordAdAfterPlayer) {
                Appdata.backwordAdAfterPlayer = false;
                adsRequest();
            }
        }
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // The order matters: the dialog is dismissed while isClosed is still false, because
        // closeProgressDialog does nothing once it is true.
        closeProgressDialog();
        isClosed = true;
        super.onDestroy();
    }
}
