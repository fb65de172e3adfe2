/*
 * Shows a list of Model entries as rows of thumbnail and name, with the entry whose iscurrentclick
 * flag is set on a pale yellow background, and passes a tapped row's position to the callback. The
 * adapter keeps the caller's list, not a copy. So after the caller changes flags or entries, it
 * must notify the adapter for the rows to be bound again.
 */
package com.tb.friendvideostatus;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

/** The player's list: every video, the current one marked; a tap hands its position on. */
public class Customadapter extends RecyclerView.Adapter<Customadapter.ViewHolder> {

    public interface CatAdapterbigCallback {
        void onItemClicked(int position);
    }

    Activity activity;
    ArrayList<Model> list;
    CatAdapterbigCallback callback;

    public Customadapter(Activity activity, ArrayList<Model> list, CatAdapterbigCallback callback,
                         String cat, String cat_name) {
        this.activity = activity;
        this.list = list;
        this.callback = callback;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(activity).inflate(R.layout.row_video, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        Model model = list.get(position);
        Glide.with(activity).load(model.getImageurl()).into(holder.iv_thumb);
        holder.tv_name.setText(model.getName());
        // Both branches are needed because rows are recycled: an unmarked row must be set back to
        // transparent, or it would keep the highlight of the entry it showed before.
        holder.itemView.setBackgroundColor(model.isIscurrentclick() ? Color.parseColor("#FFE082") : Color.TRANSPARENT);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the position captured when this row was bound; a new listener is set on
                // every bind, so the value stays right as long as rows are bound again after the
                // list changes.
                callback.onItemClicked(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        ImageView iv_thumb;
        TextView tv_name;

        public ViewHolder(View view) {
            super(view);
            iv_thumb = view.findViewById(R.id.iv_thumb);
            tv_name = view.findViewById(R.id.tv_name);
        }
    }
}
