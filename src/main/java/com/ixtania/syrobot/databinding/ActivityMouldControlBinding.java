/*
 * Wraps the mould control layout, whose root ConstraintLayout doubles as the container field, and
 * exposes thirteen child views including two app-defined VerticalSeekBar widgets. inflate builds
 * the tree without attaching and passes it to bind. bind first casts the root, then resolves
 * twelve children by id in a fixed sequence and throws NullPointerException naming the first id
 * that is absent. On success the private constructor stores the root twice, once as rootView and
 * once as container.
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
import com.ixtania.syrobot.widget.VerticalSeekBar;

/**
 * A view binding for the layout file 'activity_mould_control.xml'.
 */

public final class ActivityMouldControlBinding implements ViewBinding {
    /**
     * Same object as container; getRoot returns it.
     */
    @NonNull
    private final ConstraintLayout rootView;

    /**
     * Not a separate child: bind stores the root view here, so layout changes to container act on
     * the whole screen root.
     */
    @NonNull
    public final ConstraintLayout container;

    @NonNull
    public final ImageButton imgbtnBle;

    @NonNull
    public final ImageButton ivBack;

    @NonNull
    public final ImageView ivCut;

    @NonNull
    public final ImageView ivMusic;

    @NonNull
    public final ImageView ivRotate;

    @NonNull
    public final ImageView ivShift;

    @NonNull
    public final ImageView ivTurn;

    /**
     * Declared as the app's VerticalSeekBar, so the view under R.id.leftSeekBar must be that class
     * or a subclass of it.
     */
    @NonNull
    public final VerticalSeekBar leftSeekBar;

    @NonNull
    public final VerticalSeekBar rightSeekBar;

    @NonNull
    public final Toolbar titleBar;

    @NonNull
    public final TextView txtLeftProgress;

    @NonNull
    public final TextView txtRightProgress;

    /**
     * Stores the views without checks; bind provides the non-null guarantee before calling it.
     */
    private ActivityMouldControlBinding(@NonNull ConstraintLayout rootView,
            @NonNull ConstraintLayout container, @NonNull ImageButton imgbtnBle,
            @NonNull ImageButton ivBack, @NonNull ImageView ivCut, @NonNull ImageView ivMusic,
            @NonNull ImageView ivRotate, @NonNull ImageView ivShift, @NonNull ImageView ivTurn,
            @NonNull VerticalSeekBar leftSeekBar, @NonNull VerticalSeekBar rightSeekBar,
            @NonNull Toolbar titleBar, @NonNull TextView txtLeftProgress,
            @NonNull TextView txtRightProgress) {
        this.rootView = rootView;
        this.container = container;
        this.imgbtnBle = imgbtnBle;
        this.ivBack = ivBack;
        this.ivCut = ivCut;
        this.ivMusic = ivMusic;
        this.ivRotate = ivRotate;
        this.ivShift = ivShift;
        this.ivTurn = ivTurn;
        this.leftSeekBar = leftSeekBar;
        this.rightSeekBar = rightSeekBar;
        this.titleBar = titleBar;
        this.txtLeftProgress = txtLeftProgress;
        this.txtRightProgress = txtRightProgress;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    /**
     * Inflates with a null parent and no attachment.
     */
    @NonNull
    public static ActivityMouldControlBinding inflate(
            @NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityMouldControlBinding inflate(
            @NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot is false so the returned view is the layout root; parent, if any,
        // contributes only layout params.
        View root = inflater.inflate(R.layout.activity_mould_control, parent, false);
        // With attachToParent true the parent must be non-null, as addView is invoked on it.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActivityMouldControlBinding bind(@NonNull View rootView) {
        int id;
        // A break from this labeled block jumps to the error path with id identifying the failed
        // lookup.
        missingId:
        {
            // The root is cast before any lookup, so a root that is not a ConstraintLayout throws
            // ClassCastException even if all children are present.
            ConstraintLayout container = (ConstraintLayout) rootView;

            // id is set before each lookup; if ivRotate is missing, the break leaves id equal to
            // R.id.ivRotate and the later lookups from ivShift onward never run.
            id = R.id.imgbtn_ble;
            ImageButton imgbtnBle = ViewBindings.findChildViewById(rootView, id);
            if (imgbtnBle == null) {
                break missingId;
            }

            id = R.id.iv_back;
            ImageButton ivBack = ViewBindings.findChildViewById(rootView, id);
            if (ivBack == null) {
                break missingId;
            }

            id = R.id.ivCut;
            ImageView ivCut = ViewBindings.findChildViewById(rootView, id);
            if (ivCut == null) {
                break missingId;
            }

            id = R.id.ivMusic;
            ImageView ivMusic = ViewBindings.findChildViewById(rootView, id);
            if (ivMusic == null) {
                break missingId;
            }

            id = R.id.ivRotate;
            ImageView ivRotate = ViewBindings.findChildViewById(rootView, id);
            if (ivRotate == null) {
                break missingId;
            }

            id = R.id.ivShift;
            ImageView ivShift = ViewBindings.findChildViewById(rootView, id);
            if (ivShift == null) {
                break missingId;
            }

            id = R.id.ivTurn;
            ImageView ivTurn = ViewBindings.findChildViewById(rootView, id);
            if (ivTurn == null) {
                break missingId;
            }

            id = R.id.leftSeekBar;
            VerticalSeekBar leftSeekBar = ViewBindings.findChildViewById(rootView, id);
            if (leftSeekBar == null) {
                break missingId;
            }

            id = R.id.rightSeekBar;
            VerticalSeekBar rightSeekBar = ViewBindings.findChildViewById(rootView, id);
            if (rightSeekBar == null) {
                break missingId;
            }

            id = R.id.titleBar;
            Toolbar titleBar = ViewBindings.findChildViewById(rootView, id);
            if (titleBar == null) {
                break missingId;
            }

            // The two progress TextViews are resolved last, so they are reported only after all
            // earlier views were found.
            id = R.id.txtLeftProgress;
            TextView txtLeftProgress = ViewBindings.findChildViewById(rootView, id);
            if (txtLeftProgress == null) {
                break missingId;
            }

            id = R.id.txtRightProgress;
            TextView txtRightProgress = ViewBindings.findChildViewById(rootView, id);
            if (txtRightProgress == null) {
                break missingId;
            }

            // container is passed for both the rootView and container parameters, making them the
            // same instance.
            return new ActivityMouldControlBinding(container, container, imgbtnBle, ivBack, ivCut,
                    ivMusic, ivRotate, ivShift, ivTurn, leftSeekBar, rightSeekBar, titleBar,
                    txtLeftProgress, txtRightProgress);
        }
        // Builds the exception message from the resource name of the id that was not found.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
