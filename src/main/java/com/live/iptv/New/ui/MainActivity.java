/*
 * Runs a login screen that either downloads a playlist from a typed link, or validates a username
 * and password against a backend and then downloads that user's data. Either path opens
 * CategoriesActivity on success. Each network call is a GeneralStringRequest added to the Appdata
 * request queue. Its parse listener runs a JSONHelper method on the body and wraps any exception
 * in a VolleyError, so the error listener handles network and parse failures alike. The ads
 * configuration is fetched on creation, and again on a Load tap if it has not arrived yet; once it
 * arrives, an interstitial is requested when Appdata.admobLocation1 is set. The input fields swap
 * between prompt images and blank backgrounds as they are selected, and two remember buttons,
 * toggled as a pair, decide whether valid credentials are saved.
 */
package com.live.iptv.New.ui;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.GeneralStringRequest;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.live.iptv.New.Appdata;
import com.live.iptv.New.R;
import com.live.iptv.New.util;
import com.live.iptv.New.utils.JSONHelper;

import java.util.HashMap;

public class MainActivity extends AppCompatActivity {
    private Button loadbutton;
    private EditText linkUrlField;
    private EditText usernameField;
    private EditText passwordField;
    private Button getPassword;
    /**
     * One of a pair with rememberBox; the click handlers hide one and show the other, and a
     * visible rememberBox means credentials are saved after a successful login.
     */
    private ImageButton noRememberBox;
    private ImageButton rememberBox;
    private ImageButton imageButtonRemember;
    /**
     * Requested only through adsRequest after the ads configuration arrives, and shown as soon as
     * it loads.
     */
    InterstitialAd mInterstitialAd;
    /**
     * Set in onDestroy so that request callbacks arriving later skip screen updates and
     * navigation.
     */
    protected boolean isClosed = false;
    /**
     * Written by the login request's parse listener and read by its response listener to choose
     * between downloading and a rejection toast.
     */
    private boolean success = false;

    private ProgressDialog progDialog;

    /**
     * Shows an indeterminate dialog that the back key can cancel but outside touches cannot.
     * Cancelling it does not stop the request it was shown for.
     */
    void showProgressDialog(String msg) {
        if (!isClosed) {
            progDialog = ProgressDialog.show(this, "Xtreme m3u Player", msg, true);
            progDialog.setCancelable(true);
            progDialog.setCanceledOnTouchOutside(false);
        }
    }

