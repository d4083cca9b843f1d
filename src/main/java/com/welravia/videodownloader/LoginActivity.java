package com.welravia.videodownloader;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.fastvideo.hdvideodownloader.R;
import com.welravia.videodownloader.util.PlayerSettings;

/**
 * A screen that sets a new app password or checks the saved one.
 */
public class LoginActivity extends AppCompatActivity {


    private TextView titleLabel;

    // UI references.
    private EditText passwordInput;
    private EditText confirmPasswordInput;
    private View loginForm;
    /**
     * Read once in onCreate. Null means no password is stored yet, which puts the whole screen in
     * set-password mode.
     */
    private String savedPassword;


    /**
     * Stores a new password when none is saved yet, otherwise checks the
     * entered password against the saved one. Form errors are shown on the fields.
     */
    private void attemptLogin() {

        // Reset errors.
        passwordInput.setError(null);
        confirmPasswordInput.setError(null);

        //IF password is not already there, take new password
        if (savedPassword == null) {

            // Store values at the time of the login attempt.
            String password = passwordInput.getText().toString();
            String confirmPassword = confirmPasswordInput.getText().toString();

            // Check for a valid password, if the user entered one.
            if (password.isEmpty()) {
                passwordInput.setError("Password cannot be empty");
                passwordInput.requestFocus();
            } else if (!password.equals(confirmPassword)) {
                passwordInput.setError(null);
                confirmPasswordInput.setError("Password does not match");
                confirmPasswordInput.requestFocus();
            } else
                {
                // Reached only when both fields are non-empty and equal. The LOGIN_PASSWORD_SET
                // extra lets the caller tell a first setup from an unlock, which sets
                // LOGIN_SUCESSFULL instead.
                PlayerSettings.setPassword(password);

                Intent resultIntent = new Intent();
                resultIntent.putExtra("LOGIN_PASSWORD_SET", true);

                setResult(Activity.RESULT_OK, resultIntent);
                finish();
            }


        } else {


            // Exact, case-sensitive match. The confirm field plays no part in this mode.
            if (passwordInput.getText().toString().equals(savedPassword)) {


                Intent resultIntent = new Intent();
                resultIntent.putExtra("LOGIN_SUCESSFULL", true);

                setResult(Activity.RESULT_OK, resultIntent);
                finish();

            } else {
                // A wrong entry leaves the activity open and sets no result.
                passwordInput.setError("Please enter correct password");
                passwordInput.requestFocus();
            }
        }
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);


        savedPassword = PlayerSettings.getPassword();

        titleLabel = (TextView) findViewById(R.id.label);

        if (savedPassword != null)
            titleLabel.setText("Enter Password");
        else
            titleLabel.setText("Set Password");

        // Set up the login form.
        passwordInput = (EditText) findViewById(R.id.password);
        passwordInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                // IME_NULL covers the Enter key of a hardware keyboard. In set-password mode the
                // action is consumed without submitting, so the user has to go through the confirm
                // field or the button.
                if (id == EditorInfo.IME_ACTION_DONE || id == EditorInfo.IME_NULL) {

                    //if saved pass is not null do not take new pass
                    if (savedPassword != null)
                        attemptLogin();


                    return true;
                }
                return false;
            }
        });

        // Set up the confirm login form.
        confirmPasswordInput = (EditText) findViewById(R.id.confirm_password);
        // Shown only when setting a password. Otherwise it keeps the visibility given by the
        // layout.
        if (savedPassword == null)
            confirmPasswordInput.setVisibility(View.VISIBLE);

        confirmPasswordInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                if (id == EditorInfo.IME_ACTION_DONE || id == EditorInfo.IME_NULL) {
                    attemptLogin();
                    return true;
                }
                return false;
            }
        });

        Button signInButton = (Button) findViewById(R.id.email_sign_in_button);

        if (savedPassword == null)
            signInButton.setText("SET PASSWORD");

        signInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                attemptLogin();
            }
        });


        loginForm = findViewById(R.id.login_form);
    }
}
