/*
 * Settings screen for the user whose name is stored under Constans.USERNAME_KEY in the default
 * shared preferences. One label opens that user's profile in ViewProfile. Another ends the screen
 * with a logout result for the activity that started it. Three more labels fetch the about, terms
 * or privacy text from the server and show it as HTML. Each fetch runs on its own worker thread
 * with a shared loading dialog: the dialog is shown on the UI thread before the request and
 * dismissed from the worker through runOnUiThread once the request ends.
 */
package com.lordetor.smiles;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.TextView;

import com.calvevo.ui.ViewProfile;
import com.calvevo.utils.Constans;
import com.calvevo.utils.General;
import com.calvevo.utils.HttpUtilsPost;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Settings extends Activity {
    /**
     * Sent as the result code in place of RESULT_OK, so the starting activity can recognise a
     * logout by this value alone.
     */
    public static int LOGOUT_ID = 123;
    private SharedPreferences mSettings;
    private String name;
    private Dialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mSettings = PreferenceManager.getDefaultSharedPreferences(this);
        loadingDialog = General.getDialogProgress(this);
        // Stays null when no username is saved, and that null is then put into both profile
        // extras.
        name = mSettings.getString(Constans.USERNAME_KEY, null);

        setContentView(R.layout.settings);

        TextView changeStatusButton = (TextView) findViewById(R.id.textView1);
        changeStatusButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Bundle clipBundle = new Bundle();
                clipBundle.putString("username", name);
                clipBundle.putString("targetname", name);
                Intent intent = new Intent(Settings.this, ViewProfile.class);
                intent.putExtra("profile_data", clipBundle);
                startActivity(intent);
                // Finishing here takes Settings off the back stack, so going back from the profile
                // skips this screen.
                finish();

            }
        });

        TextView logouttext = (TextView) findViewById(R.id.logouttext);
        logouttext.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // the caller performs the logout when it receives this result
                Intent result = new Intent();
                result.putExtra("islogout", "true");
                setResult(LOGOUT_ID, result);
                finish();
            }
        });

        TextView aboutTextView = (TextView) findViewById(R.id.aboutTextView);
        aboutTextView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Settings.this.showText(Constans.smilesAboutId);
            }
        });
        TextView tosTextView = (TextView) findViewById(R.id.tosTextView);
        tosTextView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Settings.this.showText(Constans.smilesTermId);
            }
        });
        TextView ppTextView = (TextView) findViewById(R.id.ppTextView);
        ppTextView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Settings.this.showText(Constans.smilesPrivacyId);
            }
        });
    }

    /**
     * Shows the spinner, posts the given id as the only form field to Constans.apiGetText and
     * reads the CONTENT field of the JSON reply; each call starts a new thread.
     */
    private void showText(final String id) {
        loadingDialog.show();
        Thread thread = new Thread() {
            @Override
            public void run() {
                Map<String, String> formParameters = new HashMap<String, String>();
                formParameters.put("id", id);
                try {
                    String textRequest = HttpUtilsPost.post(Constans.apiGetText, General.requestHeaders(),
                            formParameters, null);
                    JSONObject jsonObject = new JSONObject(textRequest);
                    // getString throws JSONException when CONTENT is absent; that lands in the
                    // catch below, so no popup appears and only the spinner is closed.
                    final String content = jsonObject.getString("CONTENT");
                    // Dialogs and WebViews must be created on the UI thread, so the popup is
                    // posted back to it; not for a screen the user has left meanwhile.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (!isFinishing()) {
                                showHtmlPopup(content);
                            }
                        }
                    });
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (ProtocolException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                catch (JSONException e) {
                    e.printStackTrace();
                } finally {
                    interrupt();
                    // Placed in finally so the spinner closes on success and on failure alike; on
                    // success this runnable is queued after the popup one and so runs after the
                    // popup is shown.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Dismissing only while showing keeps a second dismiss from acting on
                            // a dialog that is already closed.
                            if (loadingDialog.isShowing()) {
                                loadingDialog.dismiss();
                            }
                        }
                    });
                }
            }
        };
        thread.start();
    }

    private void showHtmlPopup(String content) {
        WebView browser = new WebView(this);

        Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The dialog holds nothing but the WebView, with no title and no button, so the back key
        // is the way to close it.
        dialog.setCancelable(true);
        dialog.setContentView(browser);
        dialog.show();

        // Content is loaded after show(), wrapped in a minimal html and body, as it is: loadData
        // would read a '%' or '#' in it as URL encoding.
        browser.loadDataWithBaseURL(null, "<html><body>" + content + "</body></html>", "text/html", "UTF-8", null);
    }

}
