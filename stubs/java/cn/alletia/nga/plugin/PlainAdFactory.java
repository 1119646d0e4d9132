/* Stand-in for an ad platform's plug-in module: shows each ad as a plain view that names it. */
package cn.alletia.nga.plugin;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.alletia.nga.device.AdData;
import cn.alletia.nga.network.HttpCallback;
import cn.alletia.nga.network.HttpClient;
import cn.alletia.nga.network.response.HttpResponse;
import cn.alletia.nga.plugin.adevent.AdEvent;
import cn.alletia.nga.properties.NGABannerProperties;
import cn.alletia.nga.properties.NGAFeedProperties;
import cn.alletia.nga.properties.NGAInsertController;
import cn.alletia.nga.properties.NGAInsertProperties;
import cn.alletia.nga.properties.NGAProperties;
import cn.alletia.nga.properties.NGAVideoController;
import cn.alletia.nga.properties.NGAVideoListener;
import cn.alletia.nga.properties.NGAVideoProperties;
import cn.alletia.nga.properties.NGAWelcomeProperties;
import cn.alletia.nga.properties.NGAdController;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class PlainAdFactory implements AdFactory {
    private static final String TAG = "PlainAdFactory";
    private static final long WELCOME_MILLIS = 3000;
    private static final int MATCH = ViewGroup.LayoutParams.MATCH_PARENT;

    private static final HttpCallback IGNORE = new HttpCallback() {
        @Override
        public void onResponse(HttpResponse response) {
        }

        @Override
        public void onError(Exception e) {
            Log.w(TAG, "tracking failed", e);
        }
    };

    private final String platform;

    protected PlainAdFactory(String platform) {
        this.platform = platform;
    }

    @Override
    public void generateBanner(final NGABannerProperties props) {
        onMain(() -> {
            ViewGroup container = props.getContainer();
            container.addView(buildView(container.getContext(), props, "banner", false), MATCH, MATCH);
            shown(props);
        });
    }

    @Override
    public void generateInsert(final NGAInsertProperties props) {
        final NGAInsertController controller = () -> showFullScreen(props, "insert");
        onMain(() -> props.getListener().onReadyAd(controller));
    }

    @Override
    public void generateVideo(final NGAVideoProperties props) {
        final NGAVideoController controller = () -> showFullScreen(props, "video");
        onMain(() -> props.getListener().onReadyAd(controller));
    }

    @Override
    public void generateFeed(final NGAFeedProperties props) {
        final NGAdController controller = new NGAdController() {
        };
        onMain(() -> props.getListener().onReadyAd(controller));
    }

    @Override
    public void generateWelcome(final NGAWelcomeProperties props) {
        onMain(() -> {
            ViewGroup container = props.getContainer();
            View view = buildView(container.getContext(), props, "welcome", false);
            container.addView(view, MATCH, MATCH);
            shown(props);
            tick(props, view, WELCOME_MILLIS);
        });
    }

    private void tick(final NGAWelcomeProperties props, final View view, final long remaining) {
        if (remaining <= 0) {
            removeFromParent(view);
            track(props, new AdEvent(AdEvent.Type.AdClose));
            props.getListener().onCloseAd();
            return;
        }
        props.getListener().onTimeTickAd(remaining);
        new Handler(Looper.getMainLooper()).postDelayed(() -> tick(props, view, remaining - 1000), 1000);
    }

    private void showFullScreen(NGAProperties<?> props, String kind) {
        props.getActivity().addContentView(buildView(props.getActivity(), props, kind, true),
                new ViewGroup.LayoutParams(MATCH, MATCH));
        shown(props);
    }

    private void shown(NGAProperties<?> props) {
        track(props, new AdEvent(AdEvent.Type.AdShow));
        props.getListener().onShowAd();
    }

    /**
     * A full-screen coloured frame with the ad text (tag "nga_ad") and, if asked, a Close button
     * (tag "nga_close").
     */
    private View buildView(Context context, final NGAProperties<?> props, String kind, boolean closable) {
        final FrameLayout root = new FrameLayout(context);
        root.setBackgroundColor(Color.rgb(0x1E, 0x3A, 0x5F));
        TextView text = new TextView(context);
        text.setText(platform + " " + kind + " ad, position " + props.getPositionId());
        text.setTextColor(Color.WHITE);
        text.setTextSize(22);
        text.setGravity(Gravity.CENTER);
        text.setTag("nga_ad");
        text.setOnTouchListener(new View.OnTouchListener() {
            private float downX;
            private float downY;

            @Override
            public boolean onTouch(View v, MotionEvent e) {
                if (e.getAction() == MotionEvent.ACTION_DOWN) {
                    downX = e.getRawX();
                    downY = e.getRawY();
                } else if (e.getAction() == MotionEvent.ACTION_UP) {
                    clicked(props, downX, downY, e.getRawX(), e.getRawY());
                }
                return true;
            }
        });
        root.addView(text, new FrameLayout.LayoutParams(MATCH, MATCH));
        if (closable) {
            Button close = new Button(context);
            close.setText("Close");
            close.setTag("nga_close");
            close.setOnClickListener(v -> {
                removeFromParent(root);
                track(props, new AdEvent(AdEvent.Type.AdClose));
                if (props instanceof NGAVideoProperties) {
                    ((NGAVideoListener) props.getListener()).onCompletedAd();
                }
                props.getListener().onCloseAd();
            });
            root.addView(close, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        }
        return root;
    }

    private void clicked(NGAProperties<?> props, float downX, float downY, float upX, float upY) {
        JSONObject data = new JSONObject();
        try {
            data.put("extras", new JSONObject()
                    .put("touchStartX", (int) downX).put("touchStartY", (int) downY)
                    .put("touchEndX", (int) upX).put("touchEndY", (int) upY));
        } catch (JSONException e) {
            Log.w(TAG, e);
        }
        track(props, new AdEvent(AdEvent.Type.AdClick, data));
        props.getListener().onClickAd();
    }

    private static void removeFromParent(View view) {
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }

    private static void onMain(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    /**
     * Calls every tracking URL of the event; the answers are ignored.
     */
    private static void track(NGAProperties<?> props, AdEvent event) {
        List<String> urls = AdData.fromProperties(props).getTrackingUrls(event);
        if (urls == null) {
            return;
        }
        for (String url : urls) {
            HttpClient.post(url, null, IGNORE);
        }
    }
}
