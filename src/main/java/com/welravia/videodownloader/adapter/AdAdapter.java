/*
 * Supplies a RecyclerView with a fixed set of rows, each showing its one-based number and
 * forwarding taps to the click listener given at construction. getItemViewType picks between an ad
 * layout and an item layout, onCreateViewHolder inflates the matching holder, and onBindViewHolder
 * fills only item holders.
 */
package com.welravia.videodownloader.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fastvideo.hdvideodownloader.R;

public class AdAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final View.OnClickListener listener;
    public AdAdapter(View.OnClickListener l) {
        listener=l;
    }
    @Override
    public int getItemCount(){
        // The count is fixed, and the rows carry no data beyond their index.
        return 3;
    }
    // 101: ad row, 102: numbered item row
    @Override
    public int getItemViewType(final int position){
        // Only position 3 yields 101, and any other position gets 102.
        return position==3?101:102;
    }
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return viewType == 102?
                            new ItemViewHolder(LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.weblivelinks_layout_item, parent, false))
                          : new AdViewHolder(LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.native_express_ad_layout, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Only positions below 3 are cast to ItemViewHolder, so an ad holder is never cast.
        // Position 0 shows "1" and position 2 shows "3".
        if(position<3) {
            final ItemViewHolder destinationHolder = (ItemViewHolder) holder;
            destinationHolder.nameView.setText(String.valueOf(position + 1));
            destinationHolder.rootView.setOnClickListener(listener);
        }
    }
    /**
     * Holds the inflated ad layout as is, and nothing is bound into it.
     */
    private class AdViewHolder extends RecyclerView.ViewHolder {

        private AdViewHolder(View itemView) {
            super(itemView);
        }
    }

    class ItemViewHolder extends RecyclerView.ViewHolder {

        private final View rootView;
        private final TextView nameView;

        private ItemViewHolder(View view) {
            super(view);
            rootView = view;
            nameView = (TextView) rootView.findViewById(R.id.txt_view_name);
        }
    }
}
