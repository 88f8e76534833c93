/*
 * Shows the catalog categories as a staggered grid loaded from the remote API. Because the request
 * is asynchronous, the grid first gets an adapter over an empty list, and a new adapter replaces
 * it when a successful reply arrives. The floating action menu hides when the grid is scrolled
 * down and shows when it is scrolled up, and the grid itself is hidden while the menu is open. A
 * failed request opens a dialog whose retry button runs the same fetch again.
 */
package com.zenlato.ui.category;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.Log;

import com.zenlato.R;
import com.zenlato.adapter.GridMenuAdapter;
import com.zenlato.service.ApiService;
import com.zenlato.service.model.Category;
import com.zenlato.ui.activity.BaseActivity;
import com.zenlato.ui.splash.SplashScreen;
import com.zenlato.util.Utils;
import com.github.clans.fab.FloatingActionMenu;

import java.util.Collections;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CategoryActivity extends BaseActivity {

    private RecyclerView mRecyclerView;

    @Override
    protected void injectViews() {
        // This hook only shows a splash fragment; the recycler view is looked up later, in init.
        SplashScreen splash = new SplashScreen(2.0F);
        splash.show(getSupportFragmentManager(),"splas_screen");
    }

    @Override
    public void init(Bundle savedInstanceState) {
        super.setupFabMenu();

        mRecyclerView = findById(R.id.my_recycler_view);
        // Items are laid out in vertical columns, and getColuns() gives the column count.
        mRecyclerView.setLayoutManager(new StaggeredGridLayoutManager(getColuns(), StaggeredGridLayoutManager.VERTICAL));

        // searchCategory returns its empty placeholder list at once, so this first adapter shows
        // nothing; the fetched categories arrive in onResponse, which installs a new adapter.
        mRecyclerView.setAdapter(new GridMenuAdapter(getContext(), searchCategory()));

        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Scroll steps of 4 pixels or less are ignored to avoid flicker; for example dy =
                // 10 hides the menu button, dy = -10 shows it, and dy = 3 does nothing.
                if(Math.abs(dy) > 4 ){
                    if (dy > 0)
                        fMenu.hideMenuButton(true);
                    else
                        fMenu.showMenuButton(true);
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
        // The toggle listener only fires when the menu changes state, so the grid's visibility is
        // synced with the menu again on each resume.
        if( fMenu.isOpened() )
            hideView(mRecyclerView);
        else
            showView(mRecyclerView);

        super.onResume();
    }

    @Override
    public FloatingActionMenu.OnMenuToggleListener getOnMenuToogleListener(){

        // This keeps the grid hidden while the menu is open so the menu items are not drawn over
        // the categories.
        FloatingActionMenu.OnMenuToggleListener listener = new FloatingActionMenu.OnMenuToggleListener() {
            @Override
            public void onMenuToggle(boolean opened) {
                if( opened )
                    hideView(mRecyclerView);
                else
                    showView(mRecyclerView);
            }
        };
        return listener;
    }

    /* Search all catalog categories*/
    private List<Category> searchCategory(){
        // This is an immutable empty list, returned straight away as a placeholder before the call
        // completes.
        List<Category> categoryList = Collections.emptyList();
        getProgress().show();
        Call<List<Category>> call = ApiService.build().listCategories();
        call.enqueue(new Callback<List<Category>>() {
            @Override
            public void onResponse(Call<List<Category>> call, Response<List<Category>> response) {

                if (response.isSuccessful()) {
                    // An unsuccessful status such as 404 or 500 keeps the current adapter; the
                    // progress dialog is closed in both cases.
                    mRecyclerView.setAdapter(new GridMenuAdapter(getContext(), response.body()));
                }
                getProgress().close();
            }
            @Override
            public void onFailure(Call<List<Category>> call, Throwable t) {
                Log.e(TAG, t.toString());
                getProgress().close();
                onFailureDialog();// Exibe msg de falha a busca ao servidor remoto.
            }
        });
        return categoryList;
    }

    /* @exibir msw de error */
    protected void onFailureDialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setIcon(R.mipmap.ic_launcher)
                .setTitle(Utils.getMessage(getContext(), R.string.app_name))
                .setMessage(Utils.getMessage(getContext(), R.string.error_operation))
                .setPositiveButton(getString(R.string.try_again), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // The list returned by the retry is discarded; as on the first load, the
                        // grid is refreshed from the callback.
                        searchCategory();
                    }
                })
                .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
        builder.create().show();
    }
}
