/*
 * Binds the view_construct_succeed layout to a ConstraintLayout root with two round buttons, two
 * text views and a viewContent field. An inflate overload builds the tree and hands it to bind.
 * bind resolves the four child ids in order and throws on the first one that is absent.
 * viewContent is not looked up as a child: it is the root itself, so it and getRoot() return the
 * same object.
 */
package com.ixtania.syrobot.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ixtania.syrobot.R;
import com.ixtania.syrobot.widget.round.RoundButton;

public final class ViewConstructSucceedBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final RoundButton btnControlRemote;

    @NonNull
    public final RoundButton btnProgram;

    @NonNull
    public final TextView image;

    @NonNull
    public final TextView txtMsg;

    /**
     * Refers to the same view as rootView, because bind assigns the root to both.
     */
    @NonNull
    public final ConstraintLayout viewContent;

    /**
     * Receives the root twice, once as rootView and once as viewContent. Both arguments come from
     * the same cast in bind.
     */
    private ViewConstructSucceedBinding(@NonNull ConstraintLayout rootView,
                                        @NonNull RoundButton btnControlRemote, @NonNull RoundButton btnProgram,
                                        @NonNull TextView image, @NonNull TextView txtMsg,
                                        @NonNull ConstraintLayout viewContent) {
        this.rootView = rootView;
        this.btnControlRemote = btnControlRemote;
        this.btnProgram = btnProgram;
        this.image = image;
        this.txtMsg = txtMsg;
        this.viewContent = viewContent;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    /**
     * Same as inflating with a null parent and no attachment. The caller places getRoot() itself.
     */
    @NonNull
    public static ViewConstructSucceedBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ViewConstructSucceedBinding inflate(@NonNull LayoutInflater inflater,
                                                      @Nullable ViewGroup parent, boolean attachToParent) {
        // The parent only shapes the root's layout params during inflation. Attaching happens
        // below and needs a non-null parent when requested.
        View root = inflater.inflate(R.layout.view_construct_succeed, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ViewConstructSucceedBinding bind(@NonNull View rootView) {
        // Looks up each required child in turn; id holds the one that was not found.
        int id;
        missingId: {
            id = R.id.btn_control_remote;
            RoundButton btnControlRemote = ViewBindings.findChildViewById(rootView, id);
            if (btnControlRemote == null) {
                break missingId;
            }

            id = R.id.btn_program;
            RoundButton btnProgram = ViewBindings.findChildViewById(rootView, id);
            if (btnProgram == null) {
                break missingId;
            }

            // Note that the view bound under the id image is a TextView. If the layout declares a
            // different type at that id, the generic lookup does not check the type, and the
            // mismatch surfaces as a ClassCastException.
            id = R.id.image;
            TextView image = ViewBindings.findChildViewById(rootView, id);
            if (image == null) {
                break missingId;
            }

            id = R.id.txt_msg;
            TextView txtMsg = ViewBindings.findChildViewById(rootView, id);
            if (txtMsg == null) {
                break missingId;
            }

            // No lookup is made for viewContent: the root itself is reused, so it can never be
            // reported as missing.
            ConstraintLayout viewContent = (ConstraintLayout) rootView;

            // Runs only after all four child lookups succeed. Both ConstraintLayout arguments
            // refer to the same root view.
            return new ViewConstructSucceedBinding((ConstraintLayout) rootView, btnControlRemote,
                    btnProgram, image, txtMsg, viewContent);
        }
        // Names the first missing child, for example one ending in id/txt_msg, and throws it as an
        // unchecked NullPointerException.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
