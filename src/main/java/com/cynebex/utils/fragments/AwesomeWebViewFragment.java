/*
 * Retained fragment that shows one page in a WebView, chosen by its arguments: an asset name is
 * loaded from the app's assets and takes precedence over a plain url. onCreate reads the
 * arguments. onCreateView builds a fresh WebView whose client keeps link navigation inside it, and
 * onViewCreated starts the load. When the page finishes, the client switches from the progress bar
 * to the WebView. fragmentPause and fragmentResume forward to the WebView's own pause and resume,
 * onDestroy releases it, and the nested fragments are factories that preset the asset name.
 */
package com.cynebex.utils.fragments;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.cynebex.utils.R;
import com.cynebex.utils.ViewUtils;
import com.cynebex.utils.helpers.FragmentHelper;

import java.lang.ref.WeakReference;

import javax.annotation.OverridingMethodsMustInvokeSuper;

@SuppressWarnings("unused")
public abstract class AwesomeWebViewFragment extends BaseFragment {

    private static final String ASSET_URL_PREFIX = "file:///android_asset/";
    private static final String KEY_ASSET_NAME = "assetName";
    private static final String KEY_URL = "url";
    @Nullable
    private String mAssetName;
    @Nullable
    private String mUrl;
    private ProgressBar mProgressBar;
    private WebView mWebView;

    public WebView getWebView() {
        return mWebView;
    }

    public ProgressBar getProgressBar() {
        return mProgressBar;
    }

    @OverridingMethodsMustInvokeSuper
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining keeps these fields across configuration changes, so the arguments are read
        // once while the view is rebuilt each time.
        setRetainInstance(true);
        Bundle args = getArguments();
        if (args != null) {
            mAssetName = args.getString(KEY_ASSET_NAME);
            mUrl = args.getString(KEY_URL);
        }
    }

    @Override
    public final View onCreateView(@NonNull final LayoutInflater inflater,
                                   @Nullable final ViewGroup container,
                                   @Nullable final Bundle savedInstanceState) {
        FragmentHelper.onCreateView(this, inflater, container, savedInstanceState);
        // A retained instance may still hold the WebView from an earlier view, so that WebView is
        // destroyed before it is replaced.
        if (mWebView != null) {
            mWebView.destroy();
        }
        View root = inflater.inflate(R.layout.fragment_webview, container, false);
        mProgressBar = (ProgressBar) root.findViewById(R.id.progressBar);
        mWebView = (WebView) root.findViewById(R.id.webView);
        // The client holds the fragment weakly, so a pending page callback does not keep the
        // fragment alive.
        mWebView.setWebViewClient(new AwesomeWebViewClient(this));
        return root;
    }

    @OverridingMethodsMustInvokeSuper
    @Override
    public void onViewCreated(final View view, @Nullable final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The asset prefix is prepended to the name; for LicensesFragment this produces an asset
        // path ending in licenses.html.
        if (mAssetName != null) {
            getWebView().loadUrl(ASSET_URL_PREFIX + mAssetName);
        } else if (mUrl != null) {
            getWebView().loadUrl(mUrl);
        }
    }

    @OverridingMethodsMustInvokeSuper
    @Override
    public void onDestroy() {
        // Set to null after being destroyed, so later code sees no WebView rather than a destroyed
        // one.
        if (mWebView != null) {
            mWebView.destroy();
            mWebView = null;
        }
        super.onDestroy();
        FragmentHelper.onDestroy(this);
    }

    @Override
    public void animateMenu(float percent) {}

    @Override
    public void sharedPreferencesChanged(SharedPreferences sharedPreferences, String key) {}

    @OverridingMethodsMustInvokeSuper
    @Override
    public void fragmentPause() {
        // Needs a live WebView; the field is null once onDestroy has run.
        mWebView.onPause();
    }

    @OverridingMethodsMustInvokeSuper
    @Override
    public void fragmentResume() {
        mWebView.onResume();
    }

    private static final class AwesomeWebViewClient extends WebViewClient {

        @NonNull
        private final WeakReference<AwesomeWebViewFragment> mFragment;

        AwesomeWebViewClient(@NonNull final AwesomeWebViewFragment fragment) {
            mFragment = new WeakReference<>(fragment);
        }

        /**
         * Loads every link back into the same WebView and returns true, so the system does not
         * also handle the navigation.
         */
        @Override
        public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
            view.loadUrl(url);
            return true; // The url is loaded above
        }

        @Override
        public void onPageFinished(final WebView view, final String url) {
            super.onPageFinished(view, url);
            AwesomeWebViewFragment fragment = mFragment.get();
            if (fragment != null) {
                // Switches from the progress bar to the WebView once the page has loaded; nothing
                // happens if the fragment has already been collected.
                ViewUtils.switchViews(fragment.getProgressBar(), fragment.getWebView());
            }
        }
    }

    /**
     * Factory subclass whose newInstance stores only the asset name, so onViewCreated loads the
     * licenses asset.
     */
    public static class LicensesFragment extends AwesomeWebViewFragment {
        private static final String LICENSES = "licenses.html";

        public static LicensesFragment newInstance() {
            LicensesFragment fragment = new LicensesFragment();
            Bundle args = new Bundle();
            args.putString(KEY_ASSET_NAME, LICENSES);
            fragment.setArguments(args);
            return fragment;
        }
    }

    public static class PermissionsFragment extends AwesomeWebViewFragment {
        private static final String PERMISSIONS = "permissions.html";

        public static PermissionsFragment newInstance() {
            PermissionsFragment fragment = new PermissionsFragment();
            Bundle args = new Bundle();
            args.putString(KEY_ASSET_NAME, PERMISSIONS);
            fragment.setArguments(args);
            return fragment;
        }
    }
}
