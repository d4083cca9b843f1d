/*
 * Lists video resources found for a page, each row showing a title and a size, and turns a row tap
 * or the popup's download entry into a download request. A download first goes to
 * RemoteConfig.openWithDownloader and falls back to the add-URL dialog; the popup's play entry
 * hands the URL to the listener's onLinkOpened instead. Each holder keeps its bound ResourceInfo,
 * so the popup acts on the item the row currently shows.
 */
package com.welravia.downloaderlib.adapters;

import android.app.Activity;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fastvideo.hdvideodownloader.R;
import com.welravia.downloaderlib.config.AddUrlDialog;
import com.welravia.downloaderlib.config.DownloadRequestListener;
import com.welravia.downloaderlib.config.DownloadUtils;
import com.welravia.downloaderlib.config.RemoteConfig;
import com.welravia.downloaderlib.entity.ResourceInfo;

import java.util.ArrayList;
import java.util.List;

public class EmbeddedVideoAdapter
        extends RecyclerView.Adapter {


    private final DownloadRequestListener downloader;
    private final Activity activity;
    private List<ResourceInfo> items;
    public EmbeddedVideoAdapter(DownloadRequestListener downloader,
                                ArrayList<ResourceInfo> items,
                                Activity activity) {
        this.downloader = downloader;
        this.items = items;
        this.activity = activity;

    }

    /**
     * The listener is cast to Activity for the dialog, so it must be an Activity as well as a
     * DownloadRequestListener.
     */
    private void startDownload(String url) {

        // The add-URL dialog opens only when openWithDownloader returns false.
        if (!RemoteConfig.openWithDownloader(activity, url)) {
            AddUrlDialog.showAddUrlDialog((Activity) downloader, downloader, url);
        }
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        return buildViewHolder(parent, viewType);
    }


    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {

        bindItem((EmbeddedVideoHolder) holder, position);

    }


    /**
     * The row tap uses the URL captured at bind time, while the popup reads holder.item when an
     * entry is chosen; both refer to the same item until the row is bound again.
     */
    public void bindItem(final EmbeddedVideoHolder holder, int position) {

        final ResourceInfo info =
                items.get(position);
        if (info != null) {
            holder.item = info;

            DownloadUtils.setTextOrEmpty(holder.urlView, info.getTitle());
            // When the size text is null, sizeView is emptied.
            DownloadUtils.setTextOrEmpty(holder.sizeView, info.getSizeText());
            final String url = info.getUrl();
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    startDownload(url);
                }
            });

        }
    }

    /**
     * With update false the list is swapped without a notify, so the caller must notify before the
     * RecyclerView reads the new list; null is accepted and counts as empty.
     */
    public void setItems(ArrayList<ResourceInfo> items, boolean update) {

        this.items = items;
        if (update) notifyDataSetChanged();
    }

    public EmbeddedVideoHolder buildViewHolder(ViewGroup parent, int viewType) {
        return new EmbeddedVideoHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.embeded_video_item, parent, false));
    }

    /**
     * Returns the adapter's own list, so changes to it alter what the adapter shows after the next
     * notify.
     */
    public List<ResourceInfo> getItems() {
        return items;
    }


    public class EmbeddedVideoHolder
            extends RecyclerView.ViewHolder
            implements PopupMenu.OnMenuItemClickListener, View.OnClickListener {
        public final View itemView;


        private final TextView urlView;
        private final TextView sizeView;
        private final ImageView moreButton;
        private ResourceInfo item;


        public EmbeddedVideoHolder(View view) {
            super(view);
            itemView = view;


            urlView = (TextView) view.findViewById(R.id.txt_embed_video_url);
            sizeView = (TextView) view.findViewById(R.id.item_size);
            moreButton = (ImageView) view.findViewById(R.id.item_more);
            moreButton.setOnClickListener(this);

        }

        /**
         * Anchored to the tapped view, which is the more button, since only that view has this
         * listener.
         */
        private void showPopupMenu(View view) {
            PopupMenu popup = new PopupMenu(view.getContext(), view);
            //inflating menu from xml resource
            popup.inflate(R.menu.browser_video_embed_options);


            popup.setOnMenuItemClickListener(this);
            //displaying the popup
            popup.show();
        }


        /**
         * Both entries act on this.item, the item from the last bind; play is skipped when there
         * is no listener, and false is returned in every case.
         */
        @Override
        public boolean onMenuItemClick(MenuItem item) {

            ResourceInfo resourceInfo = this.item;

            if (item.getItemId() == R.id.popup_action_download) {

                startDownload(resourceInfo.getUrl());

            } else if (item.getItemId() == R.id.popup_action_play) {

                if (downloader != null) {

                    downloader.onLinkOpened(activity, resourceInfo.getUrl());
                }
            }


            return false;


        }

        @Override
        public void onClick(View v) {
            showPopupMenu(v);
        }
    }
}
