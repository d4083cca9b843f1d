/*
 * Hosts one of two list fragments, chosen by whether the "key" extra is present. Without it, the
 * screen shows a FolderListFragment, hides the button and uses the favourites title. With it, the
 * screen shows a StreamListFragment, a button that forwards clicks to it, and the streams title.
 * Fragments are added only on first creation, because after recreation the fragment manager
 * restores them.
 */
package com.welravia.videodownloader;

import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;

import com.fastvideo.hdvideodownloader.R;
import com.welravia.videodownloader.fragment.FolderListFragment;
import com.welravia.videodownloader.fragment.StreamListFragment;

public class YourFavouriteActivity extends AppCompatActivity {

    /**
     * Only whether this extra is non-null chooses the mode; its value is not otherwise used here.
     * Both fields are public and mutable.
     */
    public static String EXTRA_KEY = "key";
    public static String YOUR_STREAM_TYPE  = "yourstream";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_your_favourite);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);


        String extra = getIntent().getStringExtra(EXTRA_KEY);
        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);

        ActionBar actionBar = getSupportActionBar();

        if(extra == null)
        {
            fab.setVisibility(View.GONE);

            // This guard stops a second fragment being stacked on the one restored after a
            // configuration change.
            if(savedInstanceState == null)
                showFragment(new FolderListFragment());

            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(true);
                actionBar.setTitle(R.string.favourite_videos);
            }
        }
        else
        {
            if(savedInstanceState == null)
                showFragment(new StreamListFragment());

            fab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    try {
                        // The fragment is looked up in its container at click time, so a restored
                        // instance is found. Null is passed as the clicked view.
                        Fragment f = getSupportFragmentManager().findFragmentById(R.id.main_nav_fragment_holder);
                        if (f instanceof StreamListFragment){
                            ((StreamListFragment)f).onClick(null);
                        }
                    }
                    catch (Exception ex)
                    {
                        //DO NOTHING
                    }
                }
            });


            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(true);
                actionBar.setTitle(R.string.your_streams);
            }

        }


    }

    private void showFragment(Fragment f)
    {
        try
        {


            // If commit throws, for example after state was saved, the same fragment is added
            // again with commitAllowingStateLoss. That transaction can be lost if the activity is
            // later restored.
            getSupportFragmentManager().beginTransaction().add(R.id.main_nav_fragment_holder,f).commit();
        }
        catch (Exception ex)
        {
            getSupportFragmentManager().beginTransaction().add(R.id.main_nav_fragment_holder,f).commitAllowingStateLoss();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home) {
            // Up finishes this activity instead of going to a parent, and returning true marks the
            // item as handled.
            finish();

            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
