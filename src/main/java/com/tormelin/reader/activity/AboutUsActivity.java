/*
 * Builds the about screen in code, with no layout file: a vertical list holding a line with the
 * app name and version, and a tappable agreement line that opens the agreement page through
 * WebLauncher. The version is read from the package manager for this app's own package.
 */
package com.tormelin.reader.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.tormelin.commonlib.common.CommonConfig;
import com.tormelin.reader.R;
import com.tormelin.reader.webview.WebLauncher;

/** The app's name and version, and the user agreement. */
public class AboutUsActivity extends AppCompatActivity {

    public static void start(Activity activity) {
        activity.startActivity(new Intent(activity, AboutUsActivity.class));
    }

    @Override
    protected void onCreate(android.os.Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout content = new LinearLayout(this);
        content.setOrientation(LinearLayout.VERTICAL);
        TextView name = new TextView(this);
        String version = "";
        // If the package lookup throws, the version stays empty, so the line shows the app name
        // followed by a single space.
        try {
            version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            version = "";
        }
        name.setText(getString(R.string.app_name) + " " + version);
        TextView agreement = new TextView(this);
        agreement.setText(R.string.user_agreement);
        // CommonConfig.userAgreementUrl is read on each tap, so the page opened is whatever that
        // field holds at tap time.
        agreement.setOnClickListener(v -> WebLauncher.open(this, CommonConfig.userAgreementUrl));
        content.addView(name);
        content.addView(agreement);
        setContentView(content);
    }
}
