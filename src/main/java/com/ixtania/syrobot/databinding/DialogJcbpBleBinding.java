/*
 * Binds dialog_jcbp_ble, a ConstraintLayout root holding a CircleProgressView and seven image
 * views. inflate builds the tree and hands its root to bind, and bind may also wrap a root that
 * was inflated elsewhere. bind finds the eight children by id in a fixed order and builds the
 * instance only if all are present. Otherwise it throws with the name of the first absent view.
 */
package com.ixtania.syrobot.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ixtania.syrobot.R;
import com.ixtania.syrobot.widget.loading.CircleProgressView;

/**
 * A view binding for layout file: dialog_jcbp_ble.xml
 */
@SuppressWarnings("all")
public final class DialogJcbpBleBinding implements ViewBinding {
    /**
     * Top view handed to bind, cast to ConstraintLayout only after every child lookup has
     * succeeded. It is returned unchanged by getRoot.
     */
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final CircleProgressView cpv;

    @NonNull
    public final ImageView ivBleArrow;

    @NonNull
    public final ImageView ivBleBg;

    @NonNull
    public final ImageView ivBleTips;

    @NonNull
    public final ImageView ivJcbpBack;

    @NonNull
    public final ImageView ivJcbpNext;

    @NonNull
    public final ImageView ivJcbpPre;

    @NonNull
    public final ImageView ivJcbpReset;

    /**
     * Called only from bind, which passes non-null views for every parameter, so the public fields
     * are never null.
     */
    private DialogJcbpBleBinding(@NonNull ConstraintLayout rootView,
            @NonNull CircleProgressView cpv, @NonNull ImageView ivBleArrow,
            @NonNull ImageView ivBleBg, @NonNull ImageView ivBleTips, @NonNull ImageView ivJcbpBack,
            @NonNull ImageView ivJcbpNext, @NonNull ImageView ivJcbpPre,
            @NonNull ImageView ivJcbpReset) {
        this.rootView = rootView;
        this.cpv = cpv;
        this.ivBleArrow = ivBleArrow;
        this.ivBleBg = ivBleBg;
        this.ivBleTips = ivBleTips;
        this.ivJcbpBack = ivJcbpBack;
        this.ivJcbpNext = ivJcbpNext;
        this.ivJcbpPre = ivJcbpPre;
        this.ivJcbpReset = ivJcbpReset;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    /**
     * Delegates with no parent and no attaching, so the returned root has no layout params from a
     * parent.
     */
    @NonNull
    public static DialogJcbpBleBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static DialogJcbpBleBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // false keeps the inflater returning the inflated root. Attaching is done separately
        // below, so bind always receives the layout's own top view.
        View root = inflater.inflate(R.layout.dialog_jcbp_ble, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static DialogJcbpBleBinding bind(@NonNull View rootView) {
        // A missing view breaks out with its id for the error below.
        int id;
        // Every break leaves id set to the lookup that just failed. The code after the block turns
        // that id into the error message.
        missingId: {
            id = R.id.cpv;
            // The declared type CircleProgressView is checked when the result is assigned. A view
            // of another class under this id throws ClassCastException.
            CircleProgressView cpv = ViewBindings.findChildViewById(rootView, id);
            if (cpv == null) {
                break missingId;
            }

            id = R.id.iv_ble_arrow;
            ImageView ivBleArrow = ViewBindings.findChildViewById(rootView, id);
            if (ivBleArrow == null) {
                break missingId;
            }

            id = R.id.iv_ble_bg;
            ImageView ivBleBg = ViewBindings.findChildViewById(rootView, id);
            if (ivBleBg == null) {
                break missingId;
            }

            id = R.id.iv_ble_tips;
            ImageView ivBleTips = ViewBindings.findChildViewById(rootView, id);
            if (ivBleTips == null) {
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

            id = R.id.iv_jcbp_pre;
            ImageView ivJcbpPre = ViewBindings.findChildViewById(rootView, id);
            if (ivJcbpPre == null) {
                break missingId;
            }

            id = R.id.iv_jcbp_reset;
            ImageView ivJcbpReset = ViewBindings.findChildViewById(rootView, id);
            if (ivJcbpReset == null) {
                break missingId;
            }

            // A root that is not a ConstraintLayout fails at this cast. If a child is also
            // missing, the missing-view error comes first.
            return new DialogJcbpBleBinding((ConstraintLayout) rootView, cpv, ivBleArrow, ivBleBg,
                    ivBleTips, ivJcbpBack, ivJcbpNext, ivJcbpPre, ivJcbpReset);
        }
        // For example, an absent iv_jcbp_pre gives a message ending in id/iv_jcbp_pre.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
