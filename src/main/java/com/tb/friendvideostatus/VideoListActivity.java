/*
 * Shows one category's videos as a list of thumbnails and opens the player screen for the one
 * tapped. onCreate reads the category name and key from the intent and, when online, calls
 * getVideoList. getVideoList fetches the category through Retrofit, turns each record into a Model
 * in the static video_array and then sets the adapter. video_array is shared state: the adapter
 * holds this same list, and VideoPlayActivity reads it by the index passed in the intent, so its
 * order must stay as loaded. A tap shows an interstitial first and starts the player from the ad's
 * callback.
 */
package com.tb.friendvideostatus;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.tb.friendvideostatus.Rest.ApiClient;
import com.tb.friendvideostatus.Rest.ApiInterface;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class VideoListActivity extends AppCompatActivity {

    TextView tvTitle;
    /**
     * Shared with VideoPlayActivity, which looks entries up by the position this screen sends.
     * Clearing or reordering it changes what those indexes point to.
     */
    public static ArrayList<Model> video_array = new ArrayList<>();
    RecyclerView recyclerView;
    RecyclerAdapter recyclerAdapter;
    String cat_name;
    String cat = "";
    LinearLayout llAdView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_list);

        LoadAd();

        // "name" is the title and the prefix for item names. "cat" is sent to the API and passed
        // on to the player.
        cat_name = getIntent().getStringExtra("name");
        cat = getIntent().getStringExtra("cat");
        recyclerView = findViewById(R.id.recyclerview);
        tvTitle = findViewById(R.id.tvTitle);

        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(VideoListActivity.this));


        tvTitle.setText(cat_name);


        // Offline, only the alert is shown and no request is made, so no adapter is set and the
        // list stays blank.
        if (!InterAd.getInstance().isInternetOn(VideoListActivity.this)) {
            InterAd.getInstance().alert(VideoListActivity.this);
        } else {
            getVideoList();
        }


        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

    }

    public void getVideoList() {

        // Cleared before the request so that a reload does not append to the entries of a previous
        // category.
        video_array.clear();
        // Progressdialog keeps one dialog at a time, and both callbacks below dismiss it.
        Progressdialog.show(VideoListActivity.this, "Loading Data", "Please wait...");


        Call call = ApiClient.getClient().create(ApiInterface.class).getVideoList("YOUR_API_KEY",cat);
        call.enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response response) {

                Progressdialog.dismiss();

                if (response.isSuccessful()) {
                    try {

                        Gson gson = new Gson();
                        // The body is serialised back to a JSON string so it can be read with
                        // org.json instead of a typed model.
                        String json = gson.toJson(response.body());
                        try {
                            JSONObject object = new JSONObject(json);
                            // Expects a top-level "Record" array. A missing key or field throws
                            // JSONException, which leaves any models already added in video_array
                            // but sets no adapter.
                            JSONArray jsonArray = object.getJSONArray("Record");
                            String imageurl;
                            String videourl;
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject = jsonArray.getJSONObject(i);

                                videourl = jsonObject.getString("videourl");
                                imageurl = jsonObject.getString("imageurl");

                                Model model = new Model();
                                model.setImageurl(imageurl);
                                model.setSong_url(videourl);
                                // Names are the category name plus a 1-based index, e.g. "Love"
                                // gives "Love1", "Love2" and so on.
                                model.setName(cat_name + String.valueOf(i + 1));
                                video_array.add(model);
                            }

                            // The adapter is created only after the loop has finished, so it is
                            // not given a partly parsed list.
                            recyclerAdapter = new RecyclerAdapter(VideoListActivity.this, video_array);
                            recyclerView.setAdapter(recyclerAdapter);

                        } catch (JSONException e) {

                            e.printStackTrace();

                        }
                    } catch (Exception e) {

                        e.printStackTrace();
                    }

                }
            }

            @Override
            public void onFailure(Call call, Throwable t) {
                // On a network failure only the dialog is closed. Nothing is shown to the user and
                // the list stays empty.
                Progressdialog.dismiss();

            }
        });

    }

    private void LoadAd() {
        llAdView = findViewById(R.id.llAdView);
        llAdView.addView(InterAd.getInstance().showBanner(VideoListActivity.this));
    }

    public class RecyclerAdapter extends RecyclerView.Adapter<RecyclerAdapter.SingleItemRowHolder> {
        private LayoutInflater inflater = null;
        ArrayList<Model> list = new ArrayList<>();
        Context context;
        Model mi;

        public RecyclerAdapter(Activity activity, ArrayList<Model> list) {
            this.list = list;
            this.context = activity;
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public SingleItemRowHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.list_item, null);
            return new SingleItemRowHolder(v);
        }

        @Override
        public void onBindViewHolder(final SingleItemRowHolder holder, final int position) {
            try {
                // mi is a shared field that is overwritten on every bind. The click handler below
                // uses the captured position, not mi.
                mi = list.get(position);

                Glide.with(context).load(mi.getImageurl()).into(holder.image);

                holder.cardView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        if (!InterAd.getInstance().isInternetOn(context)) {
                            InterAd.getInstance().alert(context);
                        } else {


                            // The player is started from the ad callback, so it opens only once
                            // the interstitial flow calls back.
                            InterAd.getInstance().displayInterstitial(context, new InterAd.MyCallback() {
                                @Override
                                public void callbackCall() {
                                    Intent i = new Intent(context, VideoPlayActivity.class);
                                    // position indexes video_array. cat and name are passed so the
                                    // player screen can hand them to its own adapter.
                                    i.putExtra("position", position);
                                    i.putExtra("cat", cat);
                                    i.putExtra("name", cat_name);
                                    startActivity(i);

                                }
                            });

                        }
                    }
                });

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public int getItemCount() {
            if (list != null) {
                return list.size();
            } else {
                return 0;
            }
        }

        public class SingleItemRowHolder extends RecyclerView.ViewHolder {
            ImageView image;
            CardView cardView;

            public SingleItemRowHolder(View view) {
                super(view);
                this.image = view.findViewById(R.id.image);
                this.cardView = view.findViewById(R.id.cardview);


            }
        }
    }

}
