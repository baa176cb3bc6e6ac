package ly.secret.android.ui.splash;

/* synthetic */ class SplashActivity$1 {
}
