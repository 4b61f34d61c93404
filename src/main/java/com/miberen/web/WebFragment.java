/*
 * Shows a configurable StrongWebView whose start address is read once from Firebase Realtime
 * Database and loaded when the value arrives. onCreateView wires the chrome client for page
 * permission prompts, file choosing and fullscreen video, a WebViewClient that sends special links
 * to other apps, a download listener, pull-to-refresh and a remote logo, then applies four stored
 * boolean preferences. The pending file-chooser callback is shared with onActivityResult through
 * request code 102, and a deferred download is shared with onRequestPermissionsResult through
 * request code 100. The host activity must be MainActivity, because several callbacks cast to it.
 */
package com.miberen.web;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.app.Fragment;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.GeolocationPermissions;
import android.webkit.PermissionRequest;
import android.webkit.SslErrorHandler;
import android.webkit.URLUtil;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.baoyz.widget.PullRefreshLayout;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.miberen.MainActivity;
import com.miberen.WebEngine.StrongWebView;
import com.miberen.WebEngine.WebEngineChromeClient;

import ixa.webviewapp.R;

import java.net.URISyntaxException;
import java.util.List;

public class WebFragment extends Fragment {

    /**
     * Cached in onCreateView so anonymous callbacks can read strings without fetching resources
     * again.
     */
    Resources resources;
    ImageView refreshLogo;
    /**
     * Subclassed inline in onCreateView to add permission, file chooser and progress handling on
     * top of its fullscreen video behaviour.
     */
    private WebEngineChromeClient webChromeClient;
    private StrongWebView webView;
    private PullRefreshLayout refreshLayout;
    /**
     * Single-URI upload callback that the pre-Lollipop branch of onActivityResult completes for
     * request code 103.
     */
    private ValueCallback<Uri> uploadMessage;
    /**
     * Callback of the file chooser in flight; at most one is held, it is completed once in
     * onActivityResult and then set back to null.
     */
    public ValueCallback<Uri[]> filePathCallback;
    /**
     * Download deferred until storage permission is granted; onRequestPermissionsResult runs it
     * once for code 100 and then clears it.
     */
    private Runnable pendingDownload;
    /**
     * Null until the Firebase read in initWebPageUrl returns; the web view click listener loads it
     * again.
     */
    String webPageUrl;

    DatabaseReference webPageRef;
    DatabaseReference splashRef;

    /**
     * Private preferences holding the SwipeRefresh, ZoomControl, DesktopMode and RefreshLogo
     * switches read at the end of onCreateView.
     */
    SharedPreferences prefs;

