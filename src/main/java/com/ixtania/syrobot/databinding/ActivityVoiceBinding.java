/*
 * Gives typed access to the views of the activity_voice layout: a Toolbar, a BigDashboardView, two
 * image buttons, two image views, a text view and a nested ConstraintLayout. inflate creates the
 * view tree and delegates to bind, and bind can also be called directly on a root inflated
 * elsewhere. bind resolves the eight children in sequence and then either returns a fully
 * populated instance or throws. A half-filled binding is therefore never produced.
 */
package com.ixtania.syrobot.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ixtania.syrobot.R;
import com.ixtania.syrobot.widget.BigDashboardView;

/**
 * A view binding for layout file: activity_voice.xml
 */
@SuppressWarnings("all")
public final class ActivityVoiceBinding implements ViewBinding {
    /**
     * Returned by getRoot. It is a different view from the volume field, which is a
     * ConstraintLayout found among the children.
     */
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final BigDashboardView dashboardView;

    @NonNull
    public final ImageButton imgbtnEdit;

    @NonNull
    public final ImageButton ivBack;

    @NonNull
    public final ImageView ivStart;

    @NonNull
    public final ImageView ivVolume;

    @NonNull
    public final Toolbar titleBar;

    @NonNull
    public final TextView txtDB;

    @NonNull
    public final ConstraintLayout volume;

    /**
     * Called only from bind after all eight lookups have succeeded, so no field is ever null.
     */
    private ActivityVoiceBinding(@NonNull ConstraintLayout rootView,
            @NonNull BigDashboardView dashboardView, @NonNull ImageButton imgbtnEdit,
            @NonNull ImageButton ivBack, @NonNull ImageView ivStart, @NonNull ImageView ivVolume,
            @NonNull Toolbar titleBar, @NonNull TextView txtDB, @NonNull ConstraintLayout volume) {
        this.rootView = rootView;
        this.dashboardView = dashboardView;
        this.imgbtnEdit = imgbtnEdit;
        this.ivBack = ivBack;
        this.ivStart = ivStart;
        this.ivVolume = ivVolume;
        this.titleBar = titleBar;
        this.txtDB = txtDB;
        this.volume = volume;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityVoiceBinding inflate(@NonNull LayoutInflater inflater) {
        // Uses no parent, so layout_ attributes on the layout's root element do not become layout
        // params, and the root is not attached anywhere.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityVoiceBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToParent is not passed to the inflater, so the returned root is the layout's own
        // top view and never parent. attachToParent then needs a non-null parent for the addView
        // call.
        View root = inflater.inflate(R.layout.activity_voice, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActivityVoiceBinding bind(@NonNull View rootView) {
        // A missing view breaks out with its id for the error below.
        int id;
        // Each step stores the id before its lookup, so after a break the variable names exactly
        // the view that was not found.
        missingId: {
            id = R.id.dashboardView;
            // If a view with this id has another class, the assignment fails with
            // ClassCastException instead of the missing-view error.
            BigDashboardView dashboardView = ViewBindings.findChildViewById(rootView, id);
            if (dashboardView == null) {
                break missingId;
            }

            id = R.id.imgbtn_edit;
            ImageButton imgbtnEdit = ViewBindings.findChildViewById(rootView, id);
            if (imgbtnEdit == null) {
                break missingId;
            }

            id = R.id.iv_back;
            ImageButton ivBack = ViewBindings.findChildViewById(rootView, id);
            if (ivBack == null) {
                break missingId;
            }

            id = R.id.iv_start;
            ImageView ivStart = ViewBindings.findChildViewById(rootView, id);
            if (ivStart == null) {
                break missingId;
            }

            id = R.id.ivVolume;
            ImageView ivVolume = ViewBindings.findChildViewById(rootView, id);
            if (ivVolume == null) {
                break missingId;
            }

            id = R.id.titleBar;
            Toolbar titleBar = ViewBindings.findChildViewById(rootView, id);
            if (titleBar == null) {
                break missingId;
            }

            id = R.id.txtDB;
            TextView txtDB = ViewBindings.findChildViewById(rootView, id);
            if (txtDB == null) {
                break missingId;
            }

            id = R.id.volume;
            // The nested layout is looked up like any other child and is kept separate from the
            // root that getRoot returns.
            ConstraintLayout volume = ViewBindings.findChildViewById(rootView, id);
            if (volume == null) {
                break missingId;
            }

            return new ActivityVoiceBinding((ConstraintLayout) rootView, dashboardView,
                    imgbtnEdit, ivBack, ivStart, ivVolume, titleBar, txtDB, volume);
        }
        // The error is a NullPointerException that carries the resource name. For example, an
        // absent txtDB gives a message ending in id/txtDB.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
