/*
 * Shows a store's name and image in a full-screen, title-less dialog with a close button.
 * newInstance keeps the store both in a field and in the arguments bundle. onCreateDialog reloads
 * the field from the arguments before configureActions reads it, so the store shown always comes
 * from the arguments.
 */
package com.zenlato.ui.store;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenlato.R;
import com.zenlato.service.model.Store;
import com.zenlato.ui.activity.BaseActivity;
import com.zenlato.util.Utils;

public class DetailPhotoStoreDetail extends DialogFragment {

	private Store store;

	/**
	 * The store is also kept in the arguments, so a fragment that the system rebuilds (rotation)
	 * finds it again for configureActions.
	 */
	public static DetailPhotoStoreDetail newInstance(Store store){
		DetailPhotoStoreDetail fragment = new DetailPhotoStoreDetail();
		fragment.setStore(store);
		Bundle args = new Bundle();
		args.putSerializable(BaseActivity.STORE_SELECTED, store);
		fragment.setArguments(args);
		return fragment;
	}

	@NonNull
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// getArguments is used without a check, so the fragment must be created through
		// newInstance, which puts the store under STORE_SELECTED.
		setStore((Store) getArguments().getSerializable(BaseActivity.STORE_SELECTED));

		Dialog dialog = new Dialog(getContext());

		// Window features must be requested before setContentView, or Android throws.
		dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		dialog.setContentView(R.layout.photo_detail_dialog);
		// The transparent window background lets only the layout's own drawing show around the
		// content.
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		configureActions(dialog);
		return dialog;
	}

	private void configureActions(Dialog dialog) {

		dialog.findViewById(R.id.close_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});


		TextView name = dialog.findViewById(R.id.name_store);
		name.setText(store.getName());

		ImageView imageView = dialog.findViewById(R.id.image_store);
		Utils.loadImageOrNoPhoto(getContext(), imageView, store.getImage(), R.drawable.zenlato_mini);

	}

	private void setStore(Store store){
		this.store = store;
	}
}
