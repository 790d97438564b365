/*
 * Plays the stream whose address arrives in the "url" extra, in a VideoView built in code that
 * fills the screen, with the platform's play, pause and seek controls attached.
 */
package com.live.iptv.New.ui;

import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.MediaController;
import android.widget.VideoView;

public class Explayer extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        VideoView videoView = new VideoView(Explayer.this);
        setContentView(videoView);

        videoView.setMediaController(new MediaController(Explayer.this));
        videoView.setVideoURI(Uri.parse(getIntent().getStringExtra("url")));
        videoView.start();
    }
}
