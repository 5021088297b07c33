/*
 * Binds the activity_mould_control_jv7016 layout. Its ConstraintLayout root holds a RangeSeekBar,
 * two VerticalRangeSeekBar controls, an ImageButton, ten image views, a TextView, a plain View
 * under the guideline_l id and an included sub-layout. inflate builds the layout and passes its
 * root to bind. bind resolves each child by id, wraps the included layout in its own
 * IncludeBack4Binding, and only then calls the private constructor. A missing child aborts bind
 * with an exception naming that id, so every field of a returned binding is set.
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
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ixtania.syrobot.R;
import com.ixtania.syrobot.widget.seekbar.RangeSeekBar;
import com.ixtania.syrobot.widget.seekbar.VerticalRangeSeekBar;

public final class ActivityMouldControlJv7016Binding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final RangeSeekBar centerSeekBarBg;

  @NonNull
  public final ConstraintLayout clBg;

  /**
   * Declared as a plain View, so only View methods are available through this field without a
   * cast.
   */
  @NonNull
  public final View guidelineL;

  /**
   * A nested binding rather than a view. Its own fields reach the children of the included layout,
   * and its root is the view found under R.id.include.
   */
  @NonNull
  public final IncludeBack4Binding include;

  @NonNull
  public final ImageButton ivBtnSound;

  @NonNull
  public final ImageView ivL1;

  @NonNull
  public final ImageView ivL10;

  @NonNull
  public final ImageView ivL100;

  @NonNull
  public final ImageView ivLF;

  @NonNull
  public final ImageView ivLight;

  @NonNull
  public final ImageView ivLock;

  @NonNull
  public final ImageView ivR1;

  @NonNull
  public final ImageView ivR10;

  @NonNull
  public final ImageView ivR100;

  @NonNull
  public final ImageView ivRF;

  @NonNull
  public final VerticalRangeSeekBar leftVerticalSeekBar;

  @NonNull
  public final VerticalRangeSeekBar rightVerticalSeekBar;

  @NonNull
  public final TextView tvDebug;

  /**
   * Private; bind is its only caller, after all lookups have succeeded.
   */
  private ActivityMouldControlJv7016Binding(@NonNull ConstraintLayout rootView,
      @NonNull RangeSeekBar centerSeekBarBg, @NonNull ConstraintLayout clBg,
      @NonNull View guidelineL, @NonNull IncludeBack4Binding include,
      @NonNull ImageButton ivBtnSound, @NonNull ImageView ivL1, @NonNull ImageView ivL10,
      @NonNull ImageView ivL100, @NonNull ImageView ivLF, @NonNull ImageView ivLight,
      @NonNull ImageView ivLock, @NonNull ImageView ivR1, @NonNull ImageView ivR10,
      @NonNull ImageView ivR100, @NonNull ImageView ivRF,
      @NonNull VerticalRangeSeekBar leftVerticalSeekBar,
      @NonNull VerticalRangeSeekBar rightVerticalSeekBar, @NonNull TextView tvDebug) {
    this.rootView = rootView;
    this.centerSeekBarBg = centerSeekBarBg;
    this.clBg = clBg;
    this.guidelineL = guidelineL;
    this.include = include;
    this.ivBtnSound = ivBtnSound;
    this.ivL1 = ivL1;
    this.ivL10 = ivL10;
    this.ivL100 = ivL100;
    this.ivLF = ivLF;
    this.ivLight = ivLight;
    this.ivLock = ivLock;
    this.ivR1 = ivR1;
    this.ivR10 = ivR10;
    this.ivR100 = ivR100;
    this.ivRF = ivRF;
    this.leftVerticalSeekBar = leftVerticalSeekBar;
    this.rightVerticalSeekBar = rightVerticalSeekBar;
    this.tvDebug = tvDebug;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMouldControlJv7016Binding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMouldControlJv7016Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent only supplies layout params here. Attaching happens in the next step when asked, so
    // bind runs on the same root either way.
    View root = inflater.inflate(R.layout.activity_mould_control_jv7016, parent, false);
    // When true, parent must be non-null, because addView is called on it directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMouldControlJv7016Binding bind(@NonNull View rootView) {
    // A missing child view breaks out with its id, which is reported below.
    int id;
    missingId: {
      // This lookup runs before the root cast below. A root that is not a ViewGroup makes it
      // return null and report centerSeekBarBg; a ViewGroup of another type gets past it and fails
      // at the cast.
      id = R.id.centerSeekBarBg;
      RangeSeekBar centerSeekBarBg = ViewBindings.findChildViewById(rootView, id);
      if (centerSeekBarBg == null) {
        break missingId;
      }

      // clBg is the root itself, the same object getRoot returns. A ViewGroup root of another type
      // throws ClassCastException here.
      ConstraintLayout clBg = (ConstraintLayout) rootView;

      id = R.id.guideline_l;
      View guidelineL = ViewBindings.findChildViewById(rootView, id);
      if (guidelineL == null) {
        break missingId;
      }

      id = R.id.include;
      // If the included layout's root is absent, id stays R.id.include and the message names
      // include, not a view inside it.
      View include = ViewBindings.findChildViewById(rootView, id);
      if (include == null) {
        break missingId;
      }
      // Whatever IncludeBack4Binding.bind throws propagates out of this method before the
      // remaining ids below are tried.
      IncludeBack4Binding binding_include = IncludeBack4Binding.bind(include);

      id = R.id.ivBtnSound;
      ImageButton ivBtnSound = ViewBindings.findChildViewById(rootView, id);
      if (ivBtnSound == null) {
        break missingId;
      }

      // Each lookup casts its generic result to the declared type. A view with this id but of a
      // different class throws ClassCastException rather than the missing-view message.
      id = R.id.iv_l_1;
      ImageView ivL1 = ViewBindings.findChildViewById(rootView, id);
      if (ivL1 == null) {
        break missingId;
      }

      id = R.id.iv_l_10;
      ImageView ivL10 = ViewBindings.findChildViewById(rootView, id);
      if (ivL10 == null) {
        break missingId;
      }

      id = R.id.iv_l_100;
      ImageView ivL100 = ViewBindings.findChildViewById(rootView, id);
      if (ivL100 == null) {
        break missingId;
      }

      id = R.id.iv_l_f;
      ImageView ivLF = ViewBindings.findChildViewById(rootView, id);
      if (ivLF == null) {
        break missingId;
      }

      id = R.id.ivLight;
      ImageView ivLight = ViewBindings.findChildViewById(rootView, id);
      if (ivLight == null) {
        break missingId;
      }

      id = R.id.ivLock;
      ImageView ivLock = ViewBindings.findChildViewById(rootView, id);
      if (ivLock == null) {
        break missingId;
      }

      id = R.id.iv_r_1;
      ImageView ivR1 = ViewBindings.findChildViewById(rootView, id);
      if (ivR1 == null) {
        break missingId;
      }

      id = R.id.iv_r_10;
      ImageView ivR10 = ViewBindings.findChildViewById(rootView, id);
      if (ivR10 == null) {
        break missingId;
      }

      id = R.id.iv_r_100;
      ImageView ivR100 = ViewBindings.findChildViewById(rootView, id);
      if (ivR100 == null) {
        break missingId;
      }

      id = R.id.iv_r_f;
      ImageView ivRF = ViewBindings.findChildViewById(rootView, id);
      if (ivRF == null) {
        break missingId;
      }

      id = R.id.leftVerticalSeekBar;
      VerticalRangeSeekBar leftVerticalSeekBar = ViewBindings.findChildViewById(rootView, id);
      if (leftVerticalSeekBar == null) {
        break missingId;
      }

      id = R.id.rightVerticalSeekBar;
      VerticalRangeSeekBar rightVerticalSeekBar = ViewBindings.findChildViewById(rootView, id);
      if (rightVerticalSeekBar == null) {
        break missingId;
      }

      id = R.id.tvDebug;
      TextView tvDebug = ViewBindings.findChildViewById(rootView, id);
      if (tvDebug == null) {
        break missingId;
      }

      // Arguments follow the constructor's order; binding_include fills the include field.
      return new ActivityMouldControlJv7016Binding((ConstraintLayout) rootView, centerSeekBarBg,
          clBg, guidelineL, binding_include, ivBtnSound, ivL1, ivL10, ivL100, ivLF, ivLight, ivLock,
          ivR1, ivR10, ivR100, ivRF, leftVerticalSeekBar, rightVerticalSeekBar, tvDebug);
    }
    // Resolves the last id tried into its package:type/entry name. For example, when only tvDebug
    // is absent the name ends in id/tvDebug, and the throw below keeps any partly bound object
    // from escaping.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
