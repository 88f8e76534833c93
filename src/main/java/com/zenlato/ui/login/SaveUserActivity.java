/*
 * A form for creating an account, or for editing one when a User is passed in the intent under
 * ACCOUNT. In that case the form is pre-filled, the email is locked and the button is relabelled.
 * saveUser(View) checks the fields in a fixed order, builds a User (copying the existing id when
 * editing) and sends it. On success, an edit updates LoggedAccount and posts UpdateUser with the
 * new name, the server message or a default text is shown, and the activity finishes.
 */
package com.zenlato.ui.login;

import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.zenlato.R;
import com.zenlato.event.UpdateUser;
import com.zenlato.login.LoggedAccount;
import com.zenlato.service.ApiService;
import com.zenlato.service.model.ReturnResult;
import com.zenlato.service.model.User;
import com.zenlato.ui.activity.BaseActivity;
import com.zenlato.util.Utils;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SaveUserActivity extends BaseActivity {
    EditText name;
    EditText email;
    EditText password;
    EditText confirmPassword;
    Button button;
    /**
     * This holds the account passed in for editing; it is null when a new account is being
     * created.
     */
    User user;
    boolean edit = false;

    @Override
    public void init(Bundle savedInstanceState) {
        // The EditTexts and the button are dereferenced here, so injectViews must already have
        // bound them.
        user = (User)getIntent().getSerializableExtra(ACCOUNT);
        if( user != null ){
            name.setText(user.getUsername());
            name.requestFocus();
            email.setText(user.getEmail());
            email.setEnabled(false);
            button.setText( R.string.edit);
            edit = true;
        }
    }

    @Override
    protected void injectViews() {
        name = findById(R.id.user_name);
        email = findById(R.id.user_email);
        password = findById(R.id.user_password);
        confirmPassword = findById(R.id.user_confirm_password);
        button = findById( R.id.btn_new_user);
    }

    @Override
    public int getContentView() {
        return R.layout.activity_new_account;
    }

    /* @save Usuario */
    public void saveUser(View v){
        String mName = name.getText().toString().trim();
        String mEmail = email.getText().toString().trim();
        String mPassword = password.getText().toString().trim();
        String mConfirmPassword = confirmPassword.getText().toString().trim();

        // Checks run in order and only the first failing field gets an error. The length check
        // comes after the equality check, so "abcd" typed twice passes equality but fails at 4 <
        // 5, and the error appears on the confirm field.
        if( TextUtils.isEmpty(mName) ){
            name.setError( getString(R.string.field_required) );
        }
        else
        if( !Utils.isEmailValid(mEmail) ){
            email.setError( getString(R.string.email_not_valid) );
        }
        else
        if( TextUtils.isEmpty(mPassword) ){
            password.setError( getString(R.string.field_required) );
        }
        else
        if( TextUtils.isEmpty(mConfirmPassword) ){
            confirmPassword.setError( getString(R.string.field_required) );
        }
        else
        if( !mConfirmPassword.equals(mPassword) ){
            confirmPassword.setError(getString(R.string.password_not_equals));
        }
        else
        if( mPassword.length() < 5 ){
            confirmPassword.setError(getString(R.string.password_min_length));
        }
        else {
            if (Utils.isInternetConnection(getContext()) ) {
                // The password sent is the trimmed text. A new account gets no id from this code;
                // an edit carries over the existing one.
                User userToSAVE = new User(mName, mEmail, mPassword);
                if( user != null )
                    userToSAVE.setId( user.getId() );
                saveUser( v , userToSAVE );
            }
            else {
                Snackbar.make(v, getString(R.string.error_no_internet), Snackbar.LENGTH_LONG).show();
            }
        }
    }

    /* @create usuario */
    private  void saveUser( final View v , final User user){
        getProgress().show();
        Call<ReturnResult> call = ApiService.build().saveUser(user);
        call.enqueue(new Callback<ReturnResult>() {
            @Override
            public void onResponse(Call<ReturnResult> call, Response<ReturnResult> response) {
                // A non-2xx status closes the progress dialog with the parsed server error, and
                // the form stays open for correction.
                if(response.errorBody() != null) {
                    getProgress().close(ApiService.parseError(response));
                }
                else {
                    // Only the edit path copied an id onto the object, so in that case the logged
                    // account and any listeners receive the new name.
                    if( user.getId() != null  ){
                        LoggedAccount.getInstance().update(user);
                        EventBus.getDefault().post( new UpdateUser(user.getUsername()));

                    }
                    // The progress dialog is closed with the message before the activity finishes.
                    alertMessage(response, R.string.success_operation); //Alert msg posit
                    finish();
                }
            }
            @Override
            public void onFailure(Call<ReturnResult> call, Throwable t) {
                Log.e( TAG, "Erro ao cadastrar usuario "+t.getMessage() );
                getProgress().close(R.string.error_operation);
            }
        });
    }

    private void alertMessage(Response<ReturnResult> response , int defaultMessage){
        // The body is dereferenced directly. When the server's message is empty, the given default
        // resource is shown instead, for example success_operation after a save.
        String message = (Utils.isEmpty(response.body().getMessage())) ? getString(defaultMessage): response.body().getMessage();

        getProgress().close(message);
    }

}
