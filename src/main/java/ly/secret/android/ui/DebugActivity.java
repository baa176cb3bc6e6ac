/*
 * Builds a plain-text diagnostics report and shows it in a single TextView. The report covers app
 * version and version code, package name, OS level, device identity, memory class, screen density
 * bucket and resolution. Because it extends AbstractSecretActivity, the login check runs first,
 * and this onCreate continues even when that check has finished the activity.
 */
package ly.secret.android.ui;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.widget.TextView;

import ly.secret.android.R;

public class DebugActivity extends AbstractSecretActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.debug);
        setTitle("Debug");

        TextView debugText = (TextView) findViewById(R.id.debug_text);
        StringBuilder sb = new StringBuilder();
        // If the package lookup fails, both version lines are left out and the rest of the report
        // is still built.
        try {
            sb.append("Secret Version:         ");
            PackageManager pm = this.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(this.getPackageName(), 0);
            sb.append(pi.versionName).append("\n");

            sb.append("Secret Version Code:    ");
            sb.append(pi.versionCode).append("\n");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        sb.append("Authority:              ");
        sb.append(this.getPackageName()).append("\n");

        sb.append("Android OS:             ");
        sb.append(Build.VERSION.SDK_INT + " (" + Build.VERSION.RELEASE + ")");
        sb.append("\n");

        sb.append("Manufacturer:           ");
        sb.append(Build.MANUFACTURER).append("\n");

        sb.append("Model:                  ");
        sb.append(Build.MODEL).append("\n");

        sb.append("Device:                 ");
        sb.append(Build.DEVICE).append("\n");

        // getMemoryClass reports the per-app heap limit in megabytes, for example "Memory class:
        // 192".
        ActivityManager amgr = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);

        ActivityManager.MemoryInfo i = new ActivityManager.MemoryInfo();
        amgr.getMemoryInfo(i);
        sb.append("Memory class:           ");
        sb.append(amgr.getMemoryClass()).append("\n");

        DisplayMetrics metrics = this.getResources().getDisplayMetrics();
        int screenSize = metrics.densityDpi;
        sb.append("Density:                ");
        // Only four density values get a label. Any other densityDpi, such as 120 or 640, leaves
        // the Density line empty apart from its heading.
        switch (screenSize) {
            case DisplayMetrics.DENSITY_MEDIUM:
                sb.append("MDPI");
                break;
            case DisplayMetrics.DENSITY_HIGH:
                sb.append("HDPI");
                break;
            case DisplayMetrics.DENSITY_XHIGH:
                sb.append("XHDPI");
                break;
            case DisplayMetrics.DENSITY_XXHIGH:
                sb.append("XXHDPI");
                break;
        }
        sb.append("\n");

        int height = metrics.heightPixels;
        int width = metrics.widthPixels;

        sb.append("Resolution:             ");
        // Width comes first, for example "1080x1920". Both values follow the current orientation,
        // so they swap when the device is rotated.
        sb.append(width).append("x").append(height).append("\n");

        debugText.setText(sb.toString());
    }

}
