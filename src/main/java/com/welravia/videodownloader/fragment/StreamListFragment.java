/*
 * Lists the user's saved streams from UserDataStore, with an add-stream button that also serves as
 * the empty state. onViewCreated finds the views, builds the StreamAdapter around the button,
 * wires swipe refresh and starts the first StreamLoadTask; each swipe starts another. The task
 * reads the streams on a worker thread, and showStreams applies them on the UI thread and then
 * stops the spinners. The add-stream menu item and the button's click both open the dialog from
 * StreamDialogs, which gets the same store, adapter and button as the list.
 */
package com.welravia.videodownloader.fragment;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.fastvideo.hdvideodownloader.R;
import com.welravia.videodownloader.adapter.StreamAdapter;
import com.welravia.videodownloader.database.UserDataStore;
import com.welravia.videodownloader.model.StreamItem;
import com.welravia.videodownloader.ui.StreamDialogs;

import java.util.List;

public class StreamListFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {

  private View progressIndicator;
  private StreamAdapter streamAdapter;
  private UserDataStore store;
  private Button addStreamButton;
  private SwipeRefreshLayout refreshLayout;

  @Override
  public View onCreateView(LayoutInflater inflater,
                           ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_video_folder_list, container, false);
    return view;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setHasOptionsMenu(true);
  }

  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
    menuInflater.inflate(R.menu.your_stream_options_menu, menu);
    super.onCreateOptionsMenu(menu, menuInflater);
  }


  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    RecyclerView rvList = (RecyclerView) view.findViewById(R.id.list);
    progressIndicator = view.findViewById(R.id.progess_indicator);

    store = UserDataStore.getInstance();
    // The layout's retry button is reused as the add-stream button; showStreams decides whether it
    // is shown.
    addStreamButton = (Button) view.findViewById(R.id.btn_no_content_retry);
    addStreamButton.setText(R.string.add_stream);
    streamAdapter = new StreamAdapter(getActivity(), addStreamButton);
    rvList.setAdapter(streamAdapter);

    refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);
    refreshLayout.setOnRefreshListener(this);

    // The first load runs only when getActivity() is non-null. onRefresh starts a task without this check.
    if (getActivity() != null) {
      new StreamLoadTask().execute(getActivity());
    }

    Context context = view.getContext();
    LinearLayoutManager layoutManager = new LinearLayoutManager(context);
    // The manager built above supplies only the orientation for the divider; the list is given its
    // own vertical LinearLayoutManager.
    rvList.setLayoutManager(new LinearLayoutManager(context));
    rvList.addItemDecoration(new DividerItemDecoration(rvList.getContext(), layoutManager.getOrientation()));
  }

  /**
   * Shared by the add-stream menu item and onClick, so both open the same dialog.
   */
  private void showAddStreamDialog() {
    StreamDialogs.buildStreamDialog(null, 0,
            getActivity(), store, streamAdapter, addStreamButton).show();
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      case R.id.action_addstream:
        showAddStreamDialog();
        return true;

      case R.id.action_refresh:
        return true;

      default:
        return super.onOptionsItemSelected(item);
    }
  }

  /**
   * Reads the outer fragment's store, button, adapter and spinner fields, so it must only run
   * after onViewCreated has set them.
   */
  private class StreamLoadTask extends AsyncTask<Context, Void, List<StreamItem>> {

    @Override
    protected List<StreamItem> doInBackground(Context... params) {
      return loadStreams();
    }

    @Override
    protected void onPostExecute(List<StreamItem> result) {
      showStreams(result);
    }

    protected List<StreamItem> loadStreams() {
      List<StreamItem> streamItems = null;

      try {
        // Any exception from open, read or close gives null, which showStreams treats the same as
        // an empty list.
        store.open();
        streamItems = store.getComments();
        store.close();
      } catch (Exception ex) {
        streamItems = null;
      }

      return streamItems;
    }

    protected void showStreams(List<StreamItem> result) {
      // Only in the empty case does the button get this fragment as its click listener, so onClick
      // fires from there.
      if(result == null || result.size() == 0) {
        addStreamButton.setVisibility(View.VISIBLE);
        addStreamButton.setOnClickListener(StreamListFragment.this);
        addStreamButton.setClickable(true);
      } else {
        addStreamButton.setVisibility(View.GONE);
        streamAdapter.setStreams(result);
        streamAdapter.notifyDataSetChanged();
      }

      if (progressIndicator != null) {
        progressIndicator.setVisibility(View.GONE);
      }

      if (refreshLayout != null) {
        refreshLayout.setRefreshing(false);
      }
    }
  }

  @Override
  public void onClick(View view) {
    showAddStreamDialog();
  }

  @Override
  public void onRefresh() {
    // doInBackground does not read its Context argument, so a null getActivity() here still loads;
    // each swipe starts a new task.
    new StreamLoadTask().execute(getActivity());
  }
}
