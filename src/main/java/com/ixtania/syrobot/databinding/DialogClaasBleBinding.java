/*
 * Binds dialog_claas_ble, a ConstraintLayout root with a CircleProgressView and seven image views.
 * bind looks up cpv first, then takes the root itself as cvConnect, then resolves the remaining
 * children by id in a fixed order and throws on the first one absent. The children match those of
 * DialogJcbpBleBinding in this package. This class adds cvConnect as a second handle on its root.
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
 * A view binding for layout file: dialog_claas_ble.xml
 */
@SuppressWarnings("all")
public final class DialogClaasBleBinding implements ViewBinding {
    /**
     * Returned by getRoot and identical to cvConnect, since bind passes the same cast root for
     * both.
     */
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final CircleProgressView cpv;

    /**
     * Not a child view: bind sets it from the root by a cast, so changes made through it affect
     * the whole dialog content.
     */
    @NonNull
    public final ConstraintLayout cvConnect;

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
     * Called only from bind, with every argument already checked for null or taken from the cast
     * root.
     */
    private DialogClaasBleBinding(@NonNull ConstraintLayout rootView,
            @NonNull CircleProgressView cpv, @NonNull ConstraintLayout cvConnect,
            @NonNull ImageView ivBleArrow, @NonNull ImageView ivBleBg, @NonNull ImageView ivBleTips,
            @NonNull ImageView ivJcbpBack, @NonNull ImageView ivJcbpNext,
            @NonNull ImageView ivJcbpPre, @NonNull ImageView ivJcbpReset) {
        this.rootView = rootView;
        this.cpv = cpv;
        this.cvConnect = cvConnect;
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

    @NonNull
    public static DialogClaasBleBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * With attachToParent true and a null parent, addView throws NullPointerException. The root is
     * attached only after inflation, so the inflate call still returns the root rather than
     * parent.
     */
    @NonNull
    public static DialogClaasBleBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.dialog_claas_ble, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static DialogClaasBleBinding bind(@NonNull View rootView) {
        // A missing view breaks out with its id for the error below.
        int id;
        // The lookups run in the order the constructor takes them, so the first absent id in that
        // order is the one reported.
        missingId: {
            id = R.id.cpv;
            CircleProgressView cpv = ViewBindings.findChildViewById(rootView, id);
            if (cpv == null) {
                break missingId;
            }

            // Runs after cpv is found. If cpv is missing, its id is reported even when the root
            // has the wrong type. A root that has cpv but is not a ConstraintLayout fails here
            // with ClassCastException.
            ConstraintLayout cvConnect = (ConstraintLayout) rootView;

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

            // Reached once all eight lookups have succeeded and the root cast above has passed.
            return new DialogClaasBleBinding((ConstraintLayout) rootView, cpv, cvConnect, ivBleArrow,
                    ivBleBg, ivBleTips, ivJcbpBack, ivJcbpNext, ivJcbpPre, ivJcbpReset);
        }
        // For example, an absent iv_ble_tips gives a message ending in id/iv_ble_tips.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
