/*
 * Shows the notifications stored through NotificationDao in a vertical list. onCreateView installs
 * an empty adapter. searchNotifications then reads every stored entry on the calling thread, hands
 * the entries to the adapter and chooses between the list and an animated empty panel. Tapping an
 * item has no effect.
 */
package com.zenlato.ui.profile;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ProgressBar;

import com.zenlato.R;
import com.zenlato.adapter.NotificationAdapter;
import com.zenlato.application.ZenlatoApplication;
import com.zenlato.listener.OnItemClickListener;
import com.zenlato.provider.NotificationDao;
import com.zenlato.service.model.Notification;
import com.zenlato.util.Utils;

import java.util.ArrayList;
import java.util.List;

public class TabNotificationFragment extends Fragment implements OnItemClickListener {

	private NotificationAdapter mAdapter;
	private RecyclerView mRecyclerView;
	private List<Notification> mList = new ArrayList<>();
    private ProgressBar mProgress;


    public static TabNotificationFragment newInstance() {
		
		Bundle bundle = new Bundle();

        TabNotificationFragment fragment = new TabNotificationFragment();
        fragment.setArguments(bundle);


        return  fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.fragment_tab_recicleview, container, false);

        mProgress = Utils.findById(view, R.id.progress);
        mRecyclerView = Utils.findById(view, R.id.rv_items);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        mAdapter = new NotificationAdapter(new ArrayList<Notification>());

        mRecyclerView.setAdapter(mAdapter);

        searchNotifications(view);

		return view;
	}



    private void searchNotifications(View view) {
        // The read is synchronous, so the progress bar is set visible and then GONE in one pass.
        // That GONE state is what setupMessageNotResult needs before it can show the empty panel.
        mProgress.setVisibility(View.VISIBLE);
        mList = NotificationDao.listAll(getContext());
        // The adapter receives the same list object that is kept in mList.
        mAdapter.add(mList);

        mProgress.setVisibility(View.GONE);
        setupMessageNotResult(view);
    }


    /**
     * Mostra o painel de "sem resultados" com animação quando a lista está vazia.
     */
    protected void setupMessageNotResult(View view) {
        View frameNotResult = Utils.findById(view, R.id.no_itens_panel);
        // If the result is empty and progress is GONE, the no-results panel fades in. Otherwise
        // the list is passed to the adapter's add once more and the panel is hidden.
        if (Utils.isEmpty(mList) && mProgress.getVisibility() == View.GONE) {
            frameNotResult.setVisibility(View.VISIBLE);
            Animation fadeInAnimation = AnimationUtils.loadAnimation(ZenlatoApplication.getInstance(), R.anim.fade_in);
            frameNotResult.startAnimation(fadeInAnimation);
        } else {
            mAdapter.add(mList);
            frameNotResult.setVisibility(View.GONE);
        }
    }

    /**
     * The adapter is given no click listener, so this handler is never reached from the list shown
     * here.
     */
    @Override
    public void onItemClick(View v, int position) {

    }
}
