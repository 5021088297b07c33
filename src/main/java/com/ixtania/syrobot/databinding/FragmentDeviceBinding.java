/*
 * Binds the fragment_device layout: under a ConstraintLayout root it requires two ImageViews, an
 * AppCompatSeekBar and three TextViews. bind looks them up in declaration order and builds the
 * binding only when all six exist, otherwise throwing with the name of the first missing id; both
 * inflate overloads end in bind.
 */
package com.ixtania.syrobot.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ixtania.syrobot.R;

public final class FragmentDeviceBinding implements ViewBinding {

  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView ivSoundMax;

  @NonNull
  public final ImageView ivSoundMin;

  /**
   * Typed as AppCompatSeekBar, so the view at this id must be that class or a subclass or bind
   * throws ClassCastException.
   */
  @NonNull
  public final AppCompatSeekBar seekBar;

  @NonNull
  public final TextView tagSound;

  @NonNull
  public final TextView tvSubtitle;

  @NonNull
  public final TextView txtSeekPro;

  /**
   * Only bind calls this, after confirming every argument is non-null.
   */
  private FragmentDeviceBinding(
      @NonNull final ConstraintLayout rootView,
      @NonNull final ImageView ivSoundMax,
      @NonNull final ImageView ivSoundMin,
      @NonNull final AppCompatSeekBar seekBar,
      @NonNull final TextView tagSound,
      @NonNull final TextView tvSubtitle,
      @NonNull final TextView txtSeekPro
  ) {
    this.rootView = rootView;
    this.ivSoundMax = ivSoundMax;
    this.ivSoundMin = ivSoundMin;
    this.seekBar = seekBar;
    this.tagSound = tagSound;
    this.tvSubtitle = tvSubtitle;
    this.txtSeekPro = txtSeekPro;
  }

  @NonNull
  @Override
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentDeviceBinding inflate(@NonNull final LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentDeviceBinding inflate(
      @NonNull final LayoutInflater inflater,
      @Nullable final ViewGroup parent,
      final boolean attachToParent
  ) {
    // Attaching is kept out of the inflater call so the returned view is the device layout root;
    // parent, when given, only shapes its layout params.
    final View root = inflater.inflate(R.layout.fragment_device, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentDeviceBinding bind(@NonNull final View rootView) {
    int id;
    // Six guarded lookups; the labeled break exits with id set to the failing one, skipping the
    // return.
    missingId: {
      id = R.id.iv_sound_max;
      final ImageView ivSoundMax = ViewBindings.findChildViewById(rootView, id);
      if (ivSoundMax == null) {
        break missingId;
      }

      id = R.id.iv_sound_min;
      final ImageView ivSoundMin = ViewBindings.findChildViewById(rootView, id);
      if (ivSoundMin == null) {
        break missingId;
      }

      id = R.id.seekBar;
      // The AppCompatSeekBar cast is applied on assignment, so a view of another class at seekBar
      // fails here, not at the null check.
      final AppCompatSeekBar seekBar = ViewBindings.findChildViewById(rootView, id);
      if (seekBar == null) {
        break missingId;
      }

      id = R.id.tag_sound;
      final TextView tagSound = ViewBindings.findChildViewById(rootView, id);
      if (tagSound == null) {
        break missingId;
      }

      id = R.id.tv_subtitle;
      final TextView tvSubtitle = ViewBindings.findChildViewById(rootView, id);
      if (tvSubtitle == null) {
        break missingId;
      }

      id = R.id.txtSeekPro;
      final TextView txtSeekPro = ViewBindings.findChildViewById(rootView, id);
      if (txtSeekPro == null) {
        break missingId;
      }

      // Reaching this point means all six children were found; the root cast is the last check.
      return new FragmentDeviceBinding((ConstraintLayout) rootView, ivSoundMax, ivSoundMin,
          seekBar, tagSound, tvSubtitle, txtSeekPro);
    }
    // A layout lacking only tag_sound gives "com.ixtania.syrobot:id/tag_sound".
    final String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
