/*
 * Lists the stores of one category, passed in the intent, as a grid of cards. init builds the grid
 * and its adapter, then asks the API for stores near the logged account's position. Each reply is
 * added to the adapter, and the grid setup runs again, which also shows or hides the no-result
 * panel. The floating action menu and the grid take turns: while the menu is open the grid is
 * hidden, and scrolling down hides the menu button. An EventBus subscription, registered in
 * onResume and dropped in onDestroy, lets other screens refresh one card or all of them.
 */
package com.zenlato.ui.store;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenlato.R;
import com.zenlato.adapter.StoreAdapter;
import com.zenlato.event.UpdateItemList;
import com.zenlato.login.LoggedAccount;
import com.zenlato.service.ApiService;
import com.zenlato.service.model.Category;
import com.zenlato.service.model.Store;
import com.zenlato.ui.activity.BaseActivity;
import com.zenlato.ui.login.LoginActivity;
import com.zenlato.util.Utils;
import com.github.clans.fab.FloatingActionMenu;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Activity con list all store
 */

public class ListStoreActivity extends BaseActivity {

    GridLayoutManager mLayoutManager;
    StoreAdapter mAdapter;
    RecyclerView mRecyclerView;
    Category categorySelected;

    /**
     * Page size: the first search is given positions 0 to 21, and the scroll listener compares the
     * adapter count against it.
     */
    static final int QTD_PAGIN =  21;

    @Override
    protected int getContentView() {
        return R.layout.activity_stores;
    }

