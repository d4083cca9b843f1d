/*
 * Shows a list of method-and-url pairs as text rows whose taps all go to one shared click
 * listener. Each bound row carries its pair as the view tag, which is how that listener tells
 * which link was tapped.
 */
package com.welravia.videodownloader.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fastvideo.hdvideodownloader.R;
import com.welravia.videodownloader.model.MethodUrlPair;

import java.util.ArrayList;

public class LinkAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private ArrayList<MethodUrlPair> links;
    private final View.OnClickListener listener;

    public LinkAdapter(View.OnClickListener l) {
        listener=l;
    }

    @Override
    public int getItemCount(){
        // A null list, before setLinks is called, shows no rows.
        return links!=null?links.size():0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new LinkViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.weblivelinks_layout_item, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Any exception while binding, such as one from a null list, is swallowed and leaves the
        // row as it was.
        try {
            final LinkViewHolder destinationHolder = (LinkViewHolder) holder;
            final MethodUrlPair link = links.get(position);
            if (link != null) {
                destinationHolder.nameView.setText(link.method);
                // The tag is the only link between the shared listener and this row's data.
                destinationHolder.rootView.setTag(link);
                destinationHolder.rootView.setOnClickListener(listener);
            }

        } catch (Exception ex){}
    }

    /**
     * Stores the reference without notifying the adapter.
     */
    public void setLinks(ArrayList<MethodUrlPair> links) {
        this.links = links;
    }

    class LinkViewHolder extends RecyclerView.ViewHolder {

        private final View rootView;
        private final TextView nameView;

        private LinkViewHolder(View view) {
            super(view);
            rootView = view;
            nameView = (TextView) rootView.findViewById(R.id.txt_view_name);
        }
    }
}
