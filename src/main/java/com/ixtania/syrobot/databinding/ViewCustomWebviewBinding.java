/*
 * Binds the view_custom_webview layout, with a RelativeLayout root holding a WebView, a
 * ProgressBar and a LinearLayout around the progress area. An inflate overload builds the tree and
 * passes it to bind. bind locates the three children in order and builds the binding only when all
 * of them exist. The WebView and the progress views are exposed as final fields, so code showing a
 * page and its loading progress uses these references directly.
 */
package com.ixtania.syrobot.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ixtania.syrobot.R;

public final class ViewCustomWebviewBinding implements ViewBinding {
    @NonNull
    private final RelativeLayout rootView;

    @NonNull
    public final WebView customWebview;

    @NonNull
    public final ProgressBar customwebviewProgressbar;

    @NonNull
    public final LinearLayout viewProgress;

    private ViewCustomWebviewBinding(@NonNull RelativeLayout rootView,
                                     @NonNull WebView customWebview,
                                     @NonNull ProgressBar customwebviewProgressbar,
                                     @NonNull LinearLayout viewProgress) {
        this.rootView = rootView;
        this.customWebview = customWebview;
        this.customwebviewProgressbar = customwebviewProgressbar;
        this.viewProgress = viewProgress;
    }

    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }

    /**
     * Produces a detached tree. The caller must add getRoot() to a container before it is
     * displayed.
     */
    @NonNull
    public static ViewCustomWebviewBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ViewCustomWebviewBinding inflate(@NonNull LayoutInflater inflater,
                                                   @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflation uses the parent only for layout params. The explicit addView call requires a
        // non-null parent whenever attachToParent is true.
        View root = inflater.inflate(R.layout.view_custom_webview, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ViewCustomWebviewBinding bind(@NonNull View rootView) {
        // Looks up each required child in turn; id holds the one that was not found.
        int id;
        missingId: {
            // The WebView is checked first, then the progress bar, then the progress container, so
            // a missing WebView is reported even if the other views are missing too.
            id = R.id.custom_webview;
            WebView customWebview = ViewBindings.findChildViewById(rootView, id);
            if (customWebview == null) {
                break missingId;
            }

            id = R.id.customwebview_progressbar;
            ProgressBar customwebviewProgressbar = ViewBindings.findChildViewById(rootView, id);
            if (customwebviewProgressbar == null) {
                break missingId;
            }

            id = R.id.view_progress;
            LinearLayout viewProgress = ViewBindings.findChildViewById(rootView, id);
            if (viewProgress == null) {
                break missingId;
            }

            // Every child was found. The cast requires the layout's top element to be a
            // RelativeLayout, otherwise it throws ClassCastException.
            return new ViewCustomWebviewBinding((RelativeLayout) rootView, customWebview,
                    customwebviewProgressbar, viewProgress);
        }
        // getResourceName gives a readable name, such as one ending in id/view_progress, for the
        // message of the unchecked exception.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
