/*
 * Shows download tasks in a RecyclerView and keeps each row in step with its task. Binding makes
 * the row's holder the task's callback, so onError can post a rebind on the UI thread through the
 * listener; recycling removes that callback, so a reused row stops getting another task's updates.
 * The row tap and the details menu entry both go to the listener's onItemAction. The popup from
 * the more button starts, pauses or deletes the task; deleting removes it from the list, cancels
 * it, can delete its file and then tells the fragment to refresh its empty view.
 */
package com.welravia.downloaderlib.adapters;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fastvideo.hdvideodownloader.R;
import com.welravia.downloaderlib.threads.ErrorCallback;
import com.welravia.downloaderlib.config.DownloadUtils;
import com.welravia.downloaderlib.config.ImageCache;
import com.welravia.downloaderlib.entity.DownloadTask;
import com.welravia.downloaderlib.entity.ImageDownloadbleView;
import com.welravia.downloaderlib.fragments.DownloadListFragment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DownloadsAdapter
        extends RecyclerView.Adapter {

    private final DownloadListFragment.DownloadItemListener listener;
    private final DownloadListFragment fragment;
    /**
     * Changed in place when a task is deleted; a null list counts as empty.
     */
    private List<DownloadTask> items;

    public DownloadsAdapter(List<DownloadTask> items,
                            DownloadListFragment.DownloadItemListener listener, DownloadListFragment fragment) {
        this.items = items;
        this.listener = listener;
        this.fragment = fragment;
    }

    /**
     * Fills every view of the row from the task; runs on bind and again from onError, so it must
     * also work on a row that already shows data. The progress bar is shown exactly when there is
     * percent text, and its visibility is only changed when it differs from the current one.
     */
    private void bindItemDetails(final DownloadViewHolder holder, DownloadTask item) {

        DownloadUtils.setTextOrEmpty(holder.nameView, item.getFileName());
        DownloadUtils.setTextOrEmpty(holder.sizeView, item.getTotalText());
        DownloadUtils.setTextOrHide(holder.percentView, item.getPercentText());

        if (item.getPercentText() != null) {
            //show progress bar
            if (holder.progressBar.getVisibility() == View.GONE)
                holder.progressBar.setVisibility(View.VISIBLE);
        } else if (holder.progressBar.getVisibility() == View.VISIBLE) {
            //hide progress bar
            holder.progressBar.setVisibility(View.GONE);
        }

        holder.progressBar.setProgress(item.getProgress());

        DownloadUtils.setTextOrEmpty(holder.statusView, item.getStatus());
        DownloadUtils.setTextOrEmpty(holder.sizeView, item.getProgressText());
        DownloadUtils.setTextOrHide(holder.timeLeftView, item.getRemainingTime());
        // Thumbnail rule: with a progress value above 20 the saved file path is given to
        // ImageCache, e.g. progress 21 loads savePath + "/" + fileName, while 20 or less clears
        // the URL before display. Exceptions in either branch are swallowed so the rest of the row
        // stays bound.
        if (item.getProgress() > 20) {

            //try loading image now
            try {
                holder.logoView.setmUrl(item.getSavePath() + "/"
                        + item.getFileName());
                holder.logoView.setVisibility(View.GONE);
                ImageCache.display(holder.logoView);
            } catch (Exception e) {
            }
        } else
        //no thumnails
        {
            try {
                holder.logoView.setmUrl(null);
                ImageCache.display(holder.logoView);
            } catch (Exception e) {
            }
        }

    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the adapter can be built before any tasks are available.
        return items != null ? items.size() : 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        return buildViewHolder(parent, viewType);
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        recycleHolder((DownloadViewHolder) holder);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {

        bindItem((DownloadViewHolder) holder, position);

    }

    /**
     * Unhooks the holder from its task's callbacks and forgets the task, so updates from that task
     * no longer rebind this reused row.
     */
    public void recycleHolder(final DownloadViewHolder holder) {
        DownloadTask item = holder.item;
        if (item != null) {

            item.removeCallback(holder);
        }
        holder.item = null;

        super.onViewRecycled(holder);
    }

    /**
     * Links the task at this position and the holder both ways: the task gets the holder as
     * callback, and the holder keeps the task. A null entry leaves the row as it is.
     */
    public void bindItem(final DownloadViewHolder holder, int position) {
        DownloadTask downloadTask = items.get(position);
        if (downloadTask != null) {
            downloadTask.setCallback(holder);
            holder.item = downloadTask;

            // The handler reads holder.item at tap time rather than the task captured here, so it
            // follows whatever task the holder has then; true marks a row tap.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (null != listener) {

                        listener.onItemAction(holder.item, true);
                    }
                }
            });
            bindItemDetails(holder, downloadTask);
        }
    }

    /**
     * A null list is ignored and the current items stay; otherwise the whole list is redrawn.
     */
    public void setItems(ArrayList<DownloadTask> items) {
        if (items != null) {
            this.items = items;
            notifyDataSetChanged();
        }
    }

    public DownloadViewHolder buildViewHolder(ViewGroup parent, int viewType) {
        return new DownloadViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.download_item, parent, false));
    }

    /**
     * Holder for one row; it is also the error callback of the row's task and the listener for the
     * row's popup menu.
     */
    public class DownloadViewHolder
            extends RecyclerView.ViewHolder
            implements PopupMenu.OnMenuItemClickListener, View.OnClickListener, ErrorCallback {
        public final View itemView;
        /**
         * Set by bindItem and cleared by recycleHolder; null while the row is unbound.
         */
        public DownloadTask item;
        private final TextView nameView;
        private final TextView percentView;
        private final TextView sizeView;
        private final ProgressBar progressBar;
        private final View moreButton;
        private final ImageDownloadbleView logoView;
        private final TextView statusView;
        private final TextView timeLeftView;


        public DownloadViewHolder(View view) {
            super(view);
            itemView = view;
            percentView = (TextView) view.findViewById(R.id.item_status_percent);
            nameView = (TextView) view.findViewById(R.id.item_name);
            sizeView = (TextView) view.findViewById(R.id.item_size);
            progressBar = (ProgressBar) view.findViewById(R.id.item_progressbar);
            moreButton = view.findViewById(R.id.item_more);
            statusView = (TextView) view.findViewById(R.id.item_status);
            timeLeftView = (TextView) view.findViewById(R.id.item_time_left);
            moreButton.setOnClickListener(this);
            logoView = (ImageDownloadbleView) view.findViewById(R.id.imgview_logo);
        }

        /**
         * Makes start or pause visible from the task state, e.g. a waiting or stopping task shows
         * start and a running one shows pause. A finished or unbound task changes neither, so both
         * keep the visibility given in the menu resource.
         */
        private void showPopupMenu(View view, final DownloadViewHolder holder) {
            if (holder != null) {
                PopupMenu popup = new PopupMenu(view.getContext(), holder.moreButton);
                //inflating menu from xml resource
                popup.inflate(R.menu.download_item_options);

                Menu menuOpts = popup.getMenu();

                MenuItem start = menuOpts.findItem(R.id.popup_action_start);
                MenuItem pause = menuOpts.findItem(R.id.popup_action_pause);
                DownloadTask downloadTask = holder.item;
                if (downloadTask != null && !downloadTask.isFinished()) {
                    if (downloadTask.isStopping() || downloadTask.isWaiting()) {
                        if (start != null) start.setVisible(true);
                    } else {
                        if (pause != null) pause.setVisible(true);
                    }

                }

                popup.setOnMenuItemClickListener(this);
                //displaying the popup
                popup.show();
            }
        }

        private void confirmDelete(final DownloadTask downloadTask) {

            // The listener is used as the Context for the inflater and the dialog, so it must be a
            // Context such as the host activity.
            LayoutInflater layoutInflater = LayoutInflater.from((Context) listener);
            View dialogView = layoutInflater.inflate(R.layout.delete_dialog_layout, null);
            final CheckBox checkBox = (CheckBox) dialogView.findViewById(R.id.checkBox);
            new AlertDialog.Builder((Context) listener).setTitle("Confirm")
                    .setMessage("Do you really want to delete download info?")
                    .setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            try {

                                // The index is looked up when the user confirms, not when the menu
                                // opened; a task no longer in the list is not removed but is still
                                // cancelled and reported.
                                List<DownloadTask> items1 = items;
                                int i = items1.indexOf(downloadTask);
                                if(i>-1 && i<items1.size()) {
                                    items1.remove(i);
                                    notifyItemRemoved(i);
                                }
                                downloadTask.cancel();
                                listener.onItemSelected(downloadTask);

                                // With the box checked, the downloaded file at savePath + "/" +
                                // fileName is deleted as well.
                                if (checkBox.isChecked()) {
                                    File file = new File(
                                            downloadTask.getSavePath() + "/"
                                                    + downloadTask.getFileName());
                                    file.delete();
                                }
                                // Lets the fragment show its no-downloads message once the last
                                // task is gone.
                                if (fragment != null)
                                    fragment.onItemsLoaded(items1);
                            } catch (Exception e) {

                            }

                        }
                    }).setView(dialogView).setNegativeButton(android.R.string.no, null).show();
        }

        /**
         * Start, pause and delete return true; details returns false after calling the listener
         * with false, marking it as a menu action rather than a row tap.
         */
        @Override
        public boolean onMenuItemClick(MenuItem item) {

            DownloadTask downloadTask = this.item;
            int i_id = item.getItemId();
            if (i_id == R.id.popup_action_start) {
                downloadTask.startDownload();


            } else if (i_id == R.id.popup_action_pause) {

                downloadTask.pause();

            } else if (i_id == R.id.popup_action_delete) {

                confirmDelete(downloadTask);
            } else if (i_id == R.id.popup_action_details) {
                if (null != listener) {

                    listener.onItemAction(downloadTask, false);
                }
                return false;

            } else {
                return false;
            }
            return true;
        }

        @Override
        public void onClick(View v) {
            showPopupMenu(v, this);
        }

        /**
         * Reached as the task's ErrorCallback; the rebind is posted through listener.postToUi
         * instead of running here, and is dropped when no listener is attached. Exceptions during
         * the rebind are printed, not thrown.
         */
        @Override
        public void onError() {

            if (null != listener) {

                listener.postToUi(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            bindItemDetails(DownloadViewHolder.this, DownloadViewHolder.this.item);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });


            }
        }
    }

}
