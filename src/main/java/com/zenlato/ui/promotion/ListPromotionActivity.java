/*
 * Shows promotions fetched from the server in a staggered vertical grid, with one column in
 * portrait and two in any other orientation. init installs an adapter over an empty list and
 * starts the request. A successful response swaps in a new adapter holding the response body. A
 * network failure opens a dialog whose retry runs the same search again. The list is hidden
 * whenever the FAB menu is open, both when the menu toggles and on resume, and the menu button
 * hides on downward scrolls and returns on upward ones.
 */
package com.zenlato.ui.promotion;

import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.Log;

import com.zenlato.R;
import com.zenlato.adapter.PromotionAdapter;
import com.zenlato.service.ApiService;
import com.zenlato.service.model.Promotion;
import com.zenlato.ui.activity.BaseActivity;
import com.zenlato.util.Utils;
import com.github.clans.fab.FloatingActionMenu;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ListPromotionActivity extends BaseActivity {

    private RecyclerView mRecyclerView;

    @Override
    public void init(Bundle savedInstanceState) {
        super.setupFabMenu();
        mRecyclerView = findById(R.id.my_recycler_view);
        // The span count is read once here, so the grid has 1 column in portrait and 2 in
        // landscape or an undefined orientation.
        mRecyclerView.setLayoutManager(new StaggeredGridLayoutManager(getColuns(), StaggeredGridLayoutManager.VERTICAL));
        // searchPromotions returns its empty list at once, so this first adapter shows nothing.
        // The request later replaces the adapter rather than filling this list.
        mRecyclerView.setAdapter(new PromotionAdapter(getContext(), searchPromotions()));

        // Hide the FAB menu while scrolling down, show it again when scrolling up
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Movements of 4 pixels or less are ignored so small jitters don't toggle the
                // button. For example, dy = 3 does nothing, dy = 10 hides it and dy = -10 shows
                // it.
                if (Math.abs(dy) > 4) {
                    if (dy > 0) {
                        fMenu.hideMenuButton(true);
                    } else {
                        fMenu.showMenuButton(true);
                    }
                }
            }
        });
    }

    @Override
    protected int getContentView() {
        return R.layout.activity;
    }

    @Override
    protected void onResume() {
        // The toggle listener only fires on a change, so the list's visibility is brought in line
        // with the menu's current state each time the activity resumes.
        if(fMenu.isOpened()){
            hideView(mRecyclerView);
        }else{
            showView(mRecyclerView);
        }
        super.onResume();
    }

    @Override
    public FloatingActionMenu.OnMenuToggleListener getOnMenuToogleListener(){
        return new FloatingActionMenu.OnMenuToggleListener() {
            @Override
            public void onMenuToggle(boolean b) {
                // b is true when the menu has just opened, so the list is hidden behind it.
                if(b){
                    hideView(mRecyclerView);
                }else{
                    showView(mRecyclerView);
                }
            }
        };
    }

    // Returns an empty list at once; the adapter is replaced when the request completes
    private List<Promotion> searchPromotions(){
        List<Promotion> list = new ArrayList<>();
        getProgress().show();
        Call<List<Promotion>> call = ApiService.build().listPromotions();

        call.enqueue(new Callback<List<Promotion>>() {
            @Override
            public void onResponse(Call<List<Promotion>> call, Response<List<Promotion>> response) {
                // An unsuccessful HTTP response only closes the progress: the list stays empty and
                // no retry dialog appears, because that dialog is reached only from onFailure.
                if (response.isSuccessful()) {
                    mRecyclerView.setAdapter(new PromotionAdapter(getContext(), response.body()));
                }
                getProgress().close();
            }

            @Override
            public void onFailure(Call<List<Promotion>> call, Throwable t) {
                Log.e(TAG, t.toString());
                getProgress().close();
                onFailureDialog();
            }
        });
        return list;
    }


    protected void onFailureDialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setIcon(R.mipmap.ic_launcher)
                .setTitle(Utils.getMessage(getContext(), R.string.app_name))
                .setMessage(Utils.getMessage(getContext(), R.string.error_operation))
                .setPositiveButton(getString(R.string.try_again), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The list returned here is discarded; the new result arrives through
                        // onResponse, which replaces the adapter.
                        searchPromotions();
                    }
                })
                .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
        builder.create().show();
    }

    @Override
    public int getColuns() {
        // Any orientation other than portrait gives 2 columns, including an undefined one.
        return (getContext().getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT) ? 2 : 1;
    }
}
