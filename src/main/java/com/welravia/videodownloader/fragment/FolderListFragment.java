/*
 * Shows the user's saved videos from UserDataStore in a list, with a swipe-to-refresh spinner, a
 * progress indicator and an empty-state message. onViewCreated must run first, since it finds the
 * views, sets the store and installs the FavoriteVideoAdapter. onResume, the swipe gesture and the
 * refresh menu item all go through loadFavourites. loadFavourites starts a SavedVideoLoadTask with
 * this fragment as its MediaListCallback. The loaded list then arrives in onVideosLoaded, which
 * fills the adapter and stops both spinners.
 */
package com.welravia.videodownloader.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fastvideo.hdvideodownloader.R;
import com.welravia.videodownloader.adapter.FavoriteVideoAdapter;
import com.welravia.videodownloader.callback.MediaListCallback;
import com.welravia.videodownloader.database.UserDataStore;
import com.welravia.videodownloader.model.SavedVideo;
import com.welravia.videodownloader.task.SavedVideoLoadTask;

import java.util.ArrayList;

public class FolderListFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, MediaListCallback {
  private SwipeRefreshLayout refreshLayout;
  protected UserDataStore store;
  private View progressIndicator;
  protected TextView emptyMessage;
  private FavoriteVideoAdapter favouritesAdapter;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_video_folder_list, container, false);
    return view;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setHasOptionsMenu(true);
  }


  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    RecyclerView rvList = (RecyclerView) view.findViewById(R.id.list);

    progressIndicator = view.findViewById(R.id.progess_indicator);
    emptyMessage = (TextView) view.findViewById(R.id.txt_no_content_msg);

    refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);
    refreshLayout.setOnRefreshListener(this);
    // Needs emptyMessage from the line above; it sets only the text, while visibility is decided
    // in onVideosLoaded.
    showEmptyMessage();
    // loadFavourites hands this store to the task, so it must be set before any load starts.
    store = UserDataStore.getInstance();

    favouritesAdapter = new FavoriteVideoAdapter();
    rvList.setAdapter(favouritesAdapter);
  }


  /**
   * A null or empty list shows the empty message and any other list hides it; both spinners stop
   * either way. Any exception, such as from a null adapter before onViewCreated, is swallowed and
   * the remaining updates are skipped.
   */
  @Override
  public void onVideosLoaded(ArrayList<SavedVideo> favList) {
    try {
      favouritesAdapter.setItems(favList);
      favouritesAdapter.notifyDataSetChanged();

      if(favList == null || favList.isEmpty()) {
        emptyMessage.setVisibility(View.VISIBLE);
      } else {
        emptyMessage.setVisibility(View.GONE);
      }

      if(progressIndicator != null) progressIndicator.setVisibility(View.GONE);
      if(refreshLayout != null) refreshLayout.setRefreshing(false);
    } catch (Exception e) {
      //Empty
    }
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      // Starts a load without touching refreshLayout, so only progressIndicator shows progress.
      case R.id.action_refresh:
        loadFavourites();
        return true;

      default:
        return super.onOptionsItemSelected(item);
    }
  }

  protected void showEmptyMessage() {
    emptyMessage.setText(R.string.no_favourite_selected);
  }

  /**
   * Returns true only when a task was started, which requires getActivity() to be non-null. Callers decide
   * the spinner state from this result.
   */
  protected boolean loadFavourites() {
    if(getActivity() != null) {
      progressIndicator.setVisibility(View.VISIBLE);
      SavedVideoLoadTask loadTask = new SavedVideoLoadTask(this, store);
      loadTask.execute();
      return true;
    }

    return false;
  }

  @Override
  public void onRefresh() {
    // When no task started, onVideosLoaded will not run to stop the gesture's spinner, so it is
    // stopped here.
    if(!loadFavourites() && refreshLayout != null) {
      refreshLayout.setRefreshing(false);
    }
  }

  @Override
  public void onResume() {
    super.onResume();

    // Reloads on every resume and turns the swipe spinner on only when a task started, so it is
    // not left running.
    if(loadFavourites() && refreshLayout != null) {
      refreshLayout.setRefreshing(true);
    }
  }

}
