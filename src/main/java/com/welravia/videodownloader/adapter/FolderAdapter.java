/*
 * Lists video folders as rows with a thumbnail, title and count label, and routes taps to the
 * listener given at construction. A row tap or the popup's open action calls openFolder. Play all
 * hands the first video and the folder to the player, and delete asks for confirmation before
 * dropping the row and deleting the folder's files from disk. removeVideos lets the owner take
 * single videos out of a folder, dropping the folder row once none are left.
 */
package com.welravia.videodownloader.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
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
import com.welravia.videodownloader.fragment.VideoListFragment;
import com.welravia.videodownloader.util.IntentLauncher;
import com.welravia.videodownloader.model.VideoFile;
import com.welravia.videodownloader.model.VideoPlaylist;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FolderAdapter extends RecyclerView.Adapter {

    private List<VideoPlaylist> folders;
    /**
     * Also cast to Context in confirmDeleteFolder and onMenuItemClick, so a listener that is not a
     * Context makes those casts throw.
     */
    private final VideoListFragment.OnListFragmentInteractionListener listener;


    public FolderAdapter(VideoListFragment.OnListFragmentInteractionListener l) {
        listener = l;
    }

    private void openFolder(VideoPlaylist folder) {
        // With no listener, a tap does nothing.
        if (listener != null) {
            listener.onItemSelected(folder);
        }
    }

    private void confirmDeleteFolder(final VideoPlaylist folder) {
        new AlertDialog.Builder((Context) listener)
                .setTitle("Confirm").setMessage(R.string.delete_video_folder_confirmation_msg).setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                try {
                    // If the folder is missing from the list, indexOf returns -1 and remove
                    // throws. The catch swallows this, and the file deletion below still runs.
                    final List<VideoPlaylist> data = folders;
                    int removedIndex = data.indexOf(folder);
                    data.remove(removedIndex);
                    notifyItemRemoved(removedIndex);
                } catch (Exception ex) {
                }
                if (folder != null) {
                    // Each video's url is used as a local file path, and the result of delete is
                    // not checked.
                    ArrayList<VideoFile> streams = folder.getVideos();
                    for (int i = 0; i < streams.size(); i++) {
                        new File(streams.get(i).getUrl()).delete();
                    }
                }
            }
        }).setNegativeButton(android.R.string.no, null).show();
    }

    @Override
    public int getItemCount() {
        return folders != null ? folders.size() : 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        clearHolder((FolderViewHolder) holder);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((FolderViewHolder) holder, position);
    }

    /**
     * Exceptions while clearing are ignored so that super.onViewRecycled is still reached.
     */
    public void clearHolder(final FolderViewHolder holder) {
        try {
            holder.folder = null;
            if (holder.logoView != null)
                holder.logoView.setImageBitmap(null);
        } catch (Exception ex) {
        }
        super.onViewRecycled(holder);
    }

    /**
     * Assumes position is within folders. The thumbnail comes from the folder's primary url and
     * the count text from getLabel(false).
     */
    public void bindItem(final FolderViewHolder holder, int position) {
        if (folders != null) {
            final VideoPlaylist folder = folders.get(position);
            holder.folder = folder;
            if (folder != null) {
                holder.logoView.setmUrl(folder.getPrimaryUrl());
                ImageCache.display(holder.logoView);
                DownloadUtils.setTextOrHide(holder.nameView, folder.getTitle());
                DownloadUtils.setTextOrHide(holder.countView, folder.getLabel(false));
                holder.moreButton.setOnClickListener(holder);
            }
        }
        // Reads holder.folder at tap time, so a recycled holder opens whatever it is bound to now,
        // or passes null after clearHolder.
        holder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openFolder(holder.folder);
            }
        });
    }

    public void removeVideos(VideoPlaylist folder, ArrayList<VideoFile> videos) {
        // Finds the folder by equals and then works on the stored instance, so the caller's object
        // need not be the same one.
        int ind = folders.indexOf(folder);
        if (ind > -1) {
            folder = folders.get(ind);
            ArrayList<VideoFile> streams = folder.getVideos();
            if (videos != null) {
                for (int i = 0; i < videos.size(); i++) {
                    // Each video is removed by equals from the folder's own list. A video that is
                    // not in it leaves the list unchanged.
                    streams.remove(videos.get(i));
                }
            }
            // For example, take a folder at index 2 holding three videos. Removing all three
            // empties it and row 2 is removed. Removing one leaves two, and row 2 is rebound after
            // getLabel(true).
            if (streams.isEmpty()) {
                folders.remove(folder);
                notifyItemRemoved(ind);
            } else {
                folder.getLabel(true);
                folders.set(ind, folder);
                notifyItemChanged(ind);
            }
        }
    }

    /**
     * Stores the reference without notifying. Removals made through this adapter change the
     * caller's list too.
     */
    public void setFolders(ArrayList<VideoPlaylist> folders) {
        this.folders = folders;
    }

    public FolderViewHolder createHolder(ViewGroup container, int viewType) {
        return new FolderViewHolder(LayoutInflater.from(container.getContext())
                .inflate(R.layout.fragment_video_folder, container, false));
    }

    /**
     * Handles both the more button tap and the popup choice for the folder it is bound to.
     */
    public class FolderViewHolder extends RecyclerView.ViewHolder implements PopupMenu.OnMenuItemClickListener, View.OnClickListener {

        private final View rootView;
        private final ImageDownloadbleView logoView;
        private final TextView nameView;
        private final TextView countView;
        private final ImageView moreButton;
        private final View popupAnchor;

        private VideoPlaylist folder;

        public FolderViewHolder(View view) {
            super(view);
            rootView = view;
            logoView = (ImageDownloadbleView) rootView.findViewById(R.id.imgview_logo);
            nameView = (TextView) rootView.findViewById(R.id.item_name);
            countView = (TextView) rootView.findViewById(R.id.item_no_of_videos);
            moreButton = (ImageView) rootView.findViewById(R.id.item_more);
            popupAnchor = rootView.findViewById(R.id.view_popup_anchor);
        }


        private void showPopup(View view) {
            // The popup is anchored at popupAnchor, not at the button that was tapped.
            final PopupMenu popup = new PopupMenu(view.getContext(), popupAnchor);
            popup.inflate(R.menu.popup_video_folder_options);
            popup.setOnMenuItemClickListener(this);
            popup.show();
        }

        public void onClick(View view) {
            // Only views with the more button's id open the popup.
            if (view.getId() == R.id.item_more) {
                showPopup(view);
            }
        }

        @Override
        public boolean onMenuItemClick(MenuItem item) {
            int itemId = item.getItemId();
            if (itemId == R.id.popup_action_open) {
                openFolder(folder);
            } else if (itemId == R.id.popup_action_playall) {
                // Play all starts at index 0 with the folder's first video and passes the folder
                // along.
                IntentLauncher.openPlayerAtPosition((Context) listener, folder.getVideos().get(0), 0, folder);
            } else if (itemId == R.id.popup_action_delete) {
                confirmDeleteFolder(folder);
            }
            // Returning false reports the click as not consumed.
            return false;
        }
    }
}
