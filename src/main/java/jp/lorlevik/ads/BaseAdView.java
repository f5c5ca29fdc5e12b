/*
 * Shows an ad banner as a RelativeLayout holding two stacked WebViews, a foreground and a
 * background, and rotates between them on a timer. On attach it starts a worker HandlerThread and
 * a main-looper handler, sizes itself, builds the WebView pair and takes an ad setting from
 * SettingStore, or requests one on the worker. When a setting is present, its HTML gets the
 * viewport meta rewritten to the banner's dp size and is loaded into the foreground.
 * scheduleRefresh then posts worker tasks that reload the background and slide or swap the views,
 * rescheduling themselves. Listener events go through the main handler, and detaching cancels
 * animations, stops threads and destroys the WebViews.
 */
package jp.lorlevik.ads;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BaseAdView extends RelativeLayout {
    static private final String simpleName = BaseAdView.class.getSimpleName();

    /*
     * Sizes and miscellaneous configs. for View
     */
    private final ViewSettings viewSettings;

    /*
     * Runtime flags for Template
     */
    private String userAgent;
    /* True, if AdView has loaded a template resource */
    private boolean loaded = false;
    /* Current network availability */
    private boolean networkAvailable = false;
    /* True, if active WebView is the second one. */
    private boolean useSecondWebView;

    /*
     * Handlers for multi-threads environment.
     */
    private HandlerThread workerThread;
    /**
     * Both stay null until ensureThreads and become null again in stopThreads; the post helpers
     * silently drop any task while their handler is null.
     */
    private Handler workerHandler;
    private Handler mainHandler;

    /*
     * WebViews
     */
    private LorlevikWebView[] webViews;

    /*
     * Server side logics
     */
    private boolean autoRefreshBackground;
    /**
     * Created lazily in scheduleRefresh and reused afterwards, so removeCallbacks on the same
     * instance can cancel a pending run.
     */
    private Runnable reloadBackgroundTask;
    /**
     * Also created once and reused; each run ends by calling scheduleRefresh, which posts it
     * again.
     */
    private Runnable refreshTask;
    /* Response from the server */
    private AdSetting response;
    /* Animations for slide */
    private TranslateAnimation foregroundAnimation, backgroundAnimation;
    /* List index of current advertisement position */
    private int listIndex = 0;

    /*
     * Private resources for resolving size
     */
    private int horizontalPadding;
    /**
     * Scratch totals, reset by getAvailableWidth and summed by findSizedParent while walking
     * up the parents.
     */
    private int horizontalMargin;


    /**
     * Callbacks for auxiliary event handling
     */
    public interface BannerCallback {
        /**
         * Posted to the main looper after the first WebView reports onShown; because loaded is
         * never reset, this fires at most once per view instance.
         */
        public void onAdLoaded();

        /**
         * Raised for a missing media id, an offline network, an unsupported SDK level, a no-ad
         * report, WebView load errors and failed setting requests.
         */
        public void onAdError(BannerError error);

        public void onAdTapped();
    }

    /**
     * Types for common errors
     */
    public enum ErrorType {
        /**
         * Internal Error
         */
        InternalError(-1),
        /**
         * Request is invalid.
         */
        InvalidRequest(-2),
        /**
         * Error with network.
         */
        NetworkError(-3),
        /**
         * No Ad content returned from server.
         */
        NoAd(-4);

        private final int code;

        ErrorType(final int code) {
            this.code = code;
        }
    }

    /**
     * Error information for the AdView
     */
    public class BannerError {
        /**
         * As an inner class, each BannerError needs an enclosing BaseAdView instance, which is why
         * the static createError constructs a view before calling buildError.
         */
        private ErrorType type;
        private String message;

        BannerError(final ErrorType type, final String message) {
            this.type = type;
            setMessage(message);
        }

        /**
         * Maps request errors onto view errors: NetworkError to NetworkError, MediaIdError to
         * InvalidRequest, NoAd to NoAd, and any other value to InternalError.
         */
        BannerError(
                final SettingRequest.RequestError fromType,
                final String message) {
            switch (fromType) {
                case NetworkError:
                    this.type = ErrorType.NetworkError;
                    break;
                case MediaIdError:
                    this.type = ErrorType.InvalidRequest;
                    break;
                case NoAd:
                    this.type = ErrorType.NoAd;
                    break;
                default:
                    this.type = ErrorType.InternalError;
                    break;
            }
            setMessage(message);
        }

        /**
         * A null message is stored as an empty string, so getMessage and toString never return or
         * print null text.
         */
        void setMessage(final String message) {
            if (message == null) {
                this.message = "";
            } else {
                this.message = message;
            }
        }

        public String getMessage() {
            return message;
        }

        public ErrorType getType() {
            return type;
        }

        /*
         * For debugging.
         */
        @Override
        public String toString() {
            return type.toString() + "\n" + message;
        }
    }

    /**
     * Types for template size
     */
    public enum AdSize {
        /**
         * Standard Banner Size (320x50)
         */
        BANNER(0, 320, 50),
        /**
         * Rectangle size (300x250)
         */
        RECTANGLE(1, 300, 250),
        /**
         * Large Banner Size (320x100)
         */
        BIG_BANNER(2, 320, 100),
        /**
         * No specified size. (Behaves as the same as using custom size)
         */
        FREE_FORM(3, 0, 0),;

        /**
         * Width and height are in dp; FREE_FORM's zeros mean getWidthDp and getHeightDp fall back
         * to the custom sizes.
         */
        private final int id, width, height;

        AdSize(final int specifiedId,
               final int width,
               final int height) {
            this.id = specifiedId;
            this.width = width;
            this.height = height;
        }

        /**
         * Linear scan over the constants; an id with no match, for example 7, falls back to BANNER
         * rather than failing.
         */
        static AdSize fromId(final int id) {
            for (AdSize type : values()) {
                if (type.getId() == id) {
                    return type;
                }
            }
            return BANNER;
        }

        int getId() {
            return id;
        }

        int getWidth() {
            return width;
        }

        int getHeight() {
            return height;
        }
    }

    /**
     * View settings manager class
     */
    public class ViewSettings {
        /*
         * XML Attributes
         */
        private String mediaId;
        private boolean useExpanding;
        private AdSize sizeType;
        private int customWidth,
                customHeight;

        private BannerCallback listener;
        /**
         * Pixel sizes written by updateSize only when expanding is on; they stay 0 until that has
         * run.
         */
        private int resolvedWidth;
        private int resolvedHeight;

        ViewSettings() {
            this.mediaId = null;
            this.useExpanding = true;
            this.sizeType = AdSize.BANNER;
            this.customWidth = 0;
            this.customHeight = 0;
            this.listener = null;
            this.resolvedWidth = 0;
            this.resolvedHeight = 0;
        }

        public String getMediaId() {
            return mediaId;
        }

        public void setMediaId(final String specifiedId) {
            this.mediaId = specifiedId;
        }

        public boolean isUseExpanding() {
            return useExpanding;
        }

        /**
         * Relayout is requested only when the value actually changes, so setting the same value is
         * a no-op.
         */
        public void setUseExpanding(final boolean useExpanding) {
            if (this.useExpanding != useExpanding) {
                this.useExpanding = useExpanding;
                // size changed.
                requestLayout();
            }
        }

        public AdSize getSizeType() {
            return sizeType;
        }

        public void setSizeType(final AdSize sizeType) {
            this.sizeType = sizeType;
        }

        /**
         * Zero or negative input is ignored, keeping the previous value (0 by default);
         * setCustomHeight follows the same rule.
         */
        public void setCustomWidth(final int customWidth) {
            if (customWidth > 0) {
                this.customWidth = customWidth;
            }
        }

        public void setCustomHeight(final int customHeight) {
            if (customHeight > 0) {
                this.customHeight = customHeight;
            }
        }

        BannerCallback getListener() {
            return this.listener;
        }

        void setListener(BannerCallback listener) {
            this.listener = listener;
        }

        boolean hasListener() {
            return this.listener != null;
        }

        void setResolvedWidth(final int resolvedWidth) {
            this.resolvedWidth = resolvedWidth;
        }

        void setResolvedHeight(final int resolvedHeight) {
            this.resolvedHeight = resolvedHeight;
        }

        /**
         * Fixed sizes come from the AdSize constant, e.g. RECTANGLE gives 300; only FREE_FORM uses
         * the custom dp value.
         */
        int getWidthDp() {
            return (AdSize.FREE_FORM == sizeType)
                    ? customWidth
                    : sizeType.getWidth();
        }

        int getHeightDp() {
            return (AdSize.FREE_FORM == sizeType)
                    ? customHeight
                    : sizeType.getHeight();
        }

        /**
         * Scales dp by display density and truncates: a 50 dp banner height at density 2.625 is
         * 131.25, so 131 px.
         */
        int getWidthPx() {
            return (int) ((float) getWidthDp() *
                    getResources().getDisplayMetrics().density);
        }

        int getHeightPx() {
            return (int) ((float) getHeightDp() *
                    getResources().getDisplayMetrics().density);
        }

        /**
         * When expanding, this is the resolved pixel width, which is 0 if updateSize has not run;
         * otherwise the fixed pixel width.
         */
        int getLayoutWidth() {
            return useExpanding
                    ? resolvedWidth
                    : getWidthPx();
        }

        int getLayoutHeight() {
            return useExpanding
                    ? resolvedHeight
                    : getHeightPx();
        }
    }


    public BaseAdView(final Context context) {
        this(context, null);
    }

    public BaseAdView(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The network flag is sampled before the attributes are read; the styled attribute array is
     * recycled once readAttributes has copied its values into viewSettings.
     */
    public BaseAdView(final Context context,
                          final AttributeSet attrs,
                          final int defStyleId) {
        super(context, attrs, defStyleId);
        viewSettings = new ViewSettings();
        refreshNetworkState();

        final TypedArray attrArray =
                context.obtainStyledAttributes(attrs,
                        R.styleable.LorlevikAdBanner, defStyleId, 0);

        // Parse XML attributes
        readAttributes(attrArray);

        if (attrArray != null) {
            attrArray.recycle();
        }
    }

    /**
     * Initial snapshot only; later changes arrive through onConnectionChanged on either WebView.
     */
    private void refreshNetworkState() {
        this.networkAvailable = SdkUtils.isNetworkAvailable(getContext());
    }

    /**
     * Set event handlers
     */
    public void setCallbacks(final BannerCallback specifiedListener) {
        viewSettings.setListener(specifiedListener);
    }

    /*
     * Callbacks for the WebView
     */
    private void setLorlevikWebViewCallback(final LorlevikWebView webview) {
        // Both WebViews get an identical listener, so their events update the same loaded and
        // networkAvailable flags on this view.
        webview.setListener(new LorlevikWebView.LorlevikWebViewListener() {
            @Override
            public void onShown() {
                // The loaded guard makes only the first onShown from either WebView dispatch
                // onAdLoaded.
                if (!loaded) {
                    loaded = true;
                    dispatchAdLoaded();
                }
            }

            @Override
            public void onTapped() {
                dispatchAdTapped();
            }

            @Override
            public void onConnectionChanged(final boolean isConnected) {
                // Only real transitions act. Regaining the network shows and reloads the
                // foreground, or requests a setting first; losing it cancels pending refreshes.
                if (networkAvailable != isConnected) {
                    networkAvailable = isConnected;
                    if (isConnected) {
                        // resume
                        if (prepareAd()) {
                            getForegroundWebView().setVisibility(VISIBLE);
                            loadWebView(getForegroundWebView(), true);
                        }
                    } else {
                        // force pause
                        cancelRefresh();
                    }
                }
            }

            @Override
            public void onError(final WebView view, final int errorCode,
                                final String description, final String failingUrl) {
                // Any WebView load error is reported as a NetworkError, with the WebView's
                // description as the message.
                dispatchError(new BannerError(ErrorType.NetworkError, description));
            }

            @Override
            public void onNoAd() {
                // creative not found
                dispatchError(new BannerError(ErrorType.NoAd
                        , getContext().getString(R.string.error_noad_description)));
            }
        });
    }

    /**
     * The listener is looked up when the task runs on the main looper, not when it is posted, so
     * it reaches whichever listener is set at that moment.
     */
    private void dispatchAdLoaded() {
        postToMain(new Runnable() {
            @Override
            public void run() {
                if (viewSettings.hasListener()) {
                    viewSettings.getListener().onAdLoaded();
                }
            }
        });
    }

    private void dispatchAdTapped() {
        postToMain(new Runnable() {
            @Override
            public void run() {
                if (viewSettings.hasListener()) {
                    viewSettings.getListener().onAdTapped();
                }
            }
        });
    }

    private void dispatchError(final BannerError error) {
        postToMain(new Runnable() {
            @Override
            public void run() {
                if (viewSettings.hasListener()) {
                    viewSettings.getListener().onAdError(error);
                }
            }
        });
    }

    /*
     * Initializer of the WebView(s).
     */
    private boolean hasWebViews() {
        return (webViews != null);
    }

    @SuppressLint({"SetJavaScriptEnabled"})
    private void createWebViews() {
        if (!hasWebViews()) {
            final RelativeLayout layout =
                    new RelativeLayout(getContext());

            final LayoutParams layoutParams =
                    new LayoutParams(
                            LayoutParams.WRAP_CONTENT,
                            LayoutParams.WRAP_CONTENT);
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);

            addView(layout, layoutParams);
            // Two templates for slide
            webViews = new LorlevikWebView[2];
            for (int i = 0; webViews.length > i; ++i) {
                final LorlevikWebView webview = createWebView();

                layout.addView(webview,
                        new LayoutParams(
                                viewSettings.getLayoutWidth(),
                                viewSettings.getLayoutHeight()));
                webViews[i] = webview;
            }
            // Active: Second
            useSecondWebView = true;
        }
    }

    private LorlevikWebView createWebView() {
        final LorlevikWebView webview =
                LorlevikWebView.create(getContext());

        webview.setVerticalScrollBarEnabled(false);
        webview.setHorizontalScrollBarEnabled(false);
        webview.setBackgroundColor(Color.TRANSPARENT);
        // hide
        webview.setVisibility(INVISIBLE);
        // Each WebView starts invisible and is shown by its caller once an ad is about to load
        // into it.
        webview.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        webview.setMaxSize(
                viewSettings.getLayoutWidth(),
                viewSettings.getLayoutHeight());


        // JS
        final WebSettings settings = webview.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setLoadWithOverviewMode(true);
        settings.setUseWideViewPort(true);
        // Mixed content is allowed on API 21 and above, where WebSettings offers
        // setMixedContentMode.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            settings.setMixedContentMode(
                    WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }

        webview.configureDatabase(getContext(), settings);

        // Default
        if (TextUtils.isEmpty(userAgent)) {
            // Captured once from the first WebView created; loadWebView appends the server suffix
            // to this base value.
            userAgent = settings.getUserAgentString();
        }

        // Callbacks for WebView
        setLorlevikWebViewCallback(webview);

        // Client
        final LorlevikWebViewClient webclient = new LorlevikWebViewClient(null);
        // The client forwards page events to the WebView itself, which turns them into the
        // listener callbacks above.
        webclient.setPageEventListener(webview);

        webview.setWebViewClient(webclient);

        return webview;
    }

    /**
     * Clearing the array makes hasWebViews false, so a later startBanner builds a fresh pair. The
     * WebViews sit in the centred wrapper, so the wrapper is what is removed from this view.
     */
    private void destroyWebViews() {
        if (webViews != null) {
            for (int i = (webViews.length - 1); 0 <= i; --i) {
                webViews[i].clearAnimation();
                removeView((View) webViews[i].getParent());
                webViews[i].destroy();
                webViews[i] = null;
            }
            webViews = null;
        }
    }

    /**
     * Each piece is created only if null, so a call after stopThreads rebuilds the thread and both
     * handlers, and repeated calls change nothing.
     */
    private void ensureThreads() {
        if (null == workerThread) {
            workerThread = new HandlerThread(getClass().getSimpleName());
            workerThread.start();
        }

        if (null == workerHandler) {
            workerHandler = new Handler(workerThread.getLooper());
        }

        if (null == mainHandler) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
    }

    /**
     * Tasks posted before stopThreads still run, because the main queue is never cleared; only new
     * posts are dropped.
     */
    private void postToMain(final Runnable task) {
        if (null != mainHandler) {
            mainHandler.post(task);
        }
    }

    private void postToWorker(final Runnable task) {
        if (null != workerHandler) {
            workerHandler.post(task);
        }
    }

    private void postToWorkerDelayed(final Runnable task, final long delay) {
        if (null != workerHandler) {
            workerHandler.postDelayed(task, delay);
        }
    }

    /*
     * Destroy Thread resources.
     */
    private void stopThreads() {
        // Ignore main one.
        mainHandler = null;
        if (null != workerHandler) {
            // Clears every pending worker task, including refresh, background reload and setting
            // requests, before the thread is quit.
            workerHandler.removeCallbacksAndMessages(null); // remove all
            workerHandler = null;
        }
        if (null != workerThread) {
            workerThread.quit();
            workerThread = null;
        }
    }

    /*
     * Prepare advertisement.
     * @return true: prepared, false: not prepared (will request ad from network if possible)
     */
    private boolean prepareAd() {
        // Checks in order: media id (the view's own, else the default), network, then the stored
        // setting. It returns true only when a stored setting exists; otherwise it either
        // dispatches an error or starts an asynchronous request.
        boolean isReady = false;
        String mediaId = viewSettings.getMediaId();
        if (TextUtils.isEmpty(mediaId)) {
            mediaId = SdkUtils.getDefaultMediaId(getContext());
        }

        if (TextUtils.isEmpty(mediaId)) {
            dispatchError(buildError(SettingRequest.RequestError.MediaIdError
                    , "Not found valid media Id."));
        } else if (!SdkUtils.isNetworkAvailable(getContext())) {
            dispatchError(buildError(SettingRequest.RequestError.NetworkError
                    , "Network is offline."));
        } else {
            // try to use stored setting
            response = SettingStore.getInstance().get(mediaId);
            if (null != response) {
                isReady = true;
            } else {
                requestAd();
            }
        }
        return isReady;
    }

    /**
     * Create and dispatch a request for ad
     */
    private void requestAd() {
        // The SettingRequest runs as a worker task. On success it reads the freshly stored setting
        // and, if present, posts a foreground load to the main looper; on failure the error is
        // converted by createError and dispatched.
        postToWorker(new SettingRequest(
                getContext(),
                viewSettings.getMediaId(),
                2,
                new SettingRequest.RequestListener() {
                    @Override
                    public void onLoaded() {
                        // update setting
                        response = SettingStore.getInstance().get(viewSettings.getMediaId());
                        if (null != response) {
                            postToMain(new Runnable() {
                                @Override
                                public void run() {
                                    getForegroundWebView()
                                            .setVisibility(VISIBLE);
                                    loadWebView(getForegroundWebView(), true);
                                }
                            });
                        }
                    }

                    @Override
                    public void onFailed(
                            final SettingRequest.RequestError error, final String message) {
                        dispatchError(createError(getContext(), error, message));
                    }

                    @Override
                    public void onFinished() {
                    }
                }));
    }

    private void readAttributes(final TypedArray attrs) {
        if (null != attrs) {
            String mediaId = attrs.getString(R.styleable.LorlevikAdBanner_lorlevikMediaId);
            // An empty attribute becomes an empty id in the layout editor; otherwise the default
            // media id is looked up.
            if (TextUtils.isEmpty(mediaId)) {
                if (isInEditMode()) {
                    mediaId = "";
                } else {
                    // will try default mediaId.
                    mediaId = SdkUtils.getDefaultMediaId(getContext());
                }
            }
            viewSettings.setMediaId(mediaId);

            /*
             * default if omitted : true
             */
            final boolean useExpanding =
                    attrs.getBoolean(R.styleable.LorlevikAdBanner_lorlevikUseExpanding, true);
            viewSettings.setUseExpanding(useExpanding);

            // Size
            final int sizeType =
                    attrs.getInteger(R.styleable.LorlevikAdBanner_lorlevikSizeType,
                            AdSize.BANNER.getId()); // NOT SPECIFIED
            viewSettings.setSizeType(AdSize.fromId(sizeType));

            // For converting px to dp.
            final float density = getResources().getDisplayMetrics().density;

            /* Custom width ("lorlevikCustomWidth" will be ignored when using standard size) */
            float customWidth =
                    attrs.getDimension(R.styleable.LorlevikAdBanner_lorlevikCustomWidth, 0);
            // getDimension returns pixels, which are divided back to dp: 300dp on a density-3
            // screen reads as 900 px and becomes 300. A zero result is left alone and then ignored
            // by setCustomWidth.
            if (0 < customWidth) {
                customWidth = customWidth / density;
            }
            viewSettings.setCustomWidth((int) customWidth);

            /* Custom height ("lorlevikCustomHeight" will be ignored when using standard size) */
            float customHeight =
                    attrs.getDimension(R.styleable.LorlevikAdBanner_lorlevikCustomHeight, 0);
            if (0 < customHeight) {
                customHeight = customHeight / density;
            }
            viewSettings.setCustomHeight((int) customHeight);
        }
    }

    /*
     * Show temporary UI in Editor and exit.
     */
    private void showEditPreview(final Context context) {
        removeAllViewsInLayout();

        final TextView label = new TextView(context);
        label.setText(getClass().getSimpleName()
                + "\n" + viewSettings.getMediaId()
                + "/" + viewSettings.getSizeType().toString());
        label.setGravity(Gravity.CENTER);
        label.setAllCaps(false);

        // The preview label uses the fixed dp size converted to pixels, never the resolved size,
        // because no sizing pass runs in edit mode.
        final int width = viewSettings.getWidthPx();
        final int height = viewSettings.getHeightPx();
        final LayoutParams labelParam =
                new LayoutParams(width, height);
        labelParam.addRule(RelativeLayout.CENTER_IN_PARENT);

        addView(label, labelParam);
    }

    /**
     * Get a setting instance to register listeners
     */
    public ViewSettings getViewSettings() {
        return this.viewSettings;
    }

    /*
     * Control Refresh by the visibility.
     * @see android.view.View#onWindowVisibilityChanged(int)
     */
    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        // Refresh runs only while the window is visible; any other visibility cancels pending
        // tasks, and nothing happens before Ice Cream Sandwich or in edit mode.
        super.onWindowVisibilityChanged(visibility);
        if (!SdkUtils.isBeforeIceCreamSandwich()) {
            if (!isInEditMode()) {
                if (visibility == View.VISIBLE) {
                    scheduleRefresh();
                } else {
                    cancelRefresh();
                }
            }
        }
    }

    /*
     * Dispatcher of initialization events.
     */
    @Override
    protected final void onAttachedToWindow() {
        // Final so the SDK check and edit-mode preview always run first; subclasses customise
        // startup through onNormalAttach.
        super.onAttachedToWindow();
        if (SdkUtils.isBeforeIceCreamSandwich()) {
            dispatchError(new BannerError(ErrorType.InternalError
                    , getContext().getString(R.string.error_unsupport_sdkversion)));
        } else if (isInEditMode()) {
            showEditPreview(getContext());
        } else {
            onNormalAttach();
        }
    }

    /**
     * Subclass hook for a normal attach; by default it starts the banner.
     */
    protected void onNormalAttach() {
        startBanner();
    }

    /*
     * Dispatcher of finalization events.
     */
    @Override
    protected final void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (isInEditMode()) {
            // Remove sample labels
            removeAllViewsInLayout();
        } else {
            onNormalDetach();
        }
    }

    /**
     * Subclass hook for a normal detach; by default it stops the banner and releases its
     * resources.
     */
    protected void onNormalDetach() {
        stopBanner();
    }

    /**
     * Update advertisement size.
     */
    protected void updateSize() {
        // Without expanding, the fixed pixel sizes are used and nothing is resolved here.
        if (viewSettings.isUseExpanding()) {
            final DisplayMetrics metrics = getResources().getDisplayMetrics();
            final int baseWidth =
                    resolveWidth(metrics.widthPixels, metrics.heightPixels, getWidth());
            viewSettings.setResolvedWidth(baseWidth);
            viewSettings.setResolvedHeight(resolveHeight(getHeight(), baseWidth));
        }
    }

    /**
     * The layout width is used if nonzero, otherwise the width left after walking up the parents;
     * either way it is capped at the screen's shorter side. On a 2160x1080 landscape screen, a
     * 1500 px layout width becomes 1080.
     */
    int resolveWidth(final int widthPx, final int heightPx, final int widthFromLayout) {
        // Stretched size. (Limit to the shortest side)
        final int shorterWidth = minOf(widthPx, heightPx);

        int width = widthFromLayout;
        if (width == 0) {
            width = getAvailableWidth();
        }
        if (width > shorterWidth) {
            // Limit to the shorter width
            width = shorterWidth;
        }
        return width;
    }

    /**
     * Keeps the fixed aspect ratio unless the layout gives a height. A BANNER at density 3 is
     * 960x150 px; with baseWidth 1080 the scale is 1.125, and ceil(168.75) gives 169.
     */
    int resolveHeight(final int heightFromLayout, final int baseWidth) {
        final float scale = (float) baseWidth / viewSettings.getWidthPx();
        int height = heightFromLayout;
        if (height == 0) {
            height = (int) Math.ceil(scale * viewSettings.getHeightPx());
        }
        return height;
    }

    /*
     * Min helpers
     */
    private int minOf(final int value1, final int value2) {
        int result = value1;
        if (value2 < result) {
            result = value2;
        }
        return result;
    }

    /**
     * The enum name heads the message, with the caller's text on the next line when not empty,
     * e.g. "NoAd" followed by the message.
     */
    static BannerError createError(final Context context,
                                   final SettingRequest.RequestError fromType,
                                   final String message) {
        final BaseAdView view = new BaseAdView(context);
        final StringBuilder builder = new StringBuilder();
        builder.append(fromType.name());
        if (!TextUtils.isEmpty(message)) {
            builder.append("\n");
            builder.append(message);
        }

        return view.buildError(fromType, builder.toString());
    }

    BannerError buildError(
            final SettingRequest.RequestError fromType, final String message) {
        return new BannerError(fromType, message);
    }

    /**
     * Foreground is index 1 while useSecondWebView is true and the background is the other index;
     * both getters need webViews to be non-null.
     */
    LorlevikWebView getForegroundWebView() {
        return webViews[useSecondWebView ? 1 : 0];
    }

    LorlevikWebView getBackgroundWebView() {
        return webViews[useSecondWebView ? 0 : 1];
    }

    /**
     * Resets the scratch totals before the walk, then subtracts them: a sized parent 1080 px wide,
     * with 16 px padding each side and 8 px margins each side met along the way, gives 1032.
     */
    private int getAvailableWidth() {
        horizontalPadding = 0;
        horizontalMargin = 0;
        final ViewGroup sizedParent = findSizedParent(this);
        return sizedParent.getWidth() - horizontalPadding - horizontalMargin;
    }

    /**
     * Recurses upward, adding each visited parent's horizontal padding and its own margins. It
     * stops at the first parent with a positive layout width and measured width, returns the
     * topmost ViewGroup reached if none qualifies, or returns the starting view when its parent is
     * not a ViewGroup.
     */
    private ViewGroup findSizedParent(ViewGroup view) {
        final ViewParent parent = view.getParent();
        if (null != parent) {
            if ((null != parent) && (parent instanceof ViewGroup)) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    horizontalPadding += ((ViewGroup) parent).getPaddingStart();
                    horizontalPadding += ((ViewGroup) parent).getPaddingEnd();
                } else {
                    horizontalPadding += ((ViewGroup) parent).getPaddingLeft();
                    horizontalPadding += ((ViewGroup) parent).getPaddingRight();
                }

                final android.view.ViewGroup.LayoutParams layoutParams = ((ViewGroup) parent).getLayoutParams();
                if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
                    ViewGroup.MarginLayoutParams margin = (ViewGroup.MarginLayoutParams) layoutParams;
                    horizontalMargin += margin.leftMargin;
                    horizontalMargin += margin.rightMargin;
                }

                if (layoutParams.width > 0 && ((ViewGroup) parent).getMeasuredWidth() > 0) {
                    view = (ViewGroup) parent;
                } else {
                    view = findSizedParent((ViewGroup) parent);
                }
            }
        }

        return view;
    }

    /*
     * Initialize and prepare advertisement.
     */
    protected final void startBanner() {
        ensureThreads();
        if (!hasWebViews()) {
            postToMain(new Runnable() {
                @Override
                public void run() {
                    updateSize();
                    createWebViews(); /* Create resource*/
                    if (prepareAd()) {
                        getForegroundWebView()
                                .setVisibility(VISIBLE);
                        loadWebView(getForegroundWebView(), true);
                    }
                }
            });
        }
    }

    /*
     * Prepare the setting and load it on the foreground view.
     */
    protected void loadAd() {
        // Without a stored setting a request is started, and its success loads the foreground.
        if (prepareAd()) {
            getForegroundWebView().setVisibility(VISIBLE);
            loadWebView(getForegroundWebView(), true);
        }
    }

    /*
     * Stop and release resources.
     */
    public final void stopBanner() {
        // cancel animations, stop threads and release WebViews
        cancelAnimations();

        stopThreads();
        destroyWebViews();
    }

    /*
     * Replace an attribute value of the named meta tag.
     */
    String setMetaContent(final String source,
                          final String metaName,
                          final String attrName,
                          final String newValue) {
        // metaName and attrName are used as regex text. The greedy .* extends the tag match to the
        // last '>' on that line, and the attribute match to the last quote inside it. For example,
        // content="width=device-width" becomes content="width=320,height=50,user-scalable=no".
        // When either match fails, the source is returned unchanged.
        final Pattern metaExp =
                Pattern.compile("<meta name=\"" + metaName + "\".*>");
        final Matcher metaMatcher = metaExp.matcher(source);

        String result = source;

        if (metaMatcher.find()) {
            final String metaPart = metaMatcher.group();

            final Pattern contentExp =
                    Pattern.compile(attrName + "=\".*\"");
            final Matcher contentMatcher = contentExp.matcher(metaPart);

            if (contentMatcher.find()) {
                final String newMeta =
                        metaPart.replaceFirst(
                                Pattern.quote(contentMatcher.group())
                                , Matcher.quoteReplacement(attrName + "=\"" + newValue + "\"")
                        );
                // The old and new tags are quoted so regex characters in the HTML or the new value
                // are treated literally.
                result = source.replaceFirst(Pattern.quote(metaPart), Matcher.quoteReplacement(newMeta));
            }
        }
        return result;
    }

    /*
     * Load template on target WebView.
     */
    private void loadWebView(final LorlevikWebView webview,
                             final boolean needRefresh) {
        // Does nothing, and schedules no refresh, without a setting or while offline. It may be
        // called from the worker, so the HTML is built on the calling thread while WebView calls
        // are posted to the main looper.
        if (null != response) {
            if (networkAvailable) {
                // Width
                final int contentWidth = viewSettings.getWidthDp();
                // Height
                final int contentHeight = viewSettings.getHeightDp();

                // The viewport is forced to the dp size, e.g. BANNER gives
                // "width=320,height=50,user-scalable=no".
                final String html =
                        setMetaContent(response.getAd( ).getAdHtml( ), "viewport", "content",
                                "width=" + contentWidth
                                        + ",height=" + contentHeight
                                        + ",user-scalable=no");
                String userAgentSuffix = response.getText( );

                postToMain(new Runnable() {
                    @Override
                    public void run() {
                        // Set here, as a worker refresh also loads, and WebView settings are
                        // touched on the main thread only. Appended to the base agent captured at
                        // creation, not to the current one, so suffixes never accumulate.
                        if (!TextUtils.isEmpty(userAgentSuffix)) {
                            webview.getSettings().setUserAgentString(userAgent + userAgentSuffix);
                        }
                        webview.setInitialScale(100);
                        // The HTML load is posted again, so it runs on a later main-loop turn than
                        // the user-agent and scale changes, and it reads the response current at
                        // that time.
                        postToMain(new Runnable() {
                            @Override
                            public void run() {
                                webview.loadAdHtmlWithBackground(html, response.getAd( ).getBackColor( ));
                            }
                        });
                    }
                });
                if (needRefresh) {
                    scheduleRefresh();
                }
            }
        }
    }

    /*
     * Exchange the role of Templates (Foreground <--> Background)
     */
    private void swapWebViews() {
        // Flips the roles on the main looper and shows the new foreground; on the next loop turn
        // it brings that view to the front and hides the old one, so neither view is blank in
        // between.
        postToMain(new Runnable() {
            @Override
            public void run() {
                useSecondWebView = !useSecondWebView;

                getForegroundWebView().setVisibility(VISIBLE);
                postToMain(new Runnable() {
                    @Override
                    public void run() {
                        bringChildToFront(getForegroundWebView());
                        getBackgroundWebView().setVisibility(INVISIBLE);
                    }
                });
            }
        });
    }

    /**
     * Returns false without a setting or with an empty interval list, and the refresh task then
     * swaps without animation. Otherwise the current interval's getStart picks the slide direction
     * and getEnd is used as the duration in milliseconds.
     */
    private boolean prepareTransition() {
        boolean ret = false;

        if (response != null) {
            final List<AdSetting.Interval> list = response.getIntervals( );

            if ((list != null) && (list.size() > 0)) {
                /* Behind view will be used to move */
                final LorlevikWebView target = getBackgroundWebView();

                // If animation is already started, cancel it.
                if (null != backgroundAnimation) {
                    backgroundAnimation.cancel();
                    backgroundAnimation.reset();
                    backgroundAnimation = null;
                }
                if (null != foregroundAnimation) {
                    foregroundAnimation.cancel();
                    foregroundAnimation.reset();
                    foregroundAnimation = null;
                }

                AdSetting.Interval item = list.get(listIndex);
                long time = item.getEnd();

                float foreToX = 0, foreToY = 0;
                float backFromX = 0, backFromY = 0;

                // With a 320 px wide view, case 3 moves the foreground to +320 while the
                // background enters from -320, and case 4 mirrors that. Cases 1 and 2 do the same
                // vertically; any other value leaves all offsets at 0, so nothing moves during the
                // duration.
                switch (item.getStart()) {
                    case 3:
                        foreToX = target.getMeasuredWidth();
                        backFromX = 0 - foreToX;
                        break;
                    case 4:
                        backFromX = target.getMeasuredWidth();
                        foreToX = 0 - backFromX;
                        break;
                    case 1:
                        foreToY = target.getMeasuredHeight();
                        backFromY = 0 - foreToY;
                        break;
                    case 2:
                        backFromY = target.getMeasuredHeight();
                        foreToY = 0 - backFromY;
                        break;
                }

                foregroundAnimation = new TranslateAnimation(0, foreToX, 0, foreToY);
                foregroundAnimation.setDuration(time);

                backgroundAnimation = new TranslateAnimation(backFromX, 0, backFromY, 0);
                backgroundAnimation.setDuration(time);

                // Roles swap when the background slide starts; at the end the new background is
                // hidden and both animations are cleared. The webViews check skips this after
                // destroyWebViews.
                backgroundAnimation.setAnimationListener(new TranslateAnimation.AnimationListener() {

                    @Override
                    public void onAnimationStart(Animation animation) {
                        if (webViews != null) {
                            /*
                             * Foreground and background will be exchanged
                             * when animation starts.
                             */
                            swapWebViews();
                        }
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        if (webViews != null) {
                            getBackgroundWebView().setVisibility(INVISIBLE);
                            for (LorlevikWebView view : webViews) {
                                view.clearAnimation();
                            }
                        }
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });

                ret = true;
            }
        }

        return ret;
    }

    /*
     * Cancel Animations
     */
    private void cancelAnimations() {
        if (null != backgroundAnimation) {
            backgroundAnimation.cancel();
            backgroundAnimation.reset();
            backgroundAnimation = null;
        }
        if (null != foregroundAnimation) {
            foregroundAnimation.cancel();
            foregroundAnimation.reset();
            foregroundAnimation = null;
        }
    }

    /**
     * Depends on the animations built by prepareTransition. Both views stay visible during the
     * slide, and listIndex then advances and wraps, e.g. with 3 intervals it cycles 0, 1, 2, 0;
     * with one interval it stays at 0.
     */
    private void runTransition() {
        postToMain(new Runnable() {
            @Override
            public void run() {
                if (response != null) {
                    final LorlevikWebView front = getForegroundWebView();
                    final LorlevikWebView back = getBackgroundWebView();
                    front.setVisibility(VISIBLE);
                    back.setVisibility(VISIBLE);

                    front.setAnimation(foregroundAnimation);
                    back.setAnimation(backgroundAnimation);

                    // kick animation
                    foregroundAnimation.start();
                    backgroundAnimation.start();

                    final List<AdSetting.Interval> list = response.getIntervals();
                    if ((list != null) && (list.size() > 1)) {
                        // count up
                        listIndex++;
                        // No more data
                        if (list.size() <= listIndex) {
                            listIndex = 0;
                        }
                    }
                }
            }
        });
    }

    /*
     * Schedule next refresh.
     */
    private void scheduleRefresh() {
        // The refresh time is in seconds, e.g. 30 gives 30000 ms; zero or negative turns
        // refreshing off. Pending runs are removed before reposting, so repeated calls never stack
        // duplicate tasks.
        if (null != response) {
            if (null != workerHandler) {
                long refreshTime = response.getRefreshTime();
                refreshTime = refreshTime * 1000; // msec

                if (0 < refreshTime) {
                    if (null == refreshTask) {
                        // Runs on the worker: it reloads the background when no separate reload is
                        // scheduled, then slides or swaps, and finally calls scheduleRefresh for
                        // the next cycle.
                        refreshTask = new Runnable() {
                            @Override
                            public void run() {
                                /* Reload background resource */
                                if (autoRefreshBackground) {
                                    // load if needed
                                    loadWebView(getBackgroundWebView(), false);
                                }
                                /* Transit */
                                if (prepareTransition()) {
                                    runTransition();
                                } else {
                                    // without animation
                                    swapWebViews();
                                }

                                /* Next refresh */
                                scheduleRefresh();
                            }
                        };
                    } else {
                        workerHandler.removeCallbacks(refreshTask);
                    }

                    if (null != reloadBackgroundTask) {
                        workerHandler.removeCallbacks(reloadBackgroundTask);
                    }

                    // loadTime is compared with, and subtracted from, the millisecond refresh time
                    // as is. With a refresh of 30000 and a load of 5000, the background reloads at
                    // 25000 ms and the swap follows at 30000. A load of zero, or one at or above
                    // the refresh time, reloads inside the refresh task instead.
                    final long loadTime = response.getLoadTime();
                    if (0 >= loadTime) {
                        // on the refresh
                        autoRefreshBackground = true;
                    } else if (refreshTime <= loadTime) {
                        // on the refresh
                        autoRefreshBackground = true;
                    } else {
                        // scheduled if need
                        autoRefreshBackground = false;
                        if (null == reloadBackgroundTask) {
                            reloadBackgroundTask = new Runnable() {
                                @Override
                                public void run() {
                                    // loop protection
                                    if ((webViews != null)
                                            && (response != null)) {
                                        loadWebView(getBackgroundWebView(), false);
                                    }
                                }
                            };
                        }
                        final long loadOffsetTime = refreshTime - loadTime;
                        postToWorkerDelayed(reloadBackgroundTask, loadOffsetTime);
                    }
                    postToWorkerDelayed(refreshTask, refreshTime);
                }
            }
        }
    }

    /*
     * Cancel tasks.
     */
    private void cancelRefresh() {
        // Only removes pending runs; both tasks are kept for reuse by the next scheduleRefresh,
        // and nothing happens once the worker handler is gone.
        if (null != workerHandler) {
            if (null != reloadBackgroundTask) {
                workerHandler.removeCallbacks(reloadBackgroundTask);
            }

            if (null != refreshTask) {
                workerHandler.removeCallbacks(refreshTask);
            }
        }
    }
}
