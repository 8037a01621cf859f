/*
 * Fills a grid of wall_card cells with wallpaper bitmaps through Glide and reports taps by adapter
 * position to the listener given to setOnWallpaperClick, which must be set before any cell is
 * tapped.
 */
package com.almetro.animewallpapers.wallpaper;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.almetro.animewallpapers.R;

import java.util.ArrayList;

public class WallpaperAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final ArrayList<Wallpaper> wallpapers;
    private final Context context;
    private OnWallpaperClick onWallpaperClick;

    public WallpaperAdapter(Context context, ArrayList<Wallpaper> wallpapers) {
        this.context = context;
        this.wallpapers = wallpapers;
    }

    private int counter = 1;

    public void setOnWallpaperClick(OnWallpaperClick onWallpaperClick) {
        this.onWallpaperClick = onWallpaperClick;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.wall_card, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final MyViewHolder myViewHolder = (MyViewHolder) holder;
        Glide.with(context)
                .load(wallpapers.get(position).getBitmap())
                .into(myViewHolder.low);
        // The position is captured at bind time and is passed to the listener as the index into
        // wallpapers.
        myViewHolder.low.setOnClickListener(v -> onWallpaperClick.onClick(position));
    }

    @Override
    public int getItemCount() {
        return wallpapers.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Returning the position makes every item its own view type, so a holder is only ever
        // reused for the same position.
        return position;
    }

    public static class MyViewHolder extends RecyclerView.ViewHolder{

        private final ImageView low;

        public MyViewHolder(View itemView) {
            super(itemView);
            low = itemView.findViewById(R.id.wallpaper);
        }
    }

    public interface OnWallpaperClick{
        void onClick(int position);
    }
}
