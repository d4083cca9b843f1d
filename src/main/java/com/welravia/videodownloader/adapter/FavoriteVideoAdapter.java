/*
 * Shows saved favourite videos as rows with a thumbnail and name, opening the player on a row tap
 * and offering a popup to open or remove the favourite. The list comes in through setItems and is
 * read directly by getItemCount and bindItem. The popup's remove action changes that same list and
 * notifies the adapter. Each holder keeps the SavedVideo it was last bound to, and clearHolder
 * nulls it and the thumbnail when the row is recycled.
 */
package com.welravia.videodownloader.adapter;

import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fastvideo.hdvideodownloader.R;
import com.welravia.downloaderlib.config.DownloadUtils;
import com.welravia.downloaderlib.config.ImageCache;
import com.welravia.downloaderlib.entity.ImageDownloadbleView;
import com.welravia.videodownloader.database.UserDataStore;
import com.welravia.videodownloader.util.IntentLauncher;
import com.welravia.videodownloader.model.SavedVideo;
import com.welravia.videodownloader.task.RemoveFavouriteTask;

import java.util.ArrayList;

public class FavoriteVideoAdapter extends RecyclerView.Adapter {

    /**
     * Shared with the caller by reference, and null counts as empty.
     */
    private ArrayList<SavedVideo> items;

    @Override
    public int getItemCount(){
        return items!=null?items.size():0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        clearHolder((FavoriteViewHolder)holder);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((FavoriteViewHolder)holder, position);
    }

    /**
     * Exceptions while clearing are swallowed so that super.onViewRecycled is still reached.
     */
    public void clearHolder(final FavoriteViewHolder holder){
        try {
            holder.video=null;
            if(holder.logoView!=null)
                holder.logoView.setImageBitmap(null);
        } catch (Exception ex){}
        super.onViewRecycled(holder);
    }
    /**
     * Assumes position is within items. A null entry sets holder.video to null and leaves the
     * row's views as they were last bound.
     */
    public void bindItem(final FavoriteViewHolder holder, int position) {
        if(items!=null){
            final SavedVideo item = items.get(position);
            holder.video = item;
            if(item!=null){
                holder.logoView.setmUrl(item.getThumbUrl());
                ImageCache.display(holder.logoView);
                DownloadUtils.setTextOrHide(holder.nameView, item.getName());
                // Favourites show no count text, while the same layout shows a video count in the
                // folder list.
                DownloadUtils.setTextOrHide(holder.countView, "");
                // The holder itself handles the more button and builds a new popup on each tap.
                holder.moreButton.setOnClickListener(holder);
            }
        }
        // The listener reads holder.video at tap time rather than capturing item, so it follows
        // whatever the holder is bound to now.
        holder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IntentLauncher.openPlayerForMedia(holder.rootView.getContext(), holder.video);
            }
        });
    }

    /**
     * Only swaps the reference, and no notify call is made here.
     */
    public void setItems(ArrayList<SavedVideo> items) {
        this.items = items;
    }

    public FavoriteViewHolder createHolder(ViewGroup container, int viewType) {
        // Reuses the folder row layout, so every view id looked up in FavoriteViewHolder must
        // exist in it.
        return new FavoriteViewHolder(LayoutInflater.from(container.getContext()).inflate(R.layout.fragment_video_folder, container, false));
    }

    public class FavoriteViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private final View rootView;
        private final ImageDownloadbleView logoView;
        private final TextView nameView;
        private final TextView countView;
        private final ImageView moreButton;
        private final View popupAnchor;

        private SavedVideo video;

        public FavoriteViewHolder(View view) {
            super(view);
            rootView = view;
            logoView = (ImageDownloadbleView) rootView.findViewById(R.id.imgview_logo);
            nameView = (TextView) rootView.findViewById(R.id.item_name);
            countView = (TextView) rootView.findViewById(R.id.item_no_of_videos);
            moreButton = (ImageView) rootView.findViewById(R.id.item_more);
            popupAnchor = rootView.findViewById(R.id.view_popup_anchor);
        }

        public void onClick(final View view){
            // The popup is anchored at popupAnchor, not at the button that was tapped.
            PopupMenu popup = new PopupMenu(view.getContext(), popupAnchor);
            popup.getMenuInflater().inflate(R.menu.fav_menu_item, popup.getMenu());
            popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                public boolean onMenuItemClick(MenuItem item) {
                    switch (item.getItemId()) {
                        case R.id.open_app:
                            IntentLauncher.openPlayerForMedia(view.getContext(), video);
                            break;
                        case R.id.remove_from_fav:
                            // The store removal is handed to a task, while the row is dropped from
                            // the list right away without waiting for it.
                            final RemoveFavouriteTask task=new RemoveFavouriteTask(UserDataStore.getInstance(),false);
                            task.execute(new SavedVideo[]{video});
                            // The index must be read before remove, because afterwards indexOf
                            // would no longer find the video.
                            int pos= items.indexOf(video);
                            items.remove(video);
                            notifyItemRemoved(pos);
                            break;
                    }
                    // Returning true marks every menu click as handled.
                    return true;
                }
            });
            popup.show();
        }
    }
}
