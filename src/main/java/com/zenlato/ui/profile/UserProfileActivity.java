/*
 * Profile screen for the logged-in account. It shows the name, email and photo and hosts a
 * favorites tab and a messages tab. Non-social accounts can also change the photo or open an edit
 * screen. A picked photo comes back through onActivityResult as Base64, and savePhoto uploads it
 * with ApiService before updating the stored account and the shown bitmap. While an image loads or
 * uploads, updatePhoto swaps the photo for a spinner and swaps it back afterwards. The EventBus
 * registration made in onResume delivers UpdateUser name changes and is removed in onDestroy.
 */
package com.zenlato.ui.profile;

import android.Manifest;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zenlato.R;
import com.zenlato.adapter.TabPagerItem;
import com.zenlato.adapter.ViewPagerAdapter;
import com.zenlato.components.image.CircleImageView;
import com.zenlato.event.UpdateUser;
import com.zenlato.login.LoggedAccount;
import com.zenlato.service.ApiService;
import com.zenlato.service.model.CameraOptions;
import com.zenlato.service.model.PhotoUser;
import com.zenlato.service.model.ReturnResult;
import com.zenlato.service.model.User;
import com.zenlato.ui.activity.BaseActivity;
import com.zenlato.ui.login.SaveUserActivity;
import com.zenlato.util.PermissionUtils;
import com.zenlato.util.ToastUtil;
import com.zenlato.util.Utils;
import com.github.clans.fab.FloatingActionButton;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import retrofit2.Call;
import retrofit2.Response;

public class UserProfileActivity extends BaseActivity {

	private TextView name;
    private TextView email;
    private CircleImageView photo;
    private User user;
    private ProgressBar progress;

	@Override
	protected int getContentView() {
		return R.layout.activity_user_profile;
	}

	@Override
	public void init(Bundle savedInstanceState) {
		setElevationBar(0);
		setupTabs();
	}

	private void setupTabs() {
		List<TabPagerItem> tabs = new ArrayList<>();
		tabs.add(new TabPagerItem(getString(R.string.favorites), TabFavoritesFragment.newInstance(), R.mipmap.ic_heart_red));
		// Position 1 is the tab whose badge shows the unread messages.
		tabs.add(new TabPagerItem(getString(R.string.messages), TabNotificationFragment.newInstance(), R.mipmap.ic_launcher));
		ViewPagerAdapter adapter = new ViewPagerAdapter(this, getSupportFragmentManager(), tabs);
		ViewPager viewPager = findById(R.id.viewpager);
		viewPager.setAdapter(adapter);
		TabLayout tabLayout = findById(R.id.tabs);
		tabLayout.setupWithViewPager(viewPager);
		// Custom tab views are set after setupWithViewPager, because that call creates the tabs
		// from the adapter. Views set earlier would be replaced.
		for (int i = 0; i < tabLayout.getTabCount(); i++) {
			tabLayout.getTabAt(i).setCustomView(adapter.getTabView(i));
		}
	}

    @Override
    protected void injectViews() {

        // Requires a logged-in account, whose name, email and image are read directly.
        user = LoggedAccount.getInstance().getUserAccount();

        photo = findById(R.id.ivUserProfilePhoto);
        progress = findById(R.id.user_photo_progress);

        name = findById(R.id.detail_name);
        email = findById(R.id.detail_email);

        name.setText(user.getUsername());
        email.setText(user.getEmail());

        setupImageProfile();

        // Contas de redes sociais não podem editar foto nem dados
        if (!user.isLoggerSocialNetWork()) {

            photo.setOnClickListener(onPhotoClickListener());
            name.setOnClickListener(onEdit());
            email.setOnClickListener(onEdit());
        }

        setupExit();
    }

