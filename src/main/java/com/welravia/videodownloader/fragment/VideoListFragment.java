/*
 * Shows video folders as VideoPlaylist rows in a list or grid, with a sort submenu and swipe to
 * refresh. onAttach requires the host to implement OnListFragmentInteractionListener, which the
 * FolderAdapter receives; onCreate reads the column count, and onCreateView builds the views and
 * starts the first load. startLoading first shows any folders VideoFinder.getFolders already
 * returns, then starts a FolderLoadThread with this fragment as its FolderListCallback, and starts
 * none while the previous thread is alive. onFoldersLoaded posts each result to the UI thread.
 * Choosing a sort stores its code in PlayerSettings, rebuilds the menu and reloads.
 */
package com.welravia.videodownloader.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fastvideo.hdvideodownloader.R;
import com.welravia.videodownloader.adapter.FolderAdapter;
import com.welravia.videodownloader.callback.FolderListCallback;
import com.welravia.videodownloader.helper.VideoFinder;
import com.welravia.videodownloader.loader.FolderLoadThread;
import com.welravia.videodownloader.model.VideoFile;
import com.welravia.videodownloader.model.VideoPlaylist;
import com.welravia.videodownloader.util.PlayerSettings;
import com.welravia.videodownloader.ui.GridSpacingItemDecoration;

import java.util.ArrayList;

public class VideoListFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, FolderListCallback {

  /**
   * Replaced in onCreate(Bundle) by the "column-count" argument when getArguments() is non-null. A missing key reads
   * as 0.
   */
  private int columnCount = 1;
  /**
   * Holds the most recent thread; startLoading will not start another while this one isAlive.
   */
  private FolderLoadThread loadTask;

  /**
   * Set in onAttach and handed to the FolderAdapter in onCreateView; onDetach clears only this
   * field.
   */
  private OnListFragmentInteractionListener listener;
  private FolderAdapter adapter;
  private SwipeRefreshLayout refreshLayout;
  private View progressIndicator;
  private TextView emptyMessage;

  public VideoListFragment() { }

  @Override
  public View onCreateView(LayoutInflater inflater,
                           ViewGroup container,
                           Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_video_folder_list, container, false);
    progressIndicator = view.findViewById(R.id.progess_indicator);

    emptyMessage = (TextView) view.findViewById(R.id.txt_no_content_msg);
    emptyMessage.setText(R.string.no_videos_present);

    refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);
    refreshLayout.setOnRefreshListener(this);

    Context context = view.getContext();
    RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.list);
    // A count of 0 or 1 gives a single-column list with dividers; anything above gives a grid, so
    // 3 gives three columns. The grid spacing decoration takes its column count from the
    // photo_list_preview_columns resource, not from columnCount.
    if (columnCount <= 1) {
      LinearLayoutManager llManager = new LinearLayoutManager(context);
      recyclerView.setLayoutManager(llManager);
      recyclerView.addItemDecoration(new DividerItemDecoration(getActivity(), llManager.getOrientation()));
    } else {
      recyclerView.setLayoutManager(new GridLayoutManager(context, columnCount));
      recyclerView.addItemDecoration(
        new GridSpacingItemDecoration(
                getResources().getDimensionPixelSize(R.dimen.photos_list_spacing),
                getResources().getInteger(R.integer.photo_list_preview_columns)
        )
      );
    }
    // The adapter must exist before startRefresh below, because on the UI thread runOnUiThread
    // runs the update at once, so onFoldersLoaded uses the adapter during this call.
    adapter = new FolderAdapter(listener);
    recyclerView.setAdapter(adapter);

    startRefresh();
    return view;
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    // A host without the interface fails here with a RuntimeException naming the context.
    if (context instanceof OnListFragmentInteractionListener) {
      listener = (OnListFragmentInteractionListener) context;
    } else {
      throw new RuntimeException(context.toString()
          + " must implement OnListFragmentInteractionListener");
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    if (getArguments() != null) {
      columnCount = getArguments().getInt("column-count");
    }

    setHasOptionsMenu(true);
  }

  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    SubMenu sortByMenu = menu.addSubMenu(Menu.NONE,
            R.id.action_sort_by, 99, R.string.sort_by);
    // The codes match those stored in onOptionsItemSelected(MenuItem): 1010/1011 name, 1012/1013 length, 1014/1015
    // date, with the odd codes descending. Any other code, including 1010, uses the last branch.
    int sortType = PlayerSettings.getSortType();

    // The active ascending sort is offered in reverse order, the other keys ascending.
    if (sortType == 1011 || sortType == 1013
            || sortType == 1015) {
      // A descending sort is active, so every key is offered ascending; with 1013 active, for
      // example, picking length stores 1012.
      sortByMenu.add(Menu.NONE, R.id.action_sort_name, Menu.NONE, R.string.sort_name);
      sortByMenu.add(Menu.NONE, R.id.action_sort_len, Menu.NONE, R.string.sort_len);
      sortByMenu.add(Menu.NONE, R.id.action_sort_date, Menu.NONE, R.string.sort_date);

    } else if (sortType == 1012) {
      // Ascending length is active, so only length is offered descending, stored as 1013 when
      // picked.
      sortByMenu.add(Menu.NONE, R.id.action_sort_name, Menu.NONE, R.string.sort_name);
      sortByMenu.add(Menu.NONE, R.id.action_sort_len_desc, Menu.NONE, R.string.sort_len_desc);
      sortByMenu.add(Menu.NONE, R.id.action_sort_date, Menu.NONE, R.string.sort_date);

    } else if (sortType == 1014) {
      // Ascending date is active, so only date is offered descending.
      sortByMenu.add(Menu.NONE, R.id.action_sort_name, Menu.NONE, R.string.sort_name);
      sortByMenu.add(Menu.NONE, R.id.action_sort_len, Menu.NONE, R.string.sort_len);
      sortByMenu.add(Menu.NONE, R.id.action_sort_date_desc, Menu.NONE, R.string.sort_date_desc);
    } else {
      // Name is the key offered descending here; picking it stores 1011.
      sortByMenu.add(Menu.NONE, R.id.action_sort_name_desc, Menu.NONE, R.string.sort_name_desc);
      sortByMenu.add(Menu.NONE, R.id.action_sort_len, Menu.NONE, R.string.sort_len);
      sortByMenu.add(Menu.NONE, R.id.action_sort_date, Menu.NONE, R.string.sort_date);
    }

    super.onCreateOptionsMenu(menu, inflater);
  }

  /**
   * Forwards the removal to the adapter; before onCreateView has built the adapter the call does
   * nothing.
   */
  public void updateItem(VideoPlaylist playlist, ArrayList<VideoFile> subStreamList) {
    if(adapter != null) {
      adapter.removeVideos(playlist, subStreamList);
    }
  }

  public interface OnListFragmentInteractionListener {
    void onItemSelected(VideoPlaylist item);
  }

  private boolean startLoading(FragmentActivity activity) {
    boolean loadStarted = true;

    // Starts only with an activity and no live thread; a second swipe while the first thread runs,
    // for example, returns false and starts nothing.
    if(activity != null && (loadTask == null || !loadTask.isAlive())) {
      // Folders already returned by VideoFinder are shown at once, before the thread runs;
      // onFoldersLoaded gets true, which keeps the spinners running.
      ArrayList<VideoPlaylist> folders = VideoFinder.getFolders();

      boolean foundFolders = false;
      if (folders != null && !folders.isEmpty()) {
        onFoldersLoaded(folders, true);
        foundFolders = true;
      }

      setLoadingState(foundFolders);

      // Start the loading in the background:
      loadTask = new FolderLoadThread(this, foundFolders);
      loadTask.start();
    } else {
      loadStarted = false;
    }

    return loadStarted;
  }
  private void setLoadingState(boolean foundFolders) {
  }

  @Override
  public void onFoldersLoaded(final ArrayList<VideoPlaylist> folders, final boolean foundFolders) {
    FragmentActivity activity = getActivity();
    // The result is dropped when getActivity() is null. View updates are posted with runOnUiThread so this
    // can be called from any thread.
    if(activity != null) {
      activity.runOnUiThread(new Runnable() {
        @Override
        public void run() {
          // setFolders runs even for a null or empty result, and notifyDataSetChanged redraws
          // every row.
          adapter.setFolders(folders);
          adapter.notifyDataSetChanged();

          try {
            // The progress indicator must be visible iff we're loading
            // and iff we're not showing a list.
            if (progressIndicator != null && folders != null && folders.size() > 0) {
              // For example, the early call from startLoading with 5 cached folders hides
              // progressIndicator, while a call with no folders and foundFolders true leaves it
              // shown.
              progressIndicator.setVisibility(View.GONE);
            } else if (progressIndicator != null && !foundFolders) {
              progressIndicator.setVisibility(View.GONE);
            }

            // The empty message tracks only the list: it is shown for null or zero folders and
            // hidden otherwise.
            if (folders == null || folders.size() == 0) {
              if (emptyMessage != null) {
                emptyMessage.setVisibility(View.VISIBLE);
              }
            } else {
              if (emptyMessage != null) {
                emptyMessage.setVisibility(View.GONE);
              }
            }

            // Only a call with foundFolders false stops the swipe spinner, so after the early call
            // from startLoading it keeps running until such a call arrives.
            if (refreshLayout != null && !foundFolders) {
              refreshLayout.setRefreshing(false);
            }
          } catch (Exception ignored) {
          }
        }
      });
    }
  }

  /**
   * invalidateOptionsMenu makes onCreateOptionsMenu run again, so the submenu reflects the sort
   * just stored; any exception is ignored.
   */
  private void refreshOptionsMenu() {
    try {
      FragmentActivity activity = getActivity();
      if (activity != null) {
        activity.invalidateOptionsMenu();
      }
    } catch (Exception ignored) { }
  }

  private void startRefresh() {
    FragmentActivity activity = getActivity();
    if(activity != null && startLoading(activity)) {
      // The swipe spinner is turned on only when startLoading started a thread.
      refreshLayout.setRefreshing(true);
    }
  }

  /**
   * Goes through startLoading, so while a FolderLoadThread is alive no new load starts.
   */
  private void reload() {
    startRefresh();
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    // Each sort stores its code, rebuilds the menu and reloads; the codes run from 1010 to 1015,
    // even for ascending and odd for descending.
    switch (item.getItemId()) {
      case R.id.action_sort_name:
        PlayerSettings.setSortType(1010);
        refreshOptionsMenu();
        reload();
        return true;
      case R.id.action_sort_name_desc:
        PlayerSettings.setSortType(1011);
        refreshOptionsMenu();
        reload();
        return true;
      case R.id.action_sort_len:
        PlayerSettings.setSortType(1012);
        refreshOptionsMenu();
        reload();
        return true;
      case R.id.action_sort_len_desc:
        PlayerSettings.setSortType(1013);
        refreshOptionsMenu();
        reload();
        return true;
      case R.id.action_sort_date:
        PlayerSettings.setSortType(1014);
        refreshOptionsMenu();
        reload();
        return true;
      case R.id.action_sort_date_desc:
        PlayerSettings.setSortType(1015);
        refreshOptionsMenu();
        reload();
        return true;
      default:
        return super.onOptionsItemSelected(item);
    }
  }

  @Override
  public void onDetach() {
    super.onDetach();
    // Only the field is cleared; the adapter was constructed with the earlier value.
    listener = null;
  }

  @Override
  public void onRefresh() {
    // When a load is already running or getActivity() is null, no result will end the refresh, so the
    // spinner is stopped here.
    if(!startLoading(getActivity())) {
      refreshLayout.setRefreshing(false);
    }
  }
}
