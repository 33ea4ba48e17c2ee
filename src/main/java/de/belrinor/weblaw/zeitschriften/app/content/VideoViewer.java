/*
 * Plays a local MP4 video, named by the intent's videoId extra, from the app's video directory
 * with media controls. The activity closes itself when there is no intent or the file does not
 * exist.
 */
package de.belrinor.weblaw.zeitschriften.app.content;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.MediaController;
import android.widget.VideoView;

import de.belrinor.weblaw.zeitschriften.app.R;
import de.belrinor.weblaw.zeitschriften.app.XaverApplication;

import java.io.File;

public class VideoViewer extends android.support.v7.a.f {
    private static final String TAG = VideoViewer.class.getSimpleName();
    private VideoView videoView;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.videoview);
        d().a().a(true);
        if (getIntent() != null) {
            // The file name is videoId plus .mp4; for example, videoId 42 reads 42.mp4.
            File videoFile = new File(XaverApplication.videoDirectory, getIntent().getStringExtra("videoId") + ".mp4");
            if (videoFile.exists()) {
                videoView = (VideoView) findViewById(R.id.surface_view);
                videoView.setVideoPath(videoFile.getAbsolutePath());
                // Controls anzeigen
                videoView.setMediaController(new MediaController(this));
                videoView.requestFocus();
                videoView.start();
                // Returning here skips finish, which is reached only when no playable file was
                // found.
                return;
            }
        }
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every menu item is reported as handled, without any action.
        return true;
    }
}
