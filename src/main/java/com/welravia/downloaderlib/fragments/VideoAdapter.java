/*
 * Feeds a RecyclerView from a list of MediaInfo entries and uses one inflated layout for every
 * row. onCreateViewHolder inflates the row and looks up its views once, and onBindViewHolder fills
 * them for the entry at the given position. A click on any row passes that row's current entry to
 * the listener. setData replaces the list and redraws all rows.
 */
package com.welravia.downloaderlib.fragments;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fastvideo.hdvideodownloader.R;
import com.welravia.downloaderlib.config.DownloadUtils;
import com.welravia.downloaderlib.config.ImageLoader;
import com.welravia.downloaderlib.entity.AppListResponse;
import com.welravia.downloaderlib.entity.ImageDownloadbleView;
import com.welravia.downloaderlib.entity.MediaInfo;

import java.util.ArrayList;

/**
 * Binds MediaInfo rows: a row with video shows only its thumbnail image; any other row shows
 * title, summary, optional link and logo.
 */
public class VideoAdapter extends RecyclerView.Adapter {
	private final WebVideoListFragment.WebVideoListener listener;
	/**
	 * May be null, which getItemCount reports as zero rows; setData replaces it.
	 */
	private ArrayList<MediaInfo> items;

	public class VideoViewHolder extends RecyclerView.ViewHolder {

		public ImageDownloadbleView adImageView = null;
		public ImageDownloadbleView logoView = null;
		public View mainLayout = null;
		public TextView descriptionView = null;
		public TextView urlView = null;
		public TextView titleView = null;
		/**
		 * The entry last bound to this holder; the click listener reads it at click time.
		 */
		public MediaInfo entry;

		public final View rootView;

		public VideoViewHolder(View root) {

			super(root);

			rootView = root;
			// If a lookup throws, the fields not yet assigned stay null.
			try {
				mainLayout = root.findViewById(R.id.ll_webvideo_main);
				adImageView = (ImageDownloadbleView) root.findViewById(R.id.img_view_ad);
				logoView = (ImageDownloadbleView) root.findViewById(R.id.imgview_logo);
				titleView = (TextView) root.findViewById(R.id.txtview_title);
				descriptionView = (TextView) root.findViewById(R.id.txtview_description);
				urlView = (TextView) root.findViewById(R.id.txtview_url);

			} catch (Exception e) {

			}

		}
	}

	public VideoAdapter(ArrayList<MediaInfo> items, WebVideoListFragment.WebVideoListener listener) {

		this.items = items;
		this.listener = listener;
	}

	@Override
	public int getItemCount() {

		return items != null ? items.size() : 0;
	}

	/**
	 * The second argument is RecyclerView's view type, not a position; it is ignored because every
	 * row uses the same layout.
	 */
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int position) {

		return inflateViewHolder(viewGroup, position);
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {

		bindViewHolder((VideoViewHolder) viewHolder, position);
	}

	public void bindViewHolder(final VideoViewHolder viewHolder, final int position) {

		final MediaInfo mediaInfo = items.get(position);
		viewHolder.entry = mediaInfo;
		if (mediaInfo.imageOnly) {

			// Each branch sets both visibilities, so a recycled holder never shows the image and
			// the text block together.
			viewHolder.mainLayout.setVisibility(View.GONE);
			viewHolder.adImageView.setVisibility(View.VISIBLE);
			viewHolder.adImageView.setmUrl(mediaInfo.thumbnail);
			ImageLoader.display(mediaInfo.thumbnail, viewHolder.adImageView, true);
		} else {

			viewHolder.mainLayout.setVisibility(View.VISIBLE);
			viewHolder.adImageView.setVisibility(View.GONE);
			DownloadUtils.setTextOrEmpty(viewHolder.titleView, mediaInfo.title);
			DownloadUtils.setTextOrEmpty(viewHolder.descriptionView, mediaInfo.summary);
			// The url line gets the link only for showLink entries; the other branch still
			// calls the setter with null, so a recycled holder never keeps the previous row's
			// text.
			if (mediaInfo.showLink) {

				DownloadUtils.setTextOrHide(viewHolder.urlView, mediaInfo.link);
			} else {

				DownloadUtils.setTextOrHide(viewHolder.urlView, null);
			}

			// Only thumbnails that start with "http" are shown as a logo; a null value or a local
			// file path hides the logo view.
			if (mediaInfo.thumbnail != null && mediaInfo.thumbnail.startsWith("http")) {

				viewHolder.logoView.setVisibility(View.VISIBLE);
				viewHolder.logoView.setmUrl(mediaInfo.thumbnail);
				ImageLoader.display(mediaInfo.thumbnail, viewHolder.logoView, true);
			} else {

				viewHolder.logoView.setVisibility(View.GONE);
			}
		}

		// Each bind installs a new listener, which replaces the one set for the holder's previous
		// row.
		viewHolder.rootView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {

				if (listener != null) {

					listener.onPluginSelected(viewHolder.entry);
				}
			}

		});

	}

	public void setData(AppListResponse response) {

		// A null response keeps the current list; a response whose items are null leaves zero
		// rows.
		if (response != null) {

			this.items = response.items;
			notifyDataSetChanged();
		}

	}

	public VideoViewHolder inflateViewHolder(ViewGroup viewGroup, int position) {

		View viewList = null;

		try {

			viewList = LayoutInflater.from(viewGroup.getContext()).
					inflate(R.layout.fragment_webvideodata, viewGroup, false);

		} catch (Exception e) {

		}
		// If inflation throws, a bare View is used instead; findViewById on it returns null, so
		// all of the holder's view fields stay null.
		if (viewList == null) {

			viewList = new View(viewGroup.getContext());
		}

		return new VideoViewHolder(viewList);
	}

}
