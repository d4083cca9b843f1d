/*
 * Shows the download list together with an empty message and buttons for searching and for
 * starting downloads. The hosting activity must implement DownloadItemListener, checked in
 * onAttach, and may also implement DownloaderHost, which supplies the tasks from its
 * DownloaderService, receives the button clicks and search requests, and is handed this fragment
 * on each resume. The adapter starts with the list the service returns when the view is created;
 * later lists arrive through updateItems, and onItemsLoaded switches between the list and the
 * empty message.
 */
package com.welravia.downloaderlib.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.fastvideo.hdvideodownloader.R;
import com.welravia.downloaderlib.DownloaderHost;
import com.welravia.downloaderlib.adapters.DownloadsAdapter;
import com.welravia.downloaderlib.entity.DownloadTask;
import com.welravia.downloaderlib.services.DownloaderService;

import java.util.ArrayList;
import java.util.List;

public class DownloadListFragment extends Fragment {
    private int columnCount = 1;
    private View progressView;
    private View emptyView;
    private Button downloadButton;
    private Button searchButton;
    private DownloadItemListener listener;
    private DownloadsAdapter adapter;
    private TextView emptyText;

    public DownloadListFragment() {
    }

    /**
     * Returns null when the activity is not a DownloaderHost or has no service yet; the adapter
     * then shows no rows.
     */
    private List<DownloadTask> getDownloaderItems(FragmentActivity activity) {
        if (activity != null && activity instanceof DownloaderHost) {
            DownloaderHost host = (DownloaderHost) activity;
            DownloaderService downloadHost = host.getDownloaderService();
            if (downloadHost != null) {
                return downloadHost.getAllItems();
            }
        }
        return null;
    }

    private void showEmptyMessage() {

        emptyText.setText(R.string.no_downloads_msg1);
        emptyView.setVisibility(View.VISIBLE);
    }

    private void hideEmptyView() {
        if (emptyView.getVisibility() != View.GONE)
            emptyView.setVisibility(View.GONE);
    }


    private void openSearch(String url) {
        FragmentActivity activity = getActivity();
        if (activity != null && activity instanceof DownloaderHost) {
            DownloaderHost host = (DownloaderHost) activity;
            host.startSearch(url);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.downloadlistfragment_layout, container, false);
        emptyView = view.findViewById(R.id.no_downloads_view);
        emptyText = (TextView) view.findViewById(R.id.txt_view_no_downloads_present);

        progressView = view.findViewById(R.id.progressDownloadInfo);

        downloadButton = (Button) view.findViewById(R.id.btn_download_videos);
        searchButton = (Button) view.findViewById(R.id.btn_search_video);
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openSearch(null);
            }
        });

        downloadButton.setEnabled(true);
        downloadButton.setClickable(true);
        downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onDownloadClick(v);
            }
        });


// Set the adapter
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.download_recycle_view);

        // instanceof is false for null, so if the layout has no list view the adapter stays null
        // and updateItems does nothing.
        if (recyclerView instanceof RecyclerView) {
            Context context = view.getContext();

            // Used only for its orientation in the divider below; the managers set on the list are
            // created separately, and both are vertical by default.
            LinearLayoutManager layoutManager = new
                    LinearLayoutManager(context);
            // columnCount comes from the "column-count" argument read in onCreate, which runs
            // before onCreateView; 1 or less gives a list, while e.g. 2 gives a two-column grid.
            if (columnCount <= 1) {
                recyclerView.setLayoutManager(new LinearLayoutManager(context));
            } else {
                recyclerView.setLayoutManager(new GridLayoutManager(context, columnCount));
            }
            // listener is already set here, because onAttach runs before onCreateView.
            adapter = new DownloadsAdapter(getDownloaderItems(getActivity()), listener, this);
            recyclerView.setAdapter(adapter);
            recyclerView.addItemDecoration(new DividerItemDecoration(recyclerView.getContext(), layoutManager.getOrientation()));
        }
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof DownloadItemListener) {
            listener = (DownloadItemListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnListFragmentInteractionListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // A missing key yields 0, which the layout code treats as a single column.
            columnCount = getArguments().getInt("column-count");
        }
    }


    /**
     * Ignored before the view exists; the adapter also ignores a null list.
     */
    public void updateItems(ArrayList<DownloadTask> downloadTasks) {
        if(adapter !=null) {
            adapter.setItems(downloadTasks);
        }
    }

    /**
     * Called after tasks load and by the adapter after a deletion; needs the view, since
     * progressView is set in onCreateView. The loading indicator is hidden either way, and a null
     * or empty list shows the no-downloads message.
     */
    public void onItemsLoaded(List<DownloadTask> tasks) {
        progressView.setVisibility(View.GONE);
        if(tasks!=null && !tasks.isEmpty()) {
            hideEmptyView();
        }else {
            showEmptyMessage();
        }
    }

    public void onDownloadClick(View view) {

        FragmentActivity activity = getActivity();
        if (activity != null && activity instanceof DownloaderHost) {
            DownloaderHost host = (DownloaderHost) activity;
            host.onClick(view);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        FragmentActivity activity = getActivity();
        if (activity != null && activity instanceof DownloaderHost) {
            DownloaderHost host = (DownloaderHost) activity;
            // Runs on each resume, so the host is handed this fragment again whenever it comes
            // back to the foreground.
            host.registerListFragment(this);
        }
    }

    /**
     * Must be implemented by the hosting activity. onItemAction gets true for a row tap and false
     * for the details menu entry; the adapter uses postToUi to rebind a row after a task error.
     */
    public interface DownloadItemListener {
        void onItemSelected(DownloadTask item);

        void onItemAction(DownloadTask item, boolean click);

        void postToUi(Runnable runnable);
    }


}
