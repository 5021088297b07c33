/*
 * Binds the activity_mould_details layout, a ConstraintLayout root with four image views, a
 * SeekBar, a TitleBar, a TextView, a nested ConstraintLayout and a ViewPager. inflate creates the
 * view tree and hands its root to bind. bind looks up each child by id in order and only then
 * builds the binding through the private constructor. Any missing child stops bind with an
 * exception naming that id, so a returned binding has every field set.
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

public final class ActivityMouldDetailsBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView ivCode;

  @NonNull
  public final ImageView ivCommand;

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

  /**
   * A child ConstraintLayout found by id, distinct from the root returned by getRoot.
   */
  @NonNull
  public final ConstraintLayout viewBottom;

  @NonNull
  public final ViewPager viewPage;

  /**
   * Private, so instances come only from bind once all nine children are found.
   */
  private ActivityMouldDetailsBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView ivCode,
      @NonNull ImageView ivCommand, @NonNull ImageView ivLeft, @NonNull ImageView ivRight,
      @NonNull SeekBar seekBar, @NonNull TitleBar titleBar, @NonNull TextView tvNumber,
      @NonNull ConstraintLayout viewBottom, @NonNull ViewPager viewPage) {
    this.rootView = rootView;
    this.ivCode = ivCode;
    this.ivCommand = ivCommand;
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
  public static ActivityMouldDetailsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMouldDetailsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is used only for layout params. Attaching is done below when attachToParent is true,
    // and that case needs a non-null parent.
    View root = inflater.inflate(R.layout.activity_mould_details, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMouldDetailsBinding bind(@NonNull View rootView) {
    // A missing child view breaks out with its id, which is reported below.
    int id;
    missingId: {
      // The first id not found leaves id at its value for the report below. With iv_code and
      // iv_command present but iv_left absent, the message names iv_left and later ids are never
      // checked.
      id = R.id.iv_code;
      ImageView ivCode = ViewBindings.findChildViewById(rootView, id);
      if (ivCode == null) {
        break missingId;
      }

      id = R.id.iv_command;
      ImageView ivCommand = ViewBindings.findChildViewById(rootView, id);
      if (ivCommand == null) {
        break missingId;
      }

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
      ConstraintLayout viewBottom = ViewBindings.findChildViewById(rootView, id);
      if (viewBottom == null) {
        break missingId;
      }

      id = R.id.view_page;
      ViewPager viewPage = ViewBindings.findChildViewById(rootView, id);
      if (viewPage == null) {
        break missingId;
      }

      // The root is cast only here, after all lookups. A ViewGroup root of another type therefore
      // throws ClassCastException at this point rather than the missing-view error.
      return new ActivityMouldDetailsBinding((ConstraintLayout) rootView, ivCode, ivCommand, ivLeft,
          ivRight, seekBar, titleBar, tvNumber, viewBottom, viewPage);
    }
    // The id becomes its full resource name, so the NullPointerException message identifies the
    // absent view instead of a raw integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
