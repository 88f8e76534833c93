/*
 * Lists the logged-in user's favorite stores in a staggered grid and opens a store's detail screen
 * on tap. onCreateView builds the grid and queues an asynchronous ApiService request.
 * updateFragment later swaps in a new adapter and hides the progress bar. setupMessageNotResult
 * fades in an empty panel only when the list is empty and no load is showing. An
 * UpdateTabFavoritesEvent, received between onAttach and onDetach, repeats the fetch with the
 * stored root view, and the last instance built is exposed through a static field.
 */
package com.zenlato.ui.profile;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zenlato.R;
import com.zenlato.adapter.StoreFavoritesAdapter;
import com.zenlato.application.ZenlatoApplication;
import com.zenlato.event.UpdateTabFavoritesEvent;
import com.zenlato.listener.OnItemClickListener;
import com.zenlato.login.LoggedAccount;
import com.zenlato.service.ApiService;
import com.zenlato.service.model.FavoriteStore;
import com.zenlato.service.model.Store;
import com.zenlato.service.model.User;
import com.zenlato.ui.activity.BaseActivity;
import com.zenlato.ui.store.StoreDetailActivity;
import com.zenlato.util.ToastUtil;
import com.zenlato.util.Utils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class TabFavoritesFragment extends Fragment implements OnItemClickListener {

    public static final String TAG = "TabFavoritesFragment";
    /**
     * Set by newInstance and read by getInstance. onDestroy clears it only while it still points
     * to this fragment, so getInstance can return null.
     */
    private static TabFavoritesFragment sInstance;

    private StoreFavoritesAdapter mAdapter;
    private RecyclerView mRecyclerView;
    private List<FavoriteStore> mList = new ArrayList<>();
    private ProgressBar mProgress;
    /**
     * The favorites request last queued, kept so onDestroy can cancel one still in flight.
     */
    private Call<List<FavoriteStore>> call;

    /**
     * Root view from onCreateView, reused by the event handler, which receives no view of its own.
     */
    private View mView;

    private TextView newAction;

    public static TabFavoritesFragment newInstance() {

        Bundle bundle = new Bundle();

        TabFavoritesFragment fragment = new TabFavoritesFragment();
        fragment.setArguments(bundle);

        sInstance = fragment;


        return fragment;
    }

    public static TabFavoritesFragment getInstance() {
        return sInstance;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_tab_recicleview, container, false);

        mRecyclerView = Utils.findById(view, R.id.rv_items);
        mRecyclerView.setLayoutManager(new StaggeredGridLayoutManager(getColuns(), StaggeredGridLayoutManager.VERTICAL));
        mProgress = Utils.findById(view, R.id.progress);

        // The panel check runs right after the request is queued, so with the progress bar visible
        // the empty panel stays hidden until the response arrives.
        searchFavorites(view);
        setupMessageNotResult(view);

        mView = view;

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The latest fragment is kept only while it lives, not with a destroyed activity.
        if (sInstance == this) {
            sInstance = null;
        }
        if (call != null) {
            call.cancel();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }


    protected void searchFavorites(final View view) {

        // Without a connection only a toast is shown, and the progress bar and list are left as
        // they are.
        if (!Utils.isInternetConnection(getContext())) {

            ToastUtil.showMsg(getContext(), getString(R.string.error_no_internet));

        } else {

            mProgress.setVisibility(View.VISIBLE);
            // Requires a logged-in account, because its id is read directly.
            final User user = LoggedAccount.getInstance().getUserAccount();
            getFavorite(user.getId(), view);
        }

    }

    public void getFavorite(String user, final View view) {

        call = ApiService.build().getStoresFavorites(user);

        call.enqueue(new Callback<List<FavoriteStore>>() {

            @Override
            public void onResponse(Call<List<FavoriteStore>> call, Response<List<FavoriteStore>> response) {
                // A null body is turned into an empty list by updateFragment, which then lets the
                // empty panel appear.
                updateFragment(response.body(), view);

            }

            @Override
            public void onFailure(Call<List<FavoriteStore>> call, Throwable t) {
                mProgress.setVisibility(View.GONE);
                Log.e(TabFavoritesFragment.class.getName(), "Erro ao buscar favoritos " + t.getMessage());
            }
        });


    }


    protected int getColuns() {
        // Three columns in portrait and four for any other orientation.
        return (getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) ? 3 : 4;
    }

    /**
     * Atualiza o RV, com a nova lista.
     */
    protected void updateFragment(List<FavoriteStore> list, View view) {

        // mList is replaced before the adapter is built, because onItemClick and the empty-panel
        // check both read it. A new adapter is created on every load.
        mList = (list == null ? new ArrayList<FavoriteStore>() : list);

        mAdapter = new StoreFavoritesAdapter(getActivity(), mList);
        mAdapter.setOnItemClickListener(this);
        mRecyclerView.setAdapter(mAdapter);

        mProgress.setVisibility(View.GONE);
        setupMessageNotResult(view);

    }

    /**
     * Mostra o painel de "sem resultados" com animação quando a lista está vazia.
     */
    protected void setupMessageNotResult(View view) {
        View frameNotResult = Utils.findById(view, R.id.no_itens_panel);
        // Both conditions are required. For example, an empty response leaves mList with size 0
        // and progress GONE, so the panel fades in. During a fetch the progress bar keeps it
        // hidden.
        if (Utils.isEmpty(mList) && mProgress.getVisibility() == View.GONE) {
            frameNotResult.setVisibility(View.VISIBLE);
            Animation fadeInAnimation = AnimationUtils.loadAnimation(ZenlatoApplication.getInstance(), R.anim.fade_in);
            frameNotResult.startAnimation(fadeInAnimation);
        } else {
            frameNotResult.setVisibility(View.GONE);
        }
    }


    /**
     * Ação ao clicar em um item da lista.
     */
    @Override
    public void onItemClick(View v, final int position) {

        Intent intent = new Intent(v.getContext(), StoreDetailActivity.class);

        // position indexes mList, the same list the current adapter was built from.
        FavoriteStore obj = mList.get(position);

        Store store = obj.getStoreObject();
        // The favorite holds its category apart from the store, so it is copied into the Store as
        // a one-element array. The store is flagged as a favorite before it is sent as the extra.
        String category[] = {obj.getCategory()};
        store.setCategory(category);

        store.setFavorite(true);

        intent.putExtra(BaseActivity.STORE_SELECTED, store);
        startActivity(intent);


    }

    @Subscribe
    public void update(UpdateTabFavoritesEvent updateEvent) {
        // When online, the fetch shows the progress bar, so the check that follows hides the panel
        // until updateFragment runs again.
        searchFavorites(mView);
        setupMessageNotResult(mView);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Registering here and unregistering in onDetach limits event delivery to the time the
        // fragment is attached.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDetach() {
        EventBus.getDefault().unregister(this);
        super.onDetach();
    }
}
