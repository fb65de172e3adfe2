/*
 * Plays one video from the shared VideoListActivity.video_array and lists the others below it, so
 * the user can switch videos, download the current one or share it. The index pos comes from the
 * intent and is updated by the Customadapter callback, and the player, the title and each model's
 * current flag are all reset from it. The download and share buttons both set task and then go
 * through setDownload. setDownload asks for storage permission if needed and otherwise runs
 * DownloadFileFromURL. That task writes the file on a background thread, then on the main thread
 * registers it with the media store and either shows a toast or opens a share chooser, depending
 * on task.
 */
package com.tb.friendvideostatus;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.jzvd.JZVideoPlayerStandard;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

public class VideoPlayActivity extends AppCompatActivity {

    JZVideoPlayerStandard videoPlayer;
    RecyclerView recyclerView;
    TextView tv_currentplay;
    /**
     * Index into VideoListActivity.video_array of the video now playing. The download always uses
     * the entry at this index at the moment it starts.
     */
    int pos;
    Customadapter.CatAdapterbigCallback callback;
    Customadapter adapter;
    String cat = "", cat_name;
    LinearLayout llAdView;
    String[] PERMISSIONS;
    /**
     * Read by onPostExecute: "1" shows a completion toast and "2" opens a share chooser. Each
     * button sets it just before calling setDownload.
     */
    String task = "1";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_play);

        PERMISSIONS = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE};
        LoadAd();

        // Defaults to 0. When the shared list no longer holds that index, as after the process
        // was restarted, the screen closes and the list screen loads again.
        pos = getIntent().getIntExtra("position", 0);
        if (pos >= VideoListActivity.video_array.size()) {
            finish();
            return;
        }
        cat = getIntent().getStringExtra("cat");
        cat_name = getIntent().getStringExtra("name");

        tv_currentplay = findViewById(R.id.tv_currentplay);
        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(VideoPlayActivity.this));
        videoPlayer = findViewById(R.id.videoPlayer);

        // The URL of the entry at pos is loaded and played at once in the normal, non-fullscreen
        // window.
        videoPlayer.setUp(VideoListActivity.video_array.get(pos).getSong_url(), JZVideoPlayerStandard.SCREEN_WINDOW_NORMAL, "");
        videoPlayer.startVideo();

        tv_currentplay.setText(VideoListActivity.video_array.get(pos).getName());
        // Tapping a row restarts the player with that entry and moves the current flag to it.
        callback = new Customadapter.CatAdapterbigCallback() {
            @Override
            public void onItemClicked(int position) {
                pos = position;
                videoPlayer.setUp(VideoListActivity.video_array.get(pos).getSong_url(), JZVideoPlayerStandard.SCREEN_WINDOW_NORMAL, "");

                videoPlayer.startVideo();

                tv_currentplay.setText(VideoListActivity.video_array.get(position).getName());
                // Exactly one model, the tapped one, ends up flagged, and every other model is
                // cleared.
                for (int i = 0; i < VideoListActivity.video_array.size(); i++) {
                    if (position == i) {
                        VideoListActivity.video_array.get(i).setIscurrentclick(true);
                    } else {
                        VideoListActivity.video_array.get(i).setIscurrentclick(false);
                    }
                }
                // adapter is read when a click happens, and it is assigned below before the list
                // can be tapped.
                adapter.notifyDataSetChanged();
            }
        };

        // The same marking as in the callback, run once for the starting index before the adapter
        // first binds.
        for (int i = 0; i < VideoListActivity.video_array.size(); i++) {
            if (pos == i) {
                VideoListActivity.video_array.get(i).setIscurrentclick(true);
            } else {
                VideoListActivity.video_array.get(i).setIscurrentclick(false);
            }
        }

        // The adapter gets the shared list itself, so the flag changes above show after
        // notifyDataSetChanged.
        adapter = new Customadapter(VideoPlayActivity.this, VideoListActivity.video_array,
                callback, cat, cat_name);
        recyclerView.setAdapter(adapter);

        findViewById(R.id.img_download).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                task = "1";
                setDownload();
            }
        });
        findViewById(R.id.img_share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                task = "2";
                setDownload();
            }
        });
    }

    public void setDownload() {
        // Without both storage permissions the request is made, and the download waits for
        // onRequestPermissionsResult under code 801.
        if (!InterAd.getInstance().hasPermissions(VideoPlayActivity.this, PERMISSIONS)) {
            ActivityCompat.requestPermissions(VideoPlayActivity.this, PERMISSIONS, 801);
        } else {
            // The arguments are the URL and the item name. The name becomes the file name, e.g.
            // "Love3" is saved as Love3.mp4.
            new DownloadFileFromURL().execute(VideoListActivity.video_array.get(pos).getSong_url(),
                    VideoListActivity.video_array.get(pos).getName());
        }

    }

    @Override
    public void onBackPressed() {
        // When the player reports that it handled the back press, the activity stays open.
        if (JZVideoPlayerStandard.backPress()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void onPause() {
        // Releases playback whenever the screen leaves the foreground, so nothing keeps playing
        // once another screen is in front.
        JZVideoPlayerStandard.releaseAllVideos();
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == 801) {
            // Only the first result decides, which is the write permission as ordered in
            // PERMISSIONS. An empty array, as when the request is interrupted, does nothing.
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Downloads the entry at pos as it stands when the permission is granted, using
                // the task set by the button that asked.
                new DownloadFileFromURL().execute(VideoListActivity.video_array.get(pos).getSong_url(),
                        VideoListActivity.video_array.get(pos).getName());

            } else if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_DENIED) {
                Toast.makeText(VideoPlayActivity.this, "You must accept permissions.",
                        Toast.LENGTH_LONG).show();
            }
        }
    }

    private void LoadAd() {
        llAdView = findViewById(R.id.llAdView);
        llAdView.addView(InterAd.getInstance().showBanner(VideoPlayActivity.this));
    }

    /**
     * Takes the URL and the item name and reports progress as a percentage string. It keeps
     * videoFile as the file it wrote or found, or null after an error.
     */
    class DownloadFileFromURL extends AsyncTask<String, String, String> {
        ProgressDialog pDialog;
        File videoFile;

        /**
         * Before starting background thread
         * Show Progress Bar Dialog
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // A non-cancelable horizontal bar whose maximum of 100 matches the percentages from
            // doInBackground.
            pDialog = new ProgressDialog(VideoPlayActivity.this);
            pDialog.setMessage("Downloading file. Please wait...");
            pDialog.setIndeterminate(false);
            pDialog.setCanceledOnTouchOutside(false);
            pDialog.setCancelable(false);
            pDialog.setMax(100);
            pDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            pDialog.show();
        }

        /**
         * Downloading file in background thread
         */
        @Override
        protected String doInBackground(String... f_url) {
            int count;
            InputStream input = null;
            OutputStream output = null;
            try {
                URL url = new URL(f_url[0]);
                // This first connection is used only for the content length. The data is read
                // through a second connection opened by openStream.
                URLConnection connection = url.openConnection();
                connection.connect();
                // getting file length
                int lengthOfFile = connection.getContentLength();

                // input stream to read file - with 8k buffer
                input = new BufferedInputStream(url.openStream(), 8192);

                // Files go into a folder named after the app on external storage, and mkdirs
                // creates it if it is absent.
                File videoDirectory = new File(Environment
                        .getExternalStorageDirectory()
                        + File.separator
                        + VideoPlayActivity.this.getString(R.string.app_name)
                        + File.separator);

                videoDirectory.mkdirs();

                String videoFileName = f_url[1] + ".mp4";

                videoFile = new File(videoDirectory,
                        videoFileName);

                // An existing file of the full length is not downloaded again. Because
                // videoFile is already set, onPostExecute still registers and shares it.
                // A shorter one, left by a download that was cut off, is downloaded again.
                if (videoFile.exists() && videoFile.length() == lengthOfFile) {
                    return null;
                }

                output = new FileOutputStream(videoFile);

                byte data[] = new byte[1024];

                long total = 0;

                while ((count = input.read(data)) != -1) {
                    // total is a long, so total * 100 cannot overflow. For example, 500,000 of
                    // 2,000,000 bytes gives 50,000,000 / 2,000,000 = 25.
                    total += count;
                    // publishing the progress....
                    // After this onProgressUpdate will be called
                    publishProgress("" + (int) ((total * 100) / lengthOfFile));

                    // writing data to file
                    output.write(data, 0, count);
                }

                // flushing output
                output.flush();

                // closing streams
                output.close();
                input.close();

            } catch (Exception e) {
                // A partial file is removed, and onPostExecute neither registers nor reports it.
                if (videoFile != null) {
                    videoFile.delete();
                    videoFile = null;
                }
                Log.e("Error: ", e.getMessage());
            } finally {
                // Closes whichever streams were opened, on both the normal and the error path.
                try {
                    if (output != null) output.close();
                    if (input != null) input.close();
                } catch (IOException e) {
                    Log.e("Error: ", e.getMessage());
                }
            }

            return null;
        }

        /**
         * Updating progress bar
         */
        @Override
        protected void onProgressUpdate(String... progress) {
            // setting progress percentage
            pDialog.setProgress(Integer.parseInt(progress[0]));
        }

        /**
         * After completing background task
         * Dismiss the progress dialog after the file was downloaded
         **/
        @Override
        protected void onPostExecute(String file_url) {
            // Dismissed first on every path, including a failed download.
            pDialog.dismiss();

            // no target file when the download failed
            if (videoFile == null) {
                return;
            }

            ContentValues values = new ContentValues();
            // Registers the file path with the media store so it appears in gallery apps. This
            // runs for newly downloaded and already present files alike.
            values.put(MediaStore.Video.Media.DATA, videoFile.getAbsolutePath());
            values.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
            getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);

            if (task.equals("1")) {
                Toast.makeText(VideoPlayActivity.this, "Download Completed...", Toast.LENGTH_SHORT).show();
            } else if (task.equals("2")) {
                try {
                    Intent shareIntent = new Intent(Intent.ACTION_SEND);
                    // The authority is the package name plus ".provider", and a FileProvider with
                    // that authority must exist for getUriForFile to succeed.
                    Uri videoUri = FileProvider.getUriForFile(VideoPlayActivity.this, VideoPlayActivity.this.getPackageName() + ".provider", videoFile);
                    shareIntent.setType("video/*");
                    shareIntent.putExtra(Intent.EXTRA_STREAM, videoUri);
                    // Wrapping the intent in a chooser asks the user to pick the receiving app
                    // each time.
                    startActivity(Intent.createChooser(shareIntent, "Share Video"));

                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
            }

        }

    }
}
