/*
 * Autocomplete adapter whose filter suggests only the typed text itself, trimmed, as a single row.
 * The filter builds the list, publishResults swaps it in through setSuggestions, and getCount,
 * getItem and getView read that same list rather than the ArrayAdapter's own items. Each row shows
 * the text with a forward-arrow icon, which is set once when the row view is inflated.
 */
package com.welravia.downloaderlib.config;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fastvideo.hdvideodownloader.R;

import java.util.ArrayList;

public class SuggestionAdapter extends ArrayAdapter {
    private Context context;
    /**
     * Null until the first filter result arrives; getCount reports 0 until then.
     */
    private ArrayList<String> suggestions;

    public SuggestionAdapter(Context context, int resource) {
        super(context, resource);
        this.context = context;
    }

    private void setSuggestions(ArrayList<String> suggestions) {
        this.suggestions = suggestions;
        // Notifying makes the dropdown re-read getCount and getView for the new list.
        notifyDataSetChanged();
    }

    public String getSuggestion(int position) {
        // Null for any position at or past the end of the list.
        if (suggestions != null && suggestions.size() > position) return suggestions.get(position);
        return null;
    }

    @Override
    public int getCount() {
        return suggestions != null ? suggestions.size() : 0;
    }


    @Override
    public Filter getFilter() {
        return new SuggestionFilter();
    }

    @Override
    public Object getItem(int position) {
        return getSuggestion(position);
    }

    private class SuggestionFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            ArrayList<String> newList = new ArrayList<>();
            // A null or blank constraint yields an empty list, so no rows show.
            if (constraint != null && constraint.toString().trim().length() > 0) {
                newList.add(constraint.toString().trim());
            }
            FilterResults results = new FilterResults();
            results.values = newList;
            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Filter calls this on the UI thread, so the list is replaced there and never from the
            // background filtering thread.
            setSuggestions((ArrayList<String>) results.values);
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        String item = getSuggestion(position);
        // For a null item, convertView is returned as given, which can be null.
        if (item != null) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.two_line_autocomplete, parent, false);
                holder = new ViewHolder(convertView, context);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.title.setText(item);
        }
        return convertView;
    }

    private static class ViewHolder {
        final TextView title;

        /**
         * Runs only when a row is first inflated, so the icon drawable is loaded once per row
         * view, not on every bind.
         */
        ViewHolder(View convertView, Context context) {
            title = (TextView) convertView.findViewById(R.id.title);
            ImageView icon = (ImageView) convertView.findViewById(R.id.suggestionIcon);
            icon.setImageDrawable(DownloadUtils.loadVectorDrawable(context, R.drawable.ic_arrow_forward_black_24dp));
        }
    }
}