    /**
     * Dismisses only a showing dialog, so the success and error paths can both call it.
     */
    void closeProgressDialog() {
        if (!isClosed) {
            if (progDialog != null && progDialog.isShowing()) {
                progDialog.dismiss();
            }
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        linkUrlField = findViewById(R.id.custom_link);

        // Selecting a field blanks its own prompt image and puts the prompts back on the other
        // fields if they are empty.
        linkUrlField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setViewBackground(linkUrlField, ContextCompat.getDrawable(MainActivity.this, R.drawable.enter_m3u_blank));
                checkUsernameAndSetImage();
                checkPasswordAndSetImage();
            }
        });

        // Does the same work on every touch event; returning false leaves the event to the
        // EditText, so focus and typing still work.
        linkUrlField.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                setViewBackground(linkUrlField, ContextCompat.getDrawable(MainActivity.this, R.drawable.enter_m3u_blank));
                checkUsernameAndSetImage();
                checkPasswordAndSetImage();
                return false;
            }
        });

        usernameField = findViewById(R.id.username);

        usernameField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setViewBackground(usernameField, ContextCompat.getDrawable(MainActivity.this, R.drawable.enter_username_blank));
                checkLinkUrlAndSetImage();
                checkPasswordAndSetImage();
            }
        });

        usernameField.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                setViewBackground(usernameField, ContextCompat.getDrawable(MainActivity.this, R.drawable.enter_username_blank));
                checkLinkUrlAndSetImage();
                checkPasswordAndSetImage();
                return false;
            }
        });

        passwordField = findViewById(R.id.password);

        passwordField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setViewBackground(passwordField, ContextCompat.getDrawable(MainActivity.this, R.drawable.enter_password_blank));
                checkLinkUrlAndSetImage();
                checkUsernameAndSetImage();
            }
        });

        passwordField.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                setViewBackground(passwordField, ContextCompat.getDrawable(MainActivity.this, R.drawable.enter_password_blank));
                checkLinkUrlAndSetImage();
                checkUsernameAndSetImage();
                return false;
            }
        });

        noRememberBox = findViewById(R.id.no_remember);
        rememberBox = findViewById(R.id.remember);
        imageButtonRemember = findViewById(R.id.image_remember);
        loadbutton = findViewById(R.id.load);
        getPassword = findViewById(R.id.get_username);

        // Reads the saved credentials; these are what validateUser stores through Appdata.saveUser
        // when remembering is on.
        String userFromPreference = Appdata.getUser(MainActivity.this, "username");
        String passFromPreference = Appdata.getUser(MainActivity.this, "password");

        // When saved credentials exist, both fields switch to blank backgrounds so the prompt
        // images do not sit behind the restored text.
        if ((userFromPreference != null || passFromPreference != null) && (!userFromPreference.equals("") || !passFromPreference.equals(""))) {
            setViewBackground(usernameField, ContextCompat.getDrawable(MainActivity.this, R.drawable.enter_username_blank));
            setViewBackground(passwordField, ContextCompat.getDrawable(MainActivity.this, R.drawable.enter_password_blank));

            usernameField.setText(userFromPreference);
            passwordField.setText(passFromPreference);
        }

        loadbutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (util.isDeviceConnectedToInternet(MainActivity.this)) {

                    // Retries the ads configuration if the fetch at start never completed, for
                    // example while offline. It runs alongside the load and does not wait for it.
                    if (!Appdata.adsConfloaded) {
                        downloadAdsConf();
                    }
                    loadClick();
                } else {
                    Toast.makeText(MainActivity.this, getResources().getString(R.string.not_connected), Toast.LENGTH_SHORT).show();
                }
            }
        });

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(false);
            actionBar.setHomeButtonEnabled(false);
            actionBar.setDisplayShowTitleEnabled(false);
        }

        // First attempt to fetch the ads configuration; on success it sets Appdata.adsConfloaded
        // so the Load button does not fetch again.
        if (util.isConnectedToInternet(MainActivity.this)) {
            downloadAdsConf();
        } else {
            Toast.makeText(MainActivity.this, getResources().getString(R.string.not_connected), Toast.LENGTH_SHORT).show();
        }

        // Tapping the visible remember button swaps it for the other one, which turns saving
        // credentials off here and on in the next handler.
        rememberBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rememberBox.setVisibility(View.GONE);
                noRememberBox.setVisibility(View.VISIBLE);
                checkLinkUrlAndSetImage();
                checkUsernameAndSetImage();
                checkPasswordAndSetImage();
            }
        });

        noRememberBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                noRememberBox.setVisibility(View.GONE);
                rememberBox.setVisibility(View.VISIBLE);
                checkLinkUrlAndSetImage();
                checkUsernameAndSetImage();
                checkPasswordAndSetImage();
            }
        });

        // The label image toggles the same pair, choosing the direction from whichever button is
        // visible now.
        imageButtonRemember.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (rememberBox.getVisibility() == View.VISIBLE) {
                    rememberBox.setVisibility(View.GONE);
                    noRememberBox.setVisibility(View.VISIBLE);
                } else {
                    noRememberBox.setVisibility(View.GONE);
                    rememberBox.setVisibility(View.VISIBLE);
                }
                checkLinkUrlAndSetImage();
                checkUsernameAndSetImage();
                checkPasswordAndSetImage();
            }
        });

        getPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens a chooser for sending an email that asks for credentials; the catch shows
                // a toast when no app can handle ACTION_SEND.
                Intent i = new Intent(Intent.ACTION_SEND);
                i.setType("text/plain");
                i.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@mail.example"});
                i.putExtra(Intent.EXTRA_SUBJECT, "New Require Username and Password for my Android Device");
                try {
                    startActivity(Intent.createChooser(i, "Send mail..."));
                } catch (ActivityNotFoundException ex) {
                    Toast.makeText(MainActivity.this, "There are no email clients installed.", Toast.LENGTH_SHORT).show();
                }
                // Choosing this button leaves the fields, so any empty field gets its prompt image
                // back.
                checkLinkUrlAndSetImage();
                checkUsernameAndSetImage();
                checkPasswordAndSetImage();
            }
        });


        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");

        // Only onAdLoaded acts; a closed or failed ad leaves the screen as it is.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {

            }

            @Override
            public void onAdLoaded() {
                if (mInterstitialAd.isLoaded()) {
                    mInterstitialAd.show();
                }
            }

            @Override
            public void onAdFailedToLoad(int i) {

            }
        });

    }

    /**
     * Puts the prompt image back only when the field is empty, so typed text is never drawn over a
     * prompt. The two methods that follow do the same for their fields.
     */
    private void checkLinkUrlAndSetImage() {
        if (linkUrlField.getText().toString().equals("")) {
            setViewBackground(linkUrlField, ContextCompat.getDrawable(MainActivity.this, R.drawable.enter_m3u));
        }
    }

    private void checkUsernameAndSetImage() {
        if (usernameField.getText().toString().equals("")) {
            setViewBackground(usernameField, ContextCompat.getDrawable(MainActivity.this, R.drawable.enter_username));
        }
    }

    private void checkPasswordAndSetImage() {
        if (passwordField.getText().toString().equals("")) {
            setViewBackground(passwordField, ContextCompat.getDrawable(MainActivity.this, R.drawable.enter_password));
        }
    }

    /**
     * View.setBackground exists only from API 16 (JELLY_BEAN), so older devices use the deprecated
     * setBackgroundDrawable.
     */
    private void setViewBackground(View view, Drawable drawable) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            view.setBackgroundDrawable(drawable);
        } else {
            view.setBackground(drawable);
        }
    }

    /**
     * The link field takes priority: any text there starts a direct download and the credentials
     * are ignored. Otherwise both username and password must be non-empty. matches("") is true
     * only for the empty string, so a field holding just spaces counts as filled.
     */
    private void loadClick() {
        if (!linkUrlField.getText().toString().matches("")) {
            showProgressDialog("Downloading Data");
            downloadCustomFile(linkUrlField.getText().toString());
        } else {
            if (!(usernameField.getText().toString().matches("")) && !(passwordField.getText().toString().matches(""))) {
                showProgressDialog("Validating User Data");
                validateUser(usernameField.getText().toString(), passwordField.getText().toString());
            } else {
                Toast.makeText(MainActivity.this, "Please fill the fields correctly", Toast.LENGTH_LONG).show();
            }
        }

    }

    private void adsRequest() {

        // Appdata.admobLocation1 is read after the configuration has been parsed, so it reflects
        // the downloaded settings rather than the value at start.
        if (Appdata.admobLocation1) {
            AdRequest adRequest = new AdRequest.Builder().build();
            mInterstitialAd.loadAd(adRequest);
        }
    }

    /**
     * The body is parsed by JSONHelper.buildAdsData before delivery. Only when parsing succeeds
     * does onResponse mark the configuration loaded and request the ad. A failure shows a toast
     * and leaves adsConfloaded false, so the next Load tap tries again.
     */
    private void downloadAdsConf() {
        GeneralStringRequest stringRequest = new GeneralStringRequest("http://iptv-backend.example/newplistcms/mainefestandro",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // If the screen is already destroyed, adsConfloaded stays false as well,
                        // and no ad is requested.
                        if (!isClosed) {
                            Appdata.adsConfloaded = true;
                            adsRequest();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Toast.makeText(MainActivity.this, "Error", Toast.LENGTH_LONG).show();
                    }
                },
                new Response.ParseListener<String>() {
                    @Override
                    public void onParse(String response) throws VolleyError {
                        try {
                            // Any parse exception becomes a VolleyError, which sends the request
                            // to the error listener instead of onResponse.
                            JSONHelper.buildAdsData(response);
                        } catch (Exception e) {
                            throw new VolleyError(e);
                        }
                    }
                }
        );
        Appdata.getRequestQueue(getApplicationContext()).add(stringRequest);
    }

    /**
     * Fetches the typed URL as it is. JSONHelper.parseCustomFile runs in the parse step, and
     * CategoriesActivity opens only when that step succeeds; a download or parse failure shows the
     * backend toast.
     */
    private void downloadCustomFile(String linkUrl) {
        GeneralStringRequest stringRequest = new GeneralStringRequest(linkUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // The dialog is closed before the isClosed check, and closeProgressDialog
                        // makes that call harmless after destruction.
                        closeProgressDialog();
                        if (!isClosed) {
                            Intent i = new Intent(MainActivity.this, CategoriesActivity.class);
                            startActivity(i);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        closeProgressDialog();
                        Toast.makeText(MainActivity.this, "Some problem with backend server! Please try again.", Toast.LENGTH_LONG).show();
                    }
                },
                new Response.ParseListener<String>() {
                    @Override
                    public void onParse(String response) throws VolleyError {
                        try {

                            JSONHelper.parseCustomFile(response);
                            // Logs the raw body under the tag "data", only after parsing has
                            // succeeded.
                            Log.i("data", response);
                        } catch (Exception e) {
                            throw new VolleyError(e);
                        }
                    }
                }
        );
        Appdata.getRequestQueue(getApplicationContext()).add(stringRequest);

    }

    /**
     * Sends the credentials under the parameter names "username" and "password" and parses the
     * reply with JSONHelper.parseFileData. It is called only from validateUser's success path,
     * with the "Downloading Data" dialog already showing.
     */
    private void downloadFile(String userName, String password) {

        HashMap<String, String> params = new HashMap<>();
        params.put("username", userName);
        params.put("password", password);

        GeneralStringRequest stringRequest = new GeneralStringRequest("https://iptv-backend.example/newplistcms/downloaduser", params,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        closeProgressDialog();
                        if (!isClosed) {
                            Intent i = new Intent(MainActivity.this, CategoriesActivity.class);
                            startActivity(i);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        closeProgressDialog();
                        Toast.makeText(MainActivity.this, "Some problem with backend server! Please try again.", Toast.LENGTH_LONG).show();
                    }
                },
                new Response.ParseListener<String>() {
                    @Override
                    public void onParse(String response) throws VolleyError {
                        try {

                            JSONHelper.parseFileData(response);
                        } catch (Exception e) {
                            throw new VolleyError(e);
                        }
                    }
                }
        );
        Appdata.getRequestQueue(getApplicationContext()).add(stringRequest);

    }

    /**
     * Validation runs in two stages. The parse listener sets success from JSONHelper.checkStatus,
     * and the response listener then either starts downloadFile or shows a rejection toast. Here
     * the parameter names are "user" and "pass", unlike those used in downloadFile.
     */
    private void validateUser(final String userName, final String password) {
        HashMap<String, String> params = new HashMap<>();

        params.put("user", userName);
        params.put("pass", password);

        GeneralStringRequest stringRequest = new GeneralStringRequest("https://iptv-backend.example/newplistcms/login?", params,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        closeProgressDialog();
                        if (!isClosed) {
                            // Relies on the parse listener having run for this same response,
                            // which is why the status is kept in a field rather than recomputed.
                            if (success) {
                                // The validating dialog was closed just above, so this shows a
                                // fresh one that downloadFile's callbacks will dismiss.
                                showProgressDialog("Downloading Data");
                                downloadFile(userName, password);
                                if (rememberBox.getVisibility() == View.VISIBLE) {
                                    // Saving happens as soon as validation passes, before the
                                    // download result is known, and only while the remember button
                                    // is visible.
                                    Appdata.saveUser(MainActivity.this, userName, password);
                                }
                            } else {
                                Toast.makeText(MainActivity.this, "Please Provide correct username and password.", Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        closeProgressDialog();
                        Toast.makeText(MainActivity.this, "Some problem with backend server! Please try again.", Toast.LENGTH_LONG).show();
                    }
                },
                new Response.ParseListener<String>() {
                    @Override
                    public void onParse(String response) throws VolleyError {
                        try {
                            String status = JSONHelper.checkStatus(response);

                            // The match ignores case: "success", "SUCCESS" and "Success" give
                            // true, and any other status gives false and the rejection toast.
                            success = status.equalsIgnoreCase("success");

                        } catch (Exception e) {
                            // A body that checkStatus cannot handle leaves success unchanged and
                            // goes to the backend error toast, not the rejection toast.
                            throw new VolleyError(e);
                        }
                    }
                }
        );
        Appdata.getRequestQueue(getApplicationContext()).add(stringRequest);
    }

    @Override
    protected void onDestroy() {
        // Resets the shared Appdata flags, so the next launch fetches the ads configuration again
        // and starts with no ad pending after the player.
        isClosed = true;
        Appdata.backwordonCategoryScreen = false;
        Appdata.backwordAdAfterPlayer = false;
        Appdata.adsConfloaded = false;
        super.onDestroy();
    }
}
