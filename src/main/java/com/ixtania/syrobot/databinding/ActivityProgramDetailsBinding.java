/*
 * Gives typed references to the root ConstraintLayout and seven child views of the
 * activity_program_details layout. The root is inflated by inflate and passed to bind, which looks
 * up each child by ID and builds the binding through the private constructor. No binding can exist
 * with a missing view, because bind throws at the first absent ID. The same binding can also be
 * built over an already inflated view by calling bind directly, with the same checks.
 */
package com.ixtania.syrobot.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager.widget.ViewPager;

import com.ixtania.syrobot.R;
import com.ixtania.syrobot.widget.TitleBar;

public final class ActivityProgramDetailsBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView ivLeft;

  @NonNull
  public final ImageView ivRight;

  @NonNull
  public final SeekBar seekBar;

  @NonNull
  public final TitleBar titleBar;

  @NonNull
  public final TextView tvNumber;

  @NonNull
  public final ConstraintLayout viewBottom;

  @NonNull
  public final ViewPager viewPage;

  private ActivityProgramDetailsBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView ivLeft, @NonNull ImageView ivRight, @NonNull SeekBar seekBar,
      @NonNull TitleBar titleBar, @NonNull TextView tvNumber,
      @NonNull ConstraintLayout viewBottom, @NonNull ViewPager viewPage) {
    this.rootView = rootView;
    this.ivLeft = ivLeft;
    this.ivRight = ivRight;
    this.seekBar = seekBar;
    this.titleBar = titleBar;
    this.tvNumber = tvNumber;
    this.viewBottom = viewBottom;
    this.viewPage = viewPage;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityProgramDetailsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityProgramDetailsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is left to addView so that bind gets the inflated root rather than the parent.
    // When attachToParent is true, a null parent fails at addView.
    View root = inflater.inflate(R.layout.activity_program_details, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityProgramDetailsBinding bind(@NonNull View rootView) {
    // Leaves the block at the first missing view; id then holds that view's ID.
    int id;
    // Traced example: if seekBar and tv_number are both absent, the block is left at seekBar, the
    // third lookup, so only seekBar is named in the exception.
    missingId: {
      id = R.id.iv_left;
      ImageView ivLeft = ViewBindings.findChildViewById(rootView, id);
      if (ivLeft == null) {
        break missingId;
      }

      id = R.id.iv_right;
      ImageView ivRight = ViewBindings.findChildViewById(rootView, id);
      if (ivRight == null) {
        break missingId;
      }

      id = R.id.seekBar;
      SeekBar seekBar = ViewBindings.findChildViewById(rootView, id);
      if (seekBar == null) {
        break missingId;
      }

      id = R.id.titleBar;
      // The declared type is TitleBar here, while the same titleBar ID is declared as Toolbar in
      // other bindings. The lookup checks only the ID, so a view of another class under this ID
      // fails with ClassCastException on assignment.
      TitleBar titleBar = ViewBindings.findChildViewById(rootView, id);
      if (titleBar == null) {
        break missingId;
      }

      id = R.id.tv_number;
      TextView tvNumber = ViewBindings.findChildViewById(rootView, id);
      if (tvNumber == null) {
        break missingId;
      }

      id = R.id.viewBottom;
      // This child container is itself a ConstraintLayout and is kept apart from rootView; getRoot
      // never returns it.
      ConstraintLayout viewBottom = ViewBindings.findChildViewById(rootView, id);
      if (viewBottom == null) {
        break missingId;
      }

      id = R.id.view_page;
      ViewPager viewPage = ViewBindings.findChildViewById(rootView, id);
      if (viewPage == null) {
        break missingId;
      }

      // rootView must be the ConstraintLayout that roots this layout; a different root type throws
      // ClassCastException here.
      return new ActivityProgramDetailsBinding((ConstraintLayout) rootView, ivLeft, ivRight,
          seekBar, titleBar, tvNumber, viewBottom, viewPage);
    }
    // id still holds the ID that failed, because each lookup sets it before searching.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
