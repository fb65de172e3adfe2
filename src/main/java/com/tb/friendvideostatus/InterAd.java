package com.tb.friendvideostatus;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

/**
 * Connectivity and permission checks, and the ads. The ad network is not part of this app: its
 * banner and interstitial here are a plain stand-in, a placeholder banner and an interstitial
 * that shows nothing and goes straight on.
 */
public class InterAd {

    private static InterAd instance;

    public interface MyCallback {
        void callbackCall();
    }

    public static InterAd getInstance() {
        if (instance == null) {
            instance = new InterAd();
        }
        return instance;
    }

    public boolean isInternetOn(Context context) {
        ConnectivityManager manager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public void alert(Context context) {
        new AlertDialog.Builder(context)
                .setTitle("No Internet Connection")
                .setMessage("Please check your internet connection and try again.")
                .setPositiveButton("OK", null)
                .show();
    }

    public boolean hasPermissions(Context context, String... permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission)
                    != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /** Stand-in banner: a grey strip that says where the ad goes. */
    public View showBanner(Activity activity) {
        TextView banner = new TextView(activity);
        banner.setText("Ad");
        banner.setGravity(Gravity.CENTER);
        banner.setTextColor(Color.WHITE);
        banner.setBackgroundColor(Color.DKGRAY);
        banner.setPadding(0, 24, 0, 24);
        banner.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        return banner;
    }

    /** Stand-in interstitial: shows nothing and calls back at once. */
    public void displayInterstitial(Context context, MyCallback callback) {
        callback.callbackCall();
    }
}