    /**
     * Builds and configures the whole page view; the URL fetch starts first, but loading waits for
     * the asynchronous Firebase callback, which is posted to the main thread and therefore runs
     * after this method has assigned webView.
     */
    @SuppressLint({"SetJavaScriptEnabled", "CommitPrefEdits"})
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_web, container, false);
        resources = getResources();
        initWebPageUrl();

        webView = view.findViewById(R.id.webViewWeb);
        refreshLogo = view.findViewById(R.id.refreshLogo);
        View nonVideoLayout = view.findViewById(R.id.nonVideoLayout);
        ViewGroup videoLayout = view.findViewById(R.id.videoLayout);

        // The chrome client gets both the normal layout and the video container, so it can swap
        // them for fullscreen video; the switch is reported through the listener set below.
        webChromeClient = new WebEngineChromeClient(nonVideoLayout, videoLayout, webView) {

            @Override
            public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
                // The page's request is answered only by the dialog choice; the third argument
                // false means the decision is not retained, so the prompt appears again on the
                // next request from that origin.
                askUser(resources.getString(R.string.page_wants_location, origin), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        callback.invoke(origin, which == DialogInterface.BUTTON_POSITIVE, false);
                    }
                });

                // Runtime permissions exist from Android M; the OS prompt runs alongside the
                // dialog, and its result arrives as code 101, which only shows a toast.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (ContextCompat.checkSelfPermission(WebFragment.this.getContext(), android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(WebFragment.this.getActivity(), new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION}, 101);
                    }
                }
            }

            @Override
            public void onPermissionRequest(final PermissionRequest request) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    // A positive answer grants every resource the page asked for, while any other
                    // button denies the whole request.
                    askUser(resources.getString(R.string.page_wants_camera_microphone, request.getOrigin()), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            if (which == DialogInterface.BUTTON_POSITIVE) {
                                request.grant(request.getResources());
                            } else {
                                request.deny();
                            }
                        }
                    });
                    final String[] PERMISSIONS = {Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO};

                    // Asks for camera and microphone together only when both are missing,
                    // otherwise for storage first and then whichever one is still missing; for
                    // example with camera granted, microphone missing and storage granted, only
                    // the last branch runs and asks for RECORD_AUDIO.
                    if (ContextCompat.checkSelfPermission(WebFragment.this.getActivity(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(WebFragment.this.getActivity(), Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(WebFragment.this.getActivity(), PERMISSIONS, 1);
                    } else if (ContextCompat.checkSelfPermission(WebFragment.this.getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(WebFragment.this.getActivity(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                Manifest.permission.READ_EXTERNAL_STORAGE}, 1);
                    } else if (ContextCompat.checkSelfPermission(WebFragment.this.getActivity(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(WebFragment.this.getActivity(), new String[]{Manifest.permission.CAMERA}, 1);
                    } else if (ContextCompat.checkSelfPermission(WebFragment.this.getActivity(), Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(WebFragment.this.getActivity(), new String[]{Manifest.permission.RECORD_AUDIO}, 1);
                    }
                }
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Forwards progress unchanged to the base chrome client.
                super.onProgressChanged(view, newProgress);
            }

            @Override
            public boolean onShowFileChooser(WebView mWebView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                // Double check that we don't have any existing callbacks
                if (WebFragment.this.filePathCallback != null) {
                    // Completing the older callback with null ends that page request with no files
                    // before it is replaced, so WebView is not left waiting on it.
                    WebFragment.this.filePathCallback.onReceiveValue(null);
                    WebFragment.this.filePathCallback = null;
                }

                WebFragment.this.filePathCallback = filePathCallback;

                Intent intent;

                // The platform builds the chooser intent from the page's input element, including
                // its accepted types.
                intent = fileChooserParams.createIntent();

                try {
                    // Request code 102 is the one onActivityResult matches to deliver the chosen
                    // files to filePathCallback.
                    WebFragment.this.startActivityForResult(intent, 102);
                } catch (ActivityNotFoundException e) {
                    // Clearing the field and returning false tells WebView the callback will not
                    // be invoked by this code.
                    WebFragment.this.filePathCallback = null;
                    Toast.makeText(WebFragment.this.getActivity().getApplicationContext(), "Cannot Open File Chooser", Toast.LENGTH_LONG).show();
                    return false;
                }

                return true;
            }



        };
        // Applies window changes when video enters or leaves fullscreen; each branch changes the
        // window flags, the orientation and MainActivity's chrome.
        webChromeClient.setFullscreenListener(new WebEngineChromeClient.FullscreenListener() {
            @Override
            public void onFullscreenToggled(boolean fullscreen) {
                if (fullscreen) {
                    // The copied attributes only take effect once setAttributes is called, which
                    // is why the flags are set first and applied afterwards.
                    WindowManager.LayoutParams attrs = getActivity().getWindow().getAttributes();
                    attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
                    attrs.flags |= WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
                    getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    ((MainActivity) getActivity()).onFullscreenEntered();
                    getActivity().getWindow().setAttributes(attrs);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        // Low profile dims the system bars while the video plays fullscreen.
                        getActivity().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
                    }
                } else {
                    // Exit clears the same two flags that entry set, so the screen may sleep again
                    // and the status bar comes back.
                    WindowManager.LayoutParams attrs = getActivity().getWindow().getAttributes();
                    attrs.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
                    attrs.flags &= ~WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
                    getActivity().getWindow().setAttributes(attrs);
                    getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    ((MainActivity) getActivity()).onFullscreenExited();
                    // Below KitKat the method returns here, leaving system UI visibility as it is.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                        return;
                    }
                    getActivity().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
                }
            }
        });

        webView.getSettings().setJavaScriptEnabled(true);
        webView.setFocusable(true);
        webView.setFocusableInTouchMode(true);
        webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        // LOAD_NO_CACHE always fetches from the network, so cached copies are never used for page
        // loads.
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setDatabaseEnabled(true);
        webView.setWebChromeClient(webChromeClient);
        webView.setWebViewClient(new WebFragment.WebClient());
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setAllowContentAccess(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        // Geolocation state is stored under the app's private files directory.
        webView.getSettings().setGeolocationDatabasePath(getActivity().getFilesDir().getPath());
        webView.getSettings().setGeolocationEnabled(true);
        webView.getSettings().setAppCacheEnabled(true);
        webView.getSettings().setLoadsImagesAutomatically(true);
        webView.getSettings().setBuiltInZoomControls(false);
        // The fling detector is handed to the web view; FlingListener never consumes a fling, so
        // scrolling continues as normal.
        webView.setGestureDetector(new GestureDetector(new FlingListener()));


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // Lets page media start playing without a tap.
            webView.getSettings().setMediaPlaybackRequiresUserGesture(false);
        }

        /** PREFERRING HARDWARE OVER SW RENDERING **/

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Hardware layers from KitKat upward, software rendering on older versions.
            webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        } else {
            webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // With MIXED_CONTENT_ALWAYS_ALLOW a page loaded over HTTPS can still load subresources
            // over HTTP.
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);

        // Hands downloads started by the page to the system DownloadManager, forwarding the web
        // view's cookies and user agent.
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                try {
                    // Without storage permission the same call is wrapped in pendingDownload and
                    // permission is requested with code 100; when it is granted the Runnable calls
                    // onDownloadStart again with the same arguments, and the check then passes.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                != PackageManager.PERMISSION_GRANTED) {
                            pendingDownload = new Runnable() {
                                public void run() {
                                    onDownloadStart(url, userAgent, contentDisposition, mimetype, contentLength);
                                }
                            };
                            ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 100);
                            return;
                        }
                    }

                    // The name comes from the URL, the Content-Disposition header and the MIME
                    // type, and is reused below as the saved file's name.
                    final String filename = URLUtil.guessFileName(url, contentDisposition, mimetype);
                    DownloadManager.Request request = new DownloadManager.Request(
                            Uri.parse(url));
                    request.setMimeType(mimetype);
                    // DownloadManager makes its own HTTP request, so the session cookies and user
                    // agent are copied in to fetch the file as the page would.
                    String cookies = CookieManager.getInstance().getCookie(url);
                    String downloading_file = resources.getString(R.string.downloading_file);

                    request.addRequestHeader("cookie", cookies);
                    request.addRequestHeader("User-Agent", userAgent);
                    request.allowScanningByMediaScanner();
                    request.setDescription(downloading_file);
                    request.setTitle(URLUtil.guessFileName(url, contentDisposition, mimetype));
                    request.allowScanningByMediaScanner();
                    request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                    // Saved into the public Downloads folder, and the notification stays up after
                    // the download completes.
                    request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, filename);
                    DownloadManager dm = (DownloadManager) getActivity().getSystemService(Context.DOWNLOAD_SERVICE);
                    dm.enqueue(request);
                    String text = resources.getString(R.string.downloading_file);
                    Toast.makeText(getContext(), text, Toast.LENGTH_LONG).show();
                } catch (Exception e) {
                    e.printStackTrace();
                    String text = resources.getString(R.string.went_wrong);
                    Toast.makeText(getContext(), text, Toast.LENGTH_LONG).show();

                }
            }
        });

        webView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Loads the Firebase start address again instead of the current page.
                webView.loadUrl(webPageUrl);
            }
        });

        refreshLayout = view.findViewById(R.id.refresh_layout);
                refreshLayout.setOnRefreshListener(new PullRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        // The spinner is cleared right after starting the reload, so it does not
                        // wait for the page to finish.
                        webView.reload();
                        refreshLayout.setRefreshing(false);
                    }
                });



        // One-time read of the logo address; Picasso loads it, scaled to 250 by 250, into
        // refreshLogo.
        splashRef = FirebaseDatabase.getInstance().getReference("My_Splash_Screen");
        splashRef.child("Splash_Logo").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                String logo = snapshot.getValue(String.class);
                RequestCreator picassoBuilder = Picasso.get().load(logo);
                picassoBuilder.resize(250,250);
                picassoBuilder.into(refreshLogo);
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });

                // Each key defaults to true when never stored, so a fresh install gets swipe
                // refresh, zoom, desktop mode and a visible logo.
                prefs = getActivity().getSharedPreferences("PREF_NAME", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = getActivity().getSharedPreferences("PREF_NAME", Context.MODE_PRIVATE).edit();

                if (prefs.getBoolean("SwipeRefresh",true)) {
                    enableSwipeRefresh();
                }else{
                    disableSwipeRefresh();
                }

                // The zoom and mode helpers each reload the web view; mode runs after zoom and
                // sets zoom again, so for example ZoomControl false with DesktopMode true ends
                // with zoom enabled.
                if (prefs.getBoolean("ZoomControl",true)) {
                    enableZoom();
                }else{
                    disableZoom();
                }

                if (prefs.getBoolean("DesktopMode",true)) {
                    setDesktopMode();
                }else{
                    setMobileMode();
                }

                if (prefs.getBoolean("RefreshLogo",true)) {
                    showRefreshLogo();
                }else{
                    hideRefreshLogo();
                }



                return view;
            }

            /**
             * Notifies MainActivity when a page starts or a link is intercepted, asks before
             * continuing past certificate errors, and routes links to other apps.
             */
            private class WebClient extends WebViewClient {
                public void onPageFinished(WebView webView, String url) {
                    super.onPageFinished(webView, url);
                }

                public void onPageStarted(WebView webView, String url, Bitmap bitmap) {
                    // Notifies MainActivity of each page start.
                    super.onPageStarted(webView, url, bitmap);
                    ((MainActivity) WebFragment.this.getActivity()).onWebPageStarted();
                }

                public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
                    // Load errors go only to the default handling.
                    super.onReceivedError(webView, errorCode, description, failingUrl);

                }


                @TargetApi(Build.VERSION_CODES.M)
                public void onReceivedHttpError(WebView webView, WebResourceRequest webResourceRequest, WebResourceResponse webResourceResponse) {
                    // The runtime check matches the TargetApi annotation, because this callback
                    // exists only from Android M.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        super.onReceivedHttpError(webView, webResourceRequest, webResourceResponse);
                    }
                }

                @Override
                public void onReceivedSslError(WebView webView, final SslErrorHandler handler, SslError error) {
                    String c_ontinue = resources.getString(R.string.c_ontinue);
                    String cancel = resources.getString(R.string.cancel);

                    AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                    builder.setMessage(R.string.notification_error_ssl_cert_invalid);

                    builder.setPositiveButton(c_ontinue, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            handler.proceed();
                        }
                    });

                    builder.setNegativeButton(cancel, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            handler.cancel();
                        }
                    });

                    builder.create().show();
                }

                /**
                 * Checks links in order and handles the first match; every path returns true, so
                 * WebView never loads a link by itself, and ordinary links are loaded explicitly
                 * at the end.
                 */
                public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                    ((MainActivity) WebFragment.this.getActivity()).onUrlOverride();
                    if (url.startsWith("intent://")) {
                        try {
                            Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                            if (intent != null) {
                                // Adding the browsable category and clearing component and
                                // selector limits the launch to browsable activities chosen by the
                                // resolver rather than a component named in the URI.
                                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                                intent.setComponent(null);
                                intent.setSelector(null);
                                webView.stopLoading();

                                PackageManager packageManager = getActivity().getPackageManager();
                                // When no activity handles the intent, the browser_fallback_url
                                // extra carried in the URI is loaded in the web view instead.
                                ResolveInfo resolveInfo = packageManager.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
                                if (resolveInfo != null) {
                                    startActivity(intent);
                                } else {
                                    String fallbackUrl = intent.getStringExtra("browser_fallback_url");
                                    webView.loadUrl(fallbackUrl);
                                }
                                return true;
                            }
                        } catch (URISyntaxException e) {
                            // A malformed intent URI only shows a toast and still counts as
                            // handled.
                            Toast.makeText(getActivity(), "Can't resolve intent.", Toast.LENGTH_SHORT).show();
                            return true;
                        }
                    }

                    // Telegram //
                    if (url.contains("t.me/")) {
                        try {
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            intent.setPackage("org.telegram.messenger");
                            if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
                                startActivity(intent);
                            } else {
                                webView.loadUrl(url);
                            }

                        }catch(Exception e){
                            Toast.makeText(getContext(), "Telegram app is not installed", Toast.LENGTH_LONG).show();

                        }
                        return  true;
                    }

                    // Whatsapp //
                    if (url.startsWith("whatsapp:")) {
                        // Finds installed handlers for the scheme and pins the intent to the first
                        // package whose lower-cased name starts with the given prefix; with no
                        // match the intent stays unpinned and any handler may resolve it.
                        Uri uri = Uri.parse(url);

                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);

                        final PackageManager packageManager = getActivity().getPackageManager();
                        List<ResolveInfo> list = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
                        for (ResolveInfo info : list) {
                            if (info.activityInfo.packageName.toLowerCase().startsWith("com.whatsapp")
                                    || info.activityInfo.packageName.toLowerCase().startsWith("com.whatsapp.w4b")) {
                                intent.setPackage(info.activityInfo.packageName);
                                break;
                            }
                        }

                        // Without a resolvable handler the link goes to the web view along with a
                        // toast.
                        if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
                            startActivity(intent);
                        } else {
                            webView.loadUrl(url);
                            Toast.makeText(getActivity(), "Can't resolve intent.", Toast.LENGTH_SHORT).show();
                        }
                        return  true;
                    }


                    // Whatsapp send link //
                    if (url.contains("api.whatsapp.com/send?phone=")) {
                        // Same resolution as the scheme branch above, applied to web send-links so
                        // they open in the app when it is installed.
                        Uri uri = Uri.parse(url);

                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);

                        final PackageManager packageManager = getActivity().getPackageManager();
                        List<ResolveInfo> list = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
                        for (ResolveInfo info : list) {
                            if (info.activityInfo.packageName.toLowerCase().startsWith("com.whatsapp")
                                    || info.activityInfo.packageName.toLowerCase().startsWith("com.whatsapp.w4b")) {
                                intent.setPackage(info.activityInfo.packageName);
                                break;
                            }
                        }
                        if (intent.resolveActivity(getActivity().getPackageManager()) != null) {
                            startActivity(intent);
                        } else {
                            webView.loadUrl(url);
                            Toast.makeText(getActivity(), "Can't resolve intent.", Toast.LENGTH_SHORT).show();
                        }
                        return  true;
                    }


                    // Map links are pinned to the maps package and fall back to the web view when
                    // that app is missing.
                    if(url.contains("maps.google")){
                        Uri mapuri = Uri.parse(url);
                        Intent intentMap = new Intent(Intent.ACTION_VIEW, mapuri);
                        intentMap.setPackage("com.google.android.apps.maps");
                        if (intentMap.resolveActivity(getActivity().getPackageManager()) != null) {
                            startActivity(intentMap);
                        } else {
                            webView.loadUrl(url);
                        }
                        return  true;
                    }

                    if(url.contains("google.com/maps")){
                        Uri mapuri = Uri.parse(url);
                        Intent intentMap = new Intent(Intent.ACTION_VIEW, mapuri);
                        intentMap.setPackage("com.google.android.apps.maps");
                        if (intentMap.resolveActivity(getActivity().getPackageManager()) != null) {
                            startActivity(intentMap);
                        } else {
                            webView.loadUrl(url);
                        }
                        return  true;
                    }

                    // Unlike the other map branches there is no web fallback, so an unresolved geo
                    // link does nothing and the current page stays.
                    if(url.startsWith("geo:")){
                        Uri mapuri = Uri.parse(url);
                        Intent intentMap = new Intent(Intent.ACTION_VIEW, mapuri);
                        intentMap.setPackage("com.google.android.apps.maps");
                        if (intentMap.resolveActivity(getActivity().getPackageManager()) != null) {
                            startActivity(intentMap);
                        }
                        return  true;
                    }

                    if (url.startsWith("tel:")){
                        Uri number = Uri.parse(url);
                        // ACTION_DIAL opens the dialer with the number filled in without placing a
                        // call; the page then reloads.
                        Intent intentCall = new Intent(Intent.ACTION_DIAL, number);
                        if (intentCall.resolveActivity(getActivity().getPackageManager()) != null) {
                            startActivity(intentCall);
                            webView.reload();
                        } else {
                            webView.loadUrl(url);
                            Toast.makeText(getActivity(), "Can't resolve intent.", Toast.LENGTH_SHORT).show();
                        }
                        return  true;
                    }

                    if (url.startsWith("smsto:")){
                        // Rebuilds the address with the sms scheme, for example smsto:12345
                        // becomes scheme sms with part 12345, for the messaging app.
                        Intent intentSms = new Intent(Intent.ACTION_VIEW, Uri.fromParts("sms", url.substring("smsto:".length()), null));
                        if (intentSms.resolveActivity(getActivity().getPackageManager()) != null) {
                            startActivity(intentSms);
                        }
                        return  true;
                    }

                    if (url.startsWith("mailto:")){
                        Uri email = Uri.parse(url);
                        // ACTION_SENDTO with a mailto address opens only email clients.
                        Intent mailIntent = new Intent(Intent.ACTION_SENDTO, email);
                        if (mailIntent.resolveActivity(getActivity().getPackageManager()) != null) {
                            startActivity(mailIntent);
                        } else {
                            webView.loadUrl(url);
                            Toast.makeText(getActivity(), "Can't resolve intent.", Toast.LENGTH_SHORT).show();
                        }
                        return  true;
                    }

                    // Store detail links open through a plain view intent launched from the web
                    // view's activity context.
                    if (url.contains("play.google.com/store/apps/details?id")) {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(url));
                        ((Activity) webView.getContext()).startActivity(intent);
                        return true;
                    }else{
                        // Any other link is loaded explicitly, which is why true is still returned
                        // below.
                        webView.loadUrl(url);
                    }

                    return true;
                }


            }




            /**
             * Tells vertical swipes over 20 pixels apart from other flings; the swipe branches
             * only redraw the web view and every path returns false, so the fling is never
             * consumed.
             */
            private class FlingListener extends GestureDetector.SimpleOnGestureListener {
                private FlingListener() {
                }


                public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                    // Multi-touch flings, or those missing a start or end event, are ignored.
                    if (e1 == null || e2 == null || e1.getPointerCount() > 1 || e2.getPointerCount() > 1) {
                        return false;
                    }
                    try {
                        Resources res = WebFragment.this.getResources();
                        // Both switches are string resources compared to the literal on and off
                        // values.
                        String top_bar = res.getString(R.string.top_bar);
                        String admob_banner_ad = res.getString(R.string.admob_banner_ad);

                        // Y grows downward, so a start at y 300 and an end at y 250 gives 50,
                        // which exceeds 20 and counts as an upward swipe.
                        if (e1.getY() - e2.getY() > 20.0f) {

                            if (top_bar.equals("on")) {
                                // Swipe Upwards
                                if (admob_banner_ad.equals("off")) {
                                }
                            }

                            webView.invalidate();

                            return false;
                        } else if (e2.getY() - e1.getY() > 20.0f) {

                            if (top_bar.equals("on")) {
                                // Swipe Downwards
                            }
                            webView.invalidate();
                            return false;
                        }


                    }catch (Exception exception) {
                        // Any exception still redraws the web view and lets the gesture pass
                        // through.
                        webView.invalidate();
                        return false;
                    }
                    return false;
                }

            }

    /**
     * Completes the file chooser started by onShowFileChooser; each callback is used once and then
     * cleared so a second result cannot reach it.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // On Lollipop and later only code 102 is handled, and other codes return without a
            // message.
            if (requestCode == 102) {
                if (filePathCallback == null) {
                    return;
                }
                // parseResult turns the result code and data into an array of URIs, or null when
                // the chooser was cancelled.
                filePathCallback.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, intent));
                filePathCallback = null;
            }
        }else {
            // Before Lollipop code 103 delivers a single URI, which is null unless the result was
            // RESULT_OK with data; any other code shows a failure toast.
            if (requestCode == 103) {
                if (uploadMessage == null) {
                    return;
                }
                Uri result = null;
                if (intent != null && resultCode == Activity.RESULT_OK) {
                    result = intent.getData();
                }
                uploadMessage.onReceiveValue(result);
                uploadMessage = null;
            } else {
                Toast.makeText(getActivity().getApplicationContext(), "Failed to Upload Image", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Handles runtime permission answers by request code; only code 100 does more than show a
     * toast, and the code 1 used for camera and microphone requests matches no branch and shows
     * nothing.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        if(requestCode== 100)
        {

            if(grantResults[0] == PackageManager.PERMISSION_GRANTED){

                Toast.makeText(getActivity(),"User allowed write external storage.",Toast.LENGTH_SHORT).show();
                // The deferred download is run once and dropped, so a later grant cannot start it
                // again.
                if (pendingDownload != null) {
                    pendingDownload.run();
                    pendingDownload = null;
                }

            }else{

                Toast.makeText(getActivity(),"User denied write external storage permission.",Toast.LENGTH_SHORT).show();
            }

        }

        // Answers to the geolocation request from onGeolocationPermissionsShowPrompt.
        if(requestCode== 101)
        {

            if(grantResults[0] == PackageManager.PERMISSION_GRANTED){

                Toast.makeText(getActivity(),"User allowed GPS.",Toast.LENGTH_SHORT).show();

            }else{

                Toast.makeText(getActivity(),"User denied GPS permission.",Toast.LENGTH_SHORT).show();
            }

        }

        // Codes 104 and 106 show the same microphone toasts.
        if(requestCode== 104)
        {

            if(grantResults[0] == PackageManager.PERMISSION_GRANTED){

                Toast.makeText(getActivity(),"User allowed Microphone.",Toast.LENGTH_SHORT).show();

            }else{

                Toast.makeText(getActivity(),"User denied Microphone permission.",Toast.LENGTH_SHORT).show();
            }

        }

        if(requestCode== 106)
        {

            if(grantResults[0] == PackageManager.PERMISSION_GRANTED){

                Toast.makeText(getActivity(),"User allowed Microphone.",Toast.LENGTH_SHORT).show();

            }else{

                Toast.makeText(getActivity(),"User denied Microphone permission.",Toast.LENGTH_SHORT).show();
            }
        }

    }

    /**
     * Sends a fixed mobile user agent string, turns zoom and plugins off and reloads, so the
     * server sees the new agent right away.
     */
    public void setMobileMode(){
        webView.getSettings().setUserAgentString("Mozilla/5.0 (Linux; Android 4.4.4; One Build/KTU84L.H4) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/36.0.1985.135 Mobile Safari/537.36");
        webView.getSettings().setSupportZoom(false);
        webView.getSettings().setBuiltInZoomControls(false);
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setPluginState(WebSettings.PluginState.OFF);
        webView.reload();
    }
    /**
     * Sends a fixed desktop user agent string and turns plugins and pinch zoom on while keeping
     * the on-screen zoom buttons hidden; the reload applies the new agent.
     */
    public void setDesktopMode(){
        webView.getSettings().setUserAgentString("Mozilla/5.0 (Windows NT 6.1; rv:15.0) Gecko/20120716 Firefox/15.0a2");
        webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setDisplayZoomControls(false);
        webView.reload();
    }

    /**
     * Steps back in web history, or lets MainActivity decide what to do when there is no history
     * left.
     */
    public void goBack(){
        if (webView.canGoBack())
            webView.goBack();
        else
            ((MainActivity) getActivity()).onNoWebHistoryBack();

    }

    /**
     * GONE also removes the logo from the layout, not only from view.
     */
    public void hideRefreshLogo(){
        refreshLogo.setVisibility(View.GONE);
    }

    public void showRefreshLogo(){
        refreshLogo.setVisibility(View.VISIBLE);
    }

    /**
     * Reloads the current page, not the Firebase start address.
     */
    public void reloadPage(){
        webView.reload();
    }

    /**
     * Clears any running spinner before turning pull-to-refresh off, so no indicator is left stuck
     * on screen.
     */
    public void disableSwipeRefresh(){
        refreshLayout.setRefreshing(false);
        // This will disable the refresh.
        refreshLayout.setEnabled(false);
    }

    /**
     * Clears the spinner state and allows pull-to-refresh again.
     */
    public void enableSwipeRefresh(){
        refreshLayout.setRefreshing(false);
        // This will enable the refresh.
        refreshLayout.setEnabled(true);
    }

    /**
     * Reads WebPageURL once, not as a live listener, and loads it when it arrives; if the read is
     * cancelled nothing is loaded.
     */
    public void initWebPageUrl(){
        webPageRef = FirebaseDatabase.getInstance().getReference("WebPage");
        webPageRef.child("WebPageURL").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                webPageUrl = snapshot.getValue(String.class);
                webView.loadUrl(webPageUrl);
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }

    /**
     * Turns off zoom support and both kinds of zoom control, then reloads so the page lays out
     * again.
     */
    public void disableZoom(){
        webView.getSettings().setSupportZoom(false);
        webView.getSettings().setBuiltInZoomControls(false);
        webView.getSettings().setDisplayZoomControls(false);
        webView.reload();
    }

    /**
     * Pinch zoom is enabled while the on-screen zoom buttons stay hidden; the page then reloads.
     */
    public void enableZoom(){
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setDisplayZoomControls(false);
        webView.reload();
    }

    /**
     * Both buttons share one listener, which tells them apart by the which argument,
     * BUTTON_POSITIVE for Continue and BUTTON_NEGATIVE for Cancel.
     */
    private void askUser(String message, DialogInterface.OnClickListener answer) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setMessage(message);
        builder.setPositiveButton(resources.getString(R.string.c_ontinue), answer);
        builder.setNegativeButton(resources.getString(R.string.cancel), answer);
        builder.create().show();
    }

}
