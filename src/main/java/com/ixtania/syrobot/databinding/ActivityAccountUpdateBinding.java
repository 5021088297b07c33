/*
 * Gives typed access to the views of the account update layout. Either inflate method builds the
 * tree from R.layout.activity_account_update and hands its root to bind, and bind can also be
 * called directly on a root inflated elsewhere. bind looks up thirteen descendants by ID in a
 * fixed order and calls the private constructor only when every one is present, so each public
 * field of a built instance holds a non-null view of its declared type.
 */
package com.ixtania.syrobot.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ixtania.syrobot.R;
import com.ixtania.syrobot.widget.round.RoundConstraintLayout;

public final class ActivityAccountUpdateBinding implements ViewBinding {
    /**
     * The top view of the tree, returned by getRoot; it is the same object passed to bind, only
     * cast to ConstraintLayout.
     */
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final ConstraintLayout constraintLayout;

    @NonNull
    public final EditText etNickname;

    @NonNull
    public final ImageView ivBack;

    @NonNull
    public final ImageView ivConfirm;

    @NonNull
    public final RadioButton rbBoy;

    @NonNull
    public final RadioButton rbGirl;

    @NonNull
    public final RadioGroup rgSex;

    @NonNull
    public final TextView tvBirthday;

    @NonNull
    public final TextView tvNickname;

    @NonNull
    public final TextView tvSex;

    @NonNull
    public final RoundConstraintLayout viewBirthday;

    @NonNull
    public final RoundConstraintLayout viewNickname;

    @NonNull
    public final RoundConstraintLayout viewSex;

    /**
     * Private, so instances come only from bind, which has already null-checked each argument.
     */
    private ActivityAccountUpdateBinding(@NonNull ConstraintLayout rootView,
            @NonNull ConstraintLayout constraintLayout, @NonNull EditText etNickname,
            @NonNull ImageView ivBack, @NonNull ImageView ivConfirm, @NonNull RadioButton rbBoy,
            @NonNull RadioButton rbGirl, @NonNull RadioGroup rgSex, @NonNull TextView tvBirthday,
            @NonNull TextView tvNickname, @NonNull TextView tvSex,
            @NonNull RoundConstraintLayout viewBirthday,
            @NonNull RoundConstraintLayout viewNickname, @NonNull RoundConstraintLayout viewSex) {
        this.rootView = rootView;
        this.constraintLayout = constraintLayout;
        this.etNickname = etNickname;
        this.ivBack = ivBack;
        this.ivConfirm = ivConfirm;
        this.rbBoy = rbBoy;
        this.rbGirl = rbGirl;
        this.rgSex = rgSex;
        this.tvBirthday = tvBirthday;
        this.tvNickname = tvNickname;
        this.tvSex = tvSex;
        this.viewBirthday = viewBirthday;
        this.viewNickname = viewNickname;
        this.viewSex = viewSex;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    /**
     * Delegates with no parent and no attaching, so the returned root is left detached, without
     * layout params from a parent, for the caller to place.
     */
    @NonNull
    public static ActivityAccountUpdateBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    /**
     * When attachToParent is true, parent must be non-null, since it is dereferenced to add the
     * root.
     */
    @NonNull
    public static ActivityAccountUpdateBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Passing the parent with attach false lets the parent generate layout params for the root
        // while the inflater still returns the root itself rather than the parent; attaching by
        // hand below keeps bind working on the inflated root.
        View root = inflater.inflate(R.layout.activity_account_update, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Each lookup result is assigned to a variable of a specific view type, so a view found under
     * the right ID but of an unrelated class fails with ClassCastException.
     */
    @NonNull
    public static ActivityAccountUpdateBinding bind(@NonNull View rootView) {
        // Look up each required child view; the first one missing is reported by its ID.
        int id;
        // A failed lookup breaks out of this labeled block with id still holding the ID just
        // tried, skipping the return and reaching the throw. For example, if rb_girl is absent,
        // the five earlier lookups succeed, id is left as R.id.rb_girl and the message names that
        // resource.
        missingId: {
            id = R.id.constraintLayout;
            ConstraintLayout constraintLayout = ViewBindings.findChildViewById(rootView, id);
            if (constraintLayout == null) {
                break missingId;
            }

            id = R.id.et_nickname;
            EditText etNickname = ViewBindings.findChildViewById(rootView, id);
            if (etNickname == null) {
                break missingId;
            }

            id = R.id.iv_back;
            ImageView ivBack = ViewBindings.findChildViewById(rootView, id);
            if (ivBack == null) {
                break missingId;
            }

            id = R.id.iv_confirm;
            ImageView ivConfirm = ViewBindings.findChildViewById(rootView, id);
            if (ivConfirm == null) {
                break missingId;
            }

            id = R.id.rb_boy;
            RadioButton rbBoy = ViewBindings.findChildViewById(rootView, id);
            if (rbBoy == null) {
                break missingId;
            }

            id = R.id.rb_girl;
            RadioButton rbGirl = ViewBindings.findChildViewById(rootView, id);
            if (rbGirl == null) {
                break missingId;
            }

            id = R.id.rg_sex;
            RadioGroup rgSex = ViewBindings.findChildViewById(rootView, id);
            if (rgSex == null) {
                break missingId;
            }

            id = R.id.tv_birthday;
            TextView tvBirthday = ViewBindings.findChildViewById(rootView, id);
            if (tvBirthday == null) {
                break missingId;
            }

            id = R.id.tv_nickname;
            TextView tvNickname = ViewBindings.findChildViewById(rootView, id);
            if (tvNickname == null) {
                break missingId;
            }

            id = R.id.tv_sex;
            TextView tvSex = ViewBindings.findChildViewById(rootView, id);
            if (tvSex == null) {
                break missingId;
            }

            id = R.id.view_birthday;
            RoundConstraintLayout viewBirthday = ViewBindings.findChildViewById(rootView, id);
            if (viewBirthday == null) {
                break missingId;
            }

            id = R.id.view_nickname;
            RoundConstraintLayout viewNickname = ViewBindings.findChildViewById(rootView, id);
            if (viewNickname == null) {
                break missingId;
            }

            id = R.id.view_sex;
            RoundConstraintLayout viewSex = ViewBindings.findChildViewById(rootView, id);
            if (viewSex == null) {
                break missingId;
            }

            // The cast runs only after every child is found, so a root that is not a
            // ConstraintLayout fails here with ClassCastException rather than with the
            // missing-view message.
            return new ActivityAccountUpdateBinding((ConstraintLayout) rootView, constraintLayout,
                    etNickname, ivBack, ivConfirm, rbBoy, rbGirl, rgSex, tvBirthday, tvNickname,
                    tvSex, viewBirthday, viewNickname, viewSex);
        }
        // getResourceName turns the numeric ID into its full package:type/name form so the message
        // is readable.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
