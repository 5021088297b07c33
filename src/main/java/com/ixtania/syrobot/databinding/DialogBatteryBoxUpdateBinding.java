/*
 * Binds dialog_battery_box_update, a ConstraintLayout root that holds four image views and a
 * ProgressBar. inflate creates the tree and calls bind. bind first takes the root itself as
 * cvConnect, then looks up the five children by id in order. cvConnect needs no search, so it
 * cannot be the view named in the missing-view error.
 */
package com.ixtania.syrobot.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ixtania.syrobot.R;

/**
 * A view binding for layout file: dialog_battery_box_update.xml
 */
@SuppressWarnings("all")
public final class DialogBatteryBoxUpdateBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    /**
     * Same object as the view getRoot returns. bind sets it with a cast rather than a lookup.
     */
    @NonNull
    public final ConstraintLayout cvConnect;

    @NonNull
    public final ImageView ivBleBg;

    @NonNull
    public final ImageView ivJcbpBack;

    @NonNull
    public final ImageView ivJcbpNext;

    @NonNull
    public final ImageView ivJcbpReset;

    @NonNull
    public final ProgressBar otaProgress;

    /**
     * Called only from bind, which passes the root twice: once as rootView and once as cvConnect.
     */
    private DialogBatteryBoxUpdateBinding(@NonNull ConstraintLayout rootView,
            @NonNull ConstraintLayout cvConnect, @NonNull ImageView ivBleBg,
            @NonNull ImageView ivJcbpBack, @NonNull ImageView ivJcbpNext,
            @NonNull ImageView ivJcbpReset, @NonNull ProgressBar otaProgress) {
        this.rootView = rootView;
        this.cvConnect = cvConnect;
        this.ivBleBg = ivBleBg;
        this.ivJcbpBack = ivJcbpBack;
        this.ivJcbpNext = ivJcbpNext;
        this.ivJcbpReset = ivJcbpReset;
        this.otaProgress = otaProgress;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static DialogBatteryBoxUpdateBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * If attachToParent is true, parent must not be null. The inflated root is added to it after
     * inflation, and that root, not parent, is what bind receives.
     */
    @NonNull
    public static DialogBatteryBoxUpdateBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.dialog_battery_box_update, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static DialogBatteryBoxUpdateBinding bind(@NonNull View rootView) {
        // A missing view breaks out with its id for the error below.
        int id;
        missingId: {
            // findChildViewById searches the root's children, so the root is taken by a cast
            // instead. The cast runs before id is first set, so a root that is not a
            // ConstraintLayout throws ClassCastException rather than the missing-view error.
            ConstraintLayout cvConnect = (ConstraintLayout) rootView;

            id = R.id.iv_ble_bg;
            ImageView ivBleBg = ViewBindings.findChildViewById(rootView, id);
            if (ivBleBg == null) {
                break missingId;
            }

            id = R.id.iv_jcbp_back;
            ImageView ivJcbpBack = ViewBindings.findChildViewById(rootView, id);
            if (ivJcbpBack == null) {
                break missingId;
            }

            id = R.id.iv_jcbp_next;
            ImageView ivJcbpNext = ViewBindings.findChildViewById(rootView, id);
            if (ivJcbpNext == null) {
                break missingId;
            }

            id = R.id.iv_jcbp_reset;
            ImageView ivJcbpReset = ViewBindings.findChildViewById(rootView, id);
            if (ivJcbpReset == null) {
                break missingId;
            }

            // Last in the order, so it is named in the error only when the four image views before
            // it were all found.
            id = R.id.otaProgress;
            ProgressBar otaProgress = ViewBindings.findChildViewById(rootView, id);
            if (otaProgress == null) {
                break missingId;
            }

            // The root is cast again here for rootView, so both fields refer to one object.
            return new DialogBatteryBoxUpdateBinding((ConstraintLayout) rootView, cvConnect,
                    ivBleBg, ivJcbpBack, ivJcbpNext, ivJcbpReset, otaProgress);
        }
        // For example, an absent iv_jcbp_next gives a message ending in id/iv_jcbp_next.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
