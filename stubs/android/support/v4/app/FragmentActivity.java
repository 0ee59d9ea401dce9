/*
 * Stand-in for the support library's FragmentActivity (com.android.support:support-v4 24.1.1, which ACRA 4.9.2
 * depends on and no registry here serves). ACRA's crash dialog class extends it, so it must load when
 * ACRA.init reads the @ReportsCrashes annotation; the app itself uses AndroidX.
 */
package android.support.v4.app;

public class FragmentActivity extends androidx.fragment.app.FragmentActivity {
}