    @Override
    public void init(Bundle savedInstanceState) {
        // The intent must carry a Category under CATEGORY_SELECTED, because setupView and every
        // search read its id and description without a null check.
        this.categorySelected = (Category)getIntent().getSerializableExtra(CATEGORY_SELECTED);
        super.setupFabMenu();
        // setupView must run before setupRecicleView, which uses the layout manager, recycler and
        // adapter it creates.
        setupView();
        setupRecicleView();
        setupNewStore();
        searchStores(0, QTD_PAGIN);
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Subscribe
    public void update(UpdateItemList e) {
        // An index of -1 asks for a full refresh; any other index redraws only that adapter
        // position.
        if (e.index == -1) {
            mAdapter.notifyDataSetChanged();
        } else {
            mAdapter.notifyItemChanged(e.index);
        }
    }

    @Override
    protected void onResume() {
        // This runs on each resume but registers only once, since EventBus throws when the same
        // subscriber registers twice.
        if (!EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().register(this);
        }
        // Keeps the grid's visibility in step with the menu, which may still be open when the
        // screen comes back.
        if (fMenu.isOpened()) {
            hideView(mRecyclerView);
        } else {
            showView(mRecyclerView);
        }
        super.onResume();
    }

    @Override
    public FloatingActionMenu.OnMenuToggleListener getOnMenuToogleListener() {
        return new FloatingActionMenu.OnMenuToggleListener() {
            @Override
            public void onMenuToggle(boolean opened) {
                if (opened) {
                    hideView(mRecyclerView);
                } else {
                    showView(mRecyclerView);
                }
            }
        };
    }

    /**
     * The request carries the account's latitude, longitude and user id and the category id. The
     * two bounds are not sent; they are only handed to the retry dialog. A non-successful reply
     * adds nothing, and the following setupRecicleView then shows the no-result panel if the
     * adapter is still empty. Only onFailure opens the retry dialog.
     */
    protected void searchStores(final int startPosition, final int endPosition) {
        getProgress().show();
        findById(R.id.no_result_panel).setVisibility(View.GONE);
        Call<List<Store>> call = ApiService.build().searchStores(LoggedAccount.getInstance().getLatitude(), LoggedAccount.getInstance().getLongitude(), categorySelected.getId(), LoggedAccount.getInstance().getIdUserAuthenticated());
        call.enqueue(new retrofit2.Callback<List<Store>>() {
            @Override
            public void onResponse(Call<List<Store>> call, Response<List<Store>> response) {
                if (response.isSuccessful()) {
                    mAdapter.addList(response.body(), true);
                }
                setupRecicleView();
                getProgress().close();
            }

            @Override
            public void onFailure(Call<List<Store>> call, Throwable t) {
                Log.e(TAG, t.toString());
                getProgress().close();
                onFailureDialog(startPosition, endPosition);
            }
        });
    }

    protected void setupRecicleView() {
        // Premium cards span every column and others one: with 3 columns on a tablet in portrait,
        // a premium store fills a row where three ordinary ones would share it.
        mLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return mAdapter.isPremiun(position) ? mLayoutManager.getSpanCount() : 1;
            }
        });
        // Called again after every search, so the previous listener goes first.
        mRecyclerView.clearOnScrollListeners();
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Moves of 4 pixels or less are ignored, so small jitters do not toggle the menu
                // button; a larger scroll down hides it and one up shows it again.
                if (Math.abs(dy) > 4) {
                    if (dy > 0) {
                        fMenu.hideMenuButton(true);
                    } else {
                        fMenu.showMenuButton(true);
                    }
                }
                LinearLayoutManager llm = (LinearLayoutManager) mRecyclerView.getLayoutManager();
                if (mAdapter.getItemCount() >= QTD_PAGIN
                        && (mAdapter.getItemCount() == llm.findLastCompletelyVisibleItemPosition() + 1)) {
                }
            }
        });
        // At init this shows the panel for the still empty adapter, and searchStores hides it
        // again right after until its reply arrives.
        setupMessageNotResult();
    }

    @Override
    public int getColuns() {
        // Tablets get 3 columns in portrait and 4 in landscape; phones get 1 and 2. setupView
        // reads this when it builds the layout manager.
        int coluns = 1;
        if (Utils.isTablet(this)) {
            coluns = getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT ? 3 : 4;
        } else {
            coluns = getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT ? 1 : 2;
        }
        return coluns;
    }

    protected void setupView() {
        mLayoutManager = new GridLayoutManager(this, getColuns());
        mRecyclerView = findById(R.id.my_recycler_view);
        mRecyclerView.setLayoutManager(mLayoutManager);
        // The adapter starts empty and is filled only by searchStores.
        mAdapter = new StoreAdapter(getContext(), new ArrayList<>(), categorySelected.getDescription());
        mRecyclerView.setAdapter(mAdapter);
        setSuperTitle(categorySelected.getDescription());
    }

    protected void setupMessageNotResult() {
        RelativeLayout frameNotResult = findById(R.id.no_result_panel);
        if (Utils.isEmpty(mAdapter.getItemCount())) {
            TextView textView = findById(R.id.message_not_results);
            // The message is the not_results text followed by the title in bold capitals, parsed
            // as HTML; the title is the category description set in setupView.
            textView.setText(Html.fromHtml(getString(R.string.not_results) + String.format(" <b>%s</b>", getSuperTitle().toUpperCase())));
            frameNotResult.setVisibility(View.VISIBLE);
        } else {
            frameNotResult.setVisibility(View.GONE);
        }
    }

    protected void setupNewStore() {
        Button button = findById(R.id.bt_new_store);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LoggedAccount account = LoggedAccount.getInstance();
                // Without a user account the button leads to login instead of the new-store form.
                if (account.hasUserAccount()) {
                    startActivity(new Intent(getContext(), NewStoreActivity.class));
                } else {
                    startActivity(new Intent(getContext(), LoginActivity.class));
                }
            }
        });
    }

    protected void onFailureDialog(final int startPosition, final int endPosition) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setIcon(R.mipmap.ic_launcher)
                .setTitle(R.string.app_name)
                .setMessage(R.string.error_operation)
                .setPositiveButton(getString(R.string.try_again), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Try again repeats the search with the same bounds; cancel only closes
                        // the dialog and leaves the list as it was.
                        searchStores(startPosition, endPosition);
                    }
                })
                .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
        builder.create().show();
    }
}
