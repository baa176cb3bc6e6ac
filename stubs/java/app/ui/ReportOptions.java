// Stand-in for the crash-reporting SDK's start options (not served).
package app.ui;

public class ReportOptions {
    private boolean enabled;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
