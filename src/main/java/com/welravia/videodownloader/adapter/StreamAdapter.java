/*
 * Shows detected streams as rows with an upper-cased name and a url. A row tap plays the stream
 * through IntentLauncher. The options view opens StreamContextMenu with the stream, its current
 * position, the store and this adapter. Streams start as an empty list, addStream puts new ones at
 * the top, and removeStream drops one by position.
 */
package com.welravia.videodownloader.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fastvideo.hdvideodownloader.R;
import com.welravia.videodownloader.database.UserDataStore;
import com.welravia.videodownloader.util.IntentLauncher;
import com.welravia.videodownloader.ui.StreamContextMenu;
import com.welravia.videodownloader.model.StreamItem;
import com.welravia.videodownloader.helper.DeviceUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class StreamAdapter extends RecyclerView.Adapter  implements View.OnClickListener {

    private List<StreamItem> streams;
    /**
     * Fetched once when the adapter is built and handed to every context menu.
     */
    private UserDataStore store =UserDataStore.getInstance();
    private Context context;
    private final View anchorView;

    public StreamAdapter(Context ctx, final View aView) {
        context=ctx;
        anchorView=aView;
        streams=new ArrayList<StreamItem>();
    }

    private StreamItem getStream(int position){
        // Returns null for a position at or past the end, and bindItem skips such a position.
        return position<streams.size()?streams.get(position):null;
    }

    @Override
    public int getItemCount(){
        // setStreams can replace the list with null, which counts as empty.
        return streams!=null?streams.size():0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((StreamViewHolder)holder, position);
    }

    public void bindItem(final StreamViewHolder holder, final int position) {
        final StreamItem stream=getStream(position);
        if(stream!=null ){
            holder.stream=stream;
            // The tag holds the row's holder, and onClick reads its current position back to find the stream.
            holder.moreView.setTag(holder);
            holder.moreView.setOnClickListener(this);
            // Upper-cased with the English locale so the result does not depend on the device
            // language.
            holder.nameView.setText(stream.getName().toUpperCase(Locale.ENGLISH));
            holder.urlView.setText(stream.getUrl());
            // The holder handles the row tap itself, while the options view goes to the adapter
            // instead.
            holder.itemView.setOnClickListener(holder);
        }
    }

    public void addStream(final StreamItem stream){
        // New streams go first. Inserting at 0 shifts every existing row down by one, which is why
        // onClick asks the holder for its current position.
        streams.add(0, stream);
        notifyItemInserted(0);
    }

    public void setStreams(List<StreamItem> streams) {
        // Replaces the list without notifying the adapter.
        this.streams = streams;
    }
    public StreamViewHolder createHolder(ViewGroup container,int viewType) {
        return new StreamViewHolder(LayoutInflater.from(container.getContext())
                .inflate(R.layout.aqua_stream_list_element, container, false));
    }

    public class StreamViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public TextView nameView;
        public TextView urlView;
        public View moreView;

        public StreamItem stream;

        public StreamViewHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.txt_stream_name);
            urlView = (TextView) itemView.findViewById(R.id.txt_stream_url);
            moreView = itemView.findViewById(R.id.ll_options_more);
            DeviceUtils.showPopupAnchor(moreView);
        }
        public void onClick(View view) {
            // Plays the url of the stream captured at the last bind.
            IntentLauncher.openPlayerWithAds(context, stream.getUrl(), null, -1, -1, -1, -1);
        }

    }



    public void removeStream(int position) {
        // The position must be within the list, or remove throws.
        streams.remove(position);
        notifyItemRemoved(position);
    }

    public void onClick(View view) {
        // For example, a stream bound at 0 sits at 1 after one addStream, and getAdapterPosition
        // returns 1 here.
        int position = ((StreamViewHolder)view.getTag()).getAdapterPosition();
        StreamContextMenu.showStreamMenu(context, view, getStream(position), store, position, this, anchorView);
    }
}
