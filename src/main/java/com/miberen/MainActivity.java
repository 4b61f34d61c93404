/*
 * Hosts one WebFragment that fills the activity's content area and passes the back key and
 * permission results on to it. Its public on... methods hold what the activity does when the page
 * has no history left and when it enters or exits fullscreen.
 */
package com.miberen;

import android.app.Activity;
import android.os.Bundle;

import com.miberen.web.WebFragment;

public class MainActivity extends Activity {

    private WebFragment webFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A restored activity already gets its fragment back from the FragmentManager, and adding
        // another would stack a second one, so only the lookup runs then.
        if (savedInstanceState == null) {
            webFragment = new WebFragment();
            getFragmentManager().beginTransaction().add(android.R.id.content, webFragment).commit();
        } else {
            webFragment = (WebFragment) getFragmentManager().findFragmentById(android.R.id.content);
        }
    }

    @Override
    public void onBackPressed() {
        webFragment.goBack();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        webFragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    public void onNoWebHistoryBack() {
        finish();
    }

    public void onFullscreenEntered() {
        getActionBar().hide();
    }

    public void onFullscreenExited() {
        getActionBar().show();
    }

    public void onWebPageStarted() {
    }

    public void onUrlOverride() {
    }
}
