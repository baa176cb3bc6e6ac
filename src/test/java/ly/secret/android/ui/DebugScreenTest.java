/*
 * Checks that the debug activity's text reports the app version and version code, the authority,
 * the OS level and release, the device model, the memory class, the density and the resolution.
 * setUp clicks "button" three times to go through onboarding; the test then launches DebugActivity
 * directly and compares each line with values read at run time from Build, ActivityManager and the
 * display metrics.
 */
package ly.secret.android.ui;

import static org.junit.Assert.assertTrue;

import android.app.ActivityManager;
import android.content.Context;
import android.util.DisplayMetrics;
import android.widget.TextView;
import ly.secret.android.Host;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The debug screen (nothing in the code starts it; started by its intent). */
@RunWith(RobolectricTestRunner.class)
public class DebugScreenTest {
  private Host host;

  @Before
  public void setUp() throws Exception {
    host = Host.start();
    // Onboarding up to the phone screen: the app has its session (and location) from the server.
    host.launch(MainActivity.class);
    host.click("button");
    host.click("button");
    host.click("button");
  }

  @After
  public void tearDown() {
    host.stop();
  }

  @Test
  public void showsVersionPackageOsDeviceMemoryDensityAndResolution() {
    host.launch(DebugActivity.class);
    String text = ((TextView) host.find("debug_text")).getText().toString();
    DisplayMetrics m = host.app.getResources().getDisplayMetrics();
    // Each expected line includes its padding and trailing newline, so a change in alignment fails
    // the test; MDPI matches Robolectric's default density.
    for (String line : new String[] {
        "Secret Version:         1.0\n",
        "Secret Version Code:    1\n",
        "Authority:              ly.secret.android\n",
        "Android OS:             " + android.os.Build.VERSION.SDK_INT + " (" + android.os.Build.VERSION.RELEASE + ")\n",
        "Model:                  " + android.os.Build.MODEL + "\n",
        "Memory class:           " + ((ActivityManager) host.app.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryClass() + "\n",
        "Density:                MDPI\n",
        "Resolution:             " + m.widthPixels + "x" + m.heightPixels + "\n"}) {
      // The full screen text is the failure message.
      assertTrue(text, text.contains(line));
    }
  }
}