	@Override
	protected void onDestroy() {
		// Registration happens in onResume and is guarded by isRegistered. Repeated resumes
		// therefore do not register twice, which EventBus would reject with an exception.
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

    @Override
    protected void onResume() {
        if (!EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().register(this);
        }
        super.onResume();
    }

    @Subscribe
	public void update(UpdateUser updateUser){
		// Only the name is refreshed, and the email and photo keep their values.
		name.setText(updateUser.name);
	}

    private void setupImageProfile() {
        // Image links load through Picasso with the spinner shown, and both callbacks bring the
        // photo back. On error the avatar replaces whatever was loaded. Other values go to
        // loadImageOrNoPhoto with the avatar drawable as the fallback.
        if (Utils.isImageLink(user.getImage())) {
            updatePhoto(false);
            Picasso.with(getContext())
                .load(user.getImage())
                .into(photo, new com.squareup.picasso.Callback() {
                    @Override
                    public void onSuccess() {
                        updatePhoto(true);
                    }

                    @Override
                    public void onError() {
                        updatePhoto(true);
                        photo.setImageResource(R.drawable.avatar);
                    }
                });
        }else{
            Utils.loadImageOrNoPhoto(this, photo, user.getImage(), R.drawable.avatar);
        }
    }

    private void setupExit() {
        FloatingActionButton fab = findById(R.id.fab_exit);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertAndExitApp();
            }
        });
    }

    private View.OnClickListener onPhotoClickListener(){
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                    // Request code 0. When validate returns false, nothing else happens here and
                    // the photo stays visible.
                    if (PermissionUtils.validate(UserProfileActivity.this, 0,
                            Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE)
                            ) {
                        updatePhoto(false);
                        Utils.openPhoto(CameraOptions.GALLERY_CAMERA, UserProfileActivity.this);
                    }

            }
        };
    }

	private View.OnClickListener onEdit(){
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getContext(), SaveUserActivity.class);
				// The edit screen receives the User read in injectViews.
				intent.putExtra(ACCOUNT, user);
				startActivity(intent);
			}
		};
	}

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // A null intent, as a cancelled picker commonly returns, only restores the photo view.
        if(data == null) {
            updatePhoto(true);
        } else {
            final String photoBase64 = Utils.getBase64ImageCameraOrGallery(data, getContext());
            // If the picked image cannot be converted, the avatar drawable is shown together with
            // an error toast.
            if(photoBase64 == null) {
                photo.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.avatar));
                ToastUtil.showMsg(this, getString(R.string.error_gallery_intent));
                updatePhoto(true);
            } else {
                savePhoto(photoBase64);
            }
        }
    }

    private void savePhoto(final String photoBase64) {

        try {

            // The account is read again and its image field set before the request, but
            // LoggedAccount.update runs only after a successful response.
            user = LoggedAccount.getInstance().getUserAccount();
            user.setImage(photoBase64);

            PhotoUser photoUser = new PhotoUser(user.getId(), user.getImage());

            Call<ReturnResult> call = ApiService.build().updatePhoto(photoUser);
            call.enqueue(new retrofit2.Callback<ReturnResult>() {
                @Override
                public void onResponse(Call<ReturnResult> call, Response<ReturnResult> response) {

                    if (response.isSuccessful()) {
                        LoggedAccount.getInstance().update(user);

                        // The shown bitmap is decoded from the same Base64 string that was
                        // uploaded, not reloaded from the server.
                        byte[] decodedString = Base64.decode(photoBase64, Base64.DEFAULT);
                        photo.setImageBitmap(BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length));

                        ToastUtil.showMsg(getContext(), getContext().getString(R.string.success_operation));
                    } else {
                        // A null body falls back to the generic error string.
                        ReturnResult result = response.body();
                        ToastUtil.showMsg(getContext(), result != null
                                ? result.getMessage()
                                : getContext().getString(R.string.error_operation));
                    }

                    updatePhoto(true);
                }

                @Override
                public void onFailure(Call<ReturnResult> call, Throwable t) {
                    updatePhoto(true);
                    ToastUtil.showMsg(getContext(), getContext().getString(R.string.error_operation));
                }
            });

        } catch (Exception ex) {
            // Any exception while building or queuing the request restores the photo and shows the
            // generic error.
            updatePhoto(true);
            Log.e(TAG, ex.toString());
            ToastUtil.showMsg(getContext(), getContext().getString(R.string.error_operation));
        }

    }

    /**
     * true shows the photo and hides the spinner, and false does the reverse. The two views are
     * never visible together.
     */
    private void updatePhoto(boolean op) {
        if(op) {
            progress.setVisibility(View.GONE);
            photo.setVisibility(View.VISIBLE);
        } else {
            progress.setVisibility(View.VISIBLE);
            photo.setVisibility(View.GONE);
        }
    }


}
