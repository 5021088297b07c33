/*
 * Holds typed references to the views of the activity_suit_list_new layout, so callers need no id
 * lookups. A caller either calls inflate, which builds the tree and hands its root to bind, or
 * passes an existing root straight to bind. bind looks up each child by id in a fixed order and
 * throws on the first one that is absent. The included layout is wrapped in its own
 * IncludeSettingFinishBinding. All fields are final and set once, so an instance never changes
 * after bind returns it.
 */
package com.ixtania.syrobot.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ixtania.syrobot.R;
import com.ixtania.syrobot.widget.round.RoundButton;

/**
 * A view binding for layout file: activity_suit_list_new.xml
 */
@SuppressWarnings("all")
public final class ActivitySuitListNewBinding implements ViewBinding {
    /**
     * Top view of the layout. bind casts it to ConstraintLayout, so a root of any other type fails
     * there with ClassCastException.
     */
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final RoundButton btnStart;

    /**
     * Holds a wrapper built over the included layout's root rather than that view itself, so its
     * children are reached through it.
     */
    @NonNull
    public final IncludeSettingFinishBinding include;

    @NonNull
    public final AppCompatImageView ivDevice;

    @NonNull
    public final ImageView ivSuitLogo;

    @NonNull
    public final RecyclerView rcvSuit;

    @NonNull
    public final TextView tvSuitName;

    /**
     * Called only from bind, which has checked every argument for null, so each NonNull field
     * holds after construction.
     */
    private ActivitySuitListNewBinding(@NonNull ConstraintLayout rootView,
            @NonNull RoundButton btnStart, @NonNull IncludeSettingFinishBinding include,
            @NonNull AppCompatImageView ivDevice, @NonNull ImageView ivSuitLogo,
            @NonNull RecyclerView rcvSuit, @NonNull TextView tvSuitName) {
        this.rootView = rootView;
        this.btnStart = btnStart;
        this.include = include;
        this.ivDevice = ivDevice;
        this.ivSuitLogo = ivSuitLogo;
        this.rcvSuit = rcvSuit;
        this.tvSuitName = tvSuitName;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivitySuitListNewBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * When attachToParent is true, parent must not be null, or addView throws
     * NullPointerException.
     */
    @NonNull
    public static ActivitySuitListNewBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflating with false still lets parent supply layout params for the root, and the call
        // returns the inflated root. Passing true would return parent instead, and bind would then
        // search the wrong view.
        View root = inflater.inflate(R.layout.activity_suit_list_new, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActivitySuitListNewBinding bind(@NonNull View rootView) {
        // A missing view breaks out with its id for the error below.
        int id;
        // The order of the lookups decides which id the error names when several views are absent.
        missingId: {
            id = R.id.btn_start;
            RoundButton btnStart = ViewBindings.findChildViewById(rootView, id);
            if (btnStart == null) {
                break missingId;
            }

            id = R.id.include;
            // The included root is found as a plain View and then wrapped. Any exception from
            // IncludeSettingFinishBinding.bind is not caught here, so it surfaces before the later
            // ids are checked.
            View include = ViewBindings.findChildViewById(rootView, id);
            if (include == null) {
                break missingId;
            }
            IncludeSettingFinishBinding binding_include = IncludeSettingFinishBinding.bind(include);

            id = R.id.iv_device;
            AppCompatImageView ivDevice = ViewBindings.findChildViewById(rootView, id);
            if (ivDevice == null) {
                break missingId;
            }

            id = R.id.iv_suit_logo;
            ImageView ivSuitLogo = ViewBindings.findChildViewById(rootView, id);
            if (ivSuitLogo == null) {
                break missingId;
            }

            id = R.id.rcv_suit;
            RecyclerView rcvSuit = ViewBindings.findChildViewById(rootView, id);
            if (rcvSuit == null) {
                break missingId;
            }

            id = R.id.tv_suit_name;
            TextView tvSuitName = ViewBindings.findChildViewById(rootView, id);
            if (tvSuitName == null) {
                break missingId;
            }

            return new ActivitySuitListNewBinding((ConstraintLayout) rootView, btnStart,
                    binding_include, ivDevice, ivSuitLogo, rcvSuit, tvSuitName);
        }
        // getResourceName gives the full resource name. For example, if rcv_suit is absent, the
        // message ends in id/rcv_suit.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
