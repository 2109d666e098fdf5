/*
 * Plays the video at the video_path extra in a VideoView and shows a cancelable progress dialog
 * until the player is prepared. The cookie extra is scanned for an isLive= value; a live video
 * gets no playback controls.
 */
package com.britera.android;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.PixelFormat;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

public class VideoActivity extends Activity {

    public MediaController mediaController;

    public VideoView videoView;

    public String cookie;

    /**
     * Because the field is static, the prepared listener dismisses whichever dialog was most
     * recently shown by any instance.
     */
    public static ProgressDialog progressDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.video);

        Bundle extras = getIntent().getExtras();

        String urlToWatch = extras.getString("video_path");

        Uri videoURI = Uri.parse(urlToWatch);
        cookie = extras.getString("cookie");

        // boite de dialogue affichée jusqu'à ce que la vidéo soit prête
        progressDialog = ProgressDialog.show(this, "", "Bufferisation de la vidéo...", true);
        progressDialog.setCancelable(true);

        getWindow().setFormat(PixelFormat.TRANSLUCENT);

        videoView = findViewById(R.id.videoView1);

        videoView.setVideoURI(videoURI);
        videoView.requestFocus();

        String isLive = "";
        // Example: for the cookie "a=1; isLive=true; b=2", the value runs from just after
        // "isLive=" to the next ';', giving "true". With no later ';' it runs to the end, and with
        // no key it stays empty.
        int isLiveStart = cookie.indexOf("isLive=");
        if (isLiveStart >= 0) {
            isLiveStart += "isLive=".length();
            int isLiveEnd = cookie.indexOf(';', isLiveStart);
            if (isLiveEnd < 0) {
                isLiveEnd = cookie.length();
            }
            isLive = cookie.substring(isLiveStart, isLiveEnd);
        }

        // pas de controller de lecture (mediaController) pour une vidéo en direct
        boolean playNotLive = !Boolean.parseBoolean(isLive);

        if (playNotLive) {
            mediaController = new MediaController(this);

            mediaController.setAnchorView(videoView);
            videoView.setMediaController(mediaController);
        }

        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

            @Override
            public void onPrepared(MediaPlayer mp) {
                // Playback starts only once the media is prepared, which is also when buffering
                // ends and the dialog can close.
                videoView.start();
                progressDialog.dismiss();
            }
        });
    }
}
