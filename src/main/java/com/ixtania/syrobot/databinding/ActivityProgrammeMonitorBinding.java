/*
 * Gives typed references to the root ConstraintLayout and sixteen child views of the
 * activity_programme_monitor layout. These are two RoundButtons, three RoundConstraintLayouts, an
 * ImageView, a TitleBar and nine TextViews. inflate builds the view tree and calls bind. bind
 * resolves each ID in turn and passes all sixteen views, plus the root, to the private
 * constructor. Fields are final and public, filled once from views that bind has checked for null,
 * so code holding the binding can use them directly. A layout missing any one of the views fails
 * with an exception naming that view's ID.
 */
package com.ixtania.syrobot.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.ixtania.syrobot.R;
import com.ixtania.syrobot.widget.TitleBar;
import com.ixtania.syrobot.widget.round.RoundButton;
import com.ixtania.syrobot.widget.round.RoundConstraintLayout;

public final class ActivityProgrammeMonitorBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final RoundButton btnBalanceCalibration;

  @NonNull
  public final RoundButton btnBalanceTesting;

  /**
   * Declared as RoundConstraintLayout even though the root is a plain ConstraintLayout. Each
   * field's type must match the class the layout uses for that ID, or bind throws
   * ClassCastException.
   */
  @NonNull
  public final RoundConstraintLayout constraintLayout2;

  @NonNull
  public final ImageView imgArrow;

  @NonNull
  public final TitleBar titleBar;

  @NonNull
  public final TextView txtA;

  @NonNull
  public final TextView txtB;

  @NonNull
  public final TextView txtC;

  @NonNull
  public final TextView txtD;

  @NonNull
  public final TextView txtE;

  @NonNull
  public final TextView txtF;

  @NonNull
  public final TextView txtMonitorState;

  @NonNull
  public final TextView txtMonitorTitle;

  @NonNull
  public final TextView txtMonitorType;

  @NonNull
  public final RoundConstraintLayout viewMonitor;

  @NonNull
  public final RoundConstraintLayout viewSpinnerType;

  /**
   * Private so that bind, which checks every view, is the only way to build an instance; arguments
   * follow the field order, not the lookup order.
   */
  private ActivityProgrammeMonitorBinding(@NonNull ConstraintLayout rootView,
      @NonNull RoundButton btnBalanceCalibration, @NonNull RoundButton btnBalanceTesting,
      @NonNull RoundConstraintLayout constraintLayout2, @NonNull ImageView imgArrow,
      @NonNull TitleBar titleBar, @NonNull TextView txtA, @NonNull TextView txtB,
      @NonNull TextView txtC, @NonNull TextView txtD, @NonNull TextView txtE, @NonNull TextView txtF,
      @NonNull TextView txtMonitorState, @NonNull TextView txtMonitorTitle,
      @NonNull TextView txtMonitorType, @NonNull RoundConstraintLayout viewMonitor,
      @NonNull RoundConstraintLayout viewSpinnerType) {
    this.rootView = rootView;
    this.btnBalanceCalibration = btnBalanceCalibration;
    this.btnBalanceTesting = btnBalanceTesting;
    this.constraintLayout2 = constraintLayout2;
    this.imgArrow = imgArrow;
    this.titleBar = titleBar;
    this.txtA = txtA;
    this.txtB = txtB;
    this.txtC = txtC;
    this.txtD = txtD;
    this.txtE = txtE;
    this.txtF = txtF;
    this.txtMonitorState = txtMonitorState;
    this.txtMonitorTitle = txtMonitorTitle;
    this.txtMonitorType = txtMonitorType;
    this.viewMonitor = viewMonitor;
    this.viewSpinnerType = viewSpinnerType;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityProgrammeMonitorBinding inflate(@NonNull LayoutInflater inflater) {
    // Equivalent to passing a null parent and false, so the root gets no layout params from a
    // parent and stays detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityProgrammeMonitorBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater's attach flag is always false; when attachToParent is true the root is added
    // here instead, which requires a non-null parent. This keeps the value passed to bind the new
    // root and not the parent.
    View root = inflater.inflate(R.layout.activity_programme_monitor, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityProgrammeMonitorBinding bind(@NonNull View rootView) {
    // Leaves the block at the first missing view; id then holds that view's ID.
    int id;
    // Sixteen lookups share one exit. Traced example: with txt_c and txt_e missing, the block is
    // left at txt_c, the eighth lookup, so txt_e is never searched and only txt_c appears in the
    // exception.
    missingId: {
      id = R.id.btn_balance_calibration;
      // findChildViewById returns null when no descendant of rootView has this ID; the root itself
      // is not matched.
      RoundButton btnBalanceCalibration = ViewBindings.findChildViewById(rootView, id);
      if (btnBalanceCalibration == null) {
        break missingId;
      }

      id = R.id.btn_balance_testing;
      RoundButton btnBalanceTesting = ViewBindings.findChildViewById(rootView, id);
      if (btnBalanceTesting == null) {
        break missingId;
      }

      id = R.id.constraintLayout2;
      RoundConstraintLayout constraintLayout2 = ViewBindings.findChildViewById(rootView, id);
      if (constraintLayout2 == null) {
        break missingId;
      }

      id = R.id.img_arrow;
      ImageView imgArrow = ViewBindings.findChildViewById(rootView, id);
      if (imgArrow == null) {
        break missingId;
      }

      // Typed as TitleBar here, while the same titleBar ID is a Toolbar in other layouts. A view
      // of the wrong class fails the cast on assignment rather than being treated as missing.
      id = R.id.titleBar;
      TitleBar titleBar = ViewBindings.findChildViewById(rootView, id);
      if (titleBar == null) {
        break missingId;
      }

      id = R.id.txt_a;
      TextView txtA = ViewBindings.findChildViewById(rootView, id);
      if (txtA == null) {
        break missingId;
      }

      id = R.id.txt_b;
      TextView txtB = ViewBindings.findChildViewById(rootView, id);
      if (txtB == null) {
        break missingId;
      }

      id = R.id.txt_c;
      TextView txtC = ViewBindings.findChildViewById(rootView, id);
      if (txtC == null) {
        break missingId;
      }

      id = R.id.txt_d;
      TextView txtD = ViewBindings.findChildViewById(rootView, id);
      if (txtD == null) {
        break missingId;
      }

      id = R.id.txt_e;
      TextView txtE = ViewBindings.findChildViewById(rootView, id);
      if (txtE == null) {
        break missingId;
      }

      id = R.id.txt_f;
      TextView txtF = ViewBindings.findChildViewById(rootView, id);
      if (txtF == null) {
        break missingId;
      }

      id = R.id.txt_monitor_state;
      TextView txtMonitorState = ViewBindings.findChildViewById(rootView, id);
      if (txtMonitorState == null) {
        break missingId;
      }

      id = R.id.txt_monitor_title;
      TextView txtMonitorTitle = ViewBindings.findChildViewById(rootView, id);
      if (txtMonitorTitle == null) {
        break missingId;
      }

      id = R.id.txt_monitor_type;
      TextView txtMonitorType = ViewBindings.findChildViewById(rootView, id);
      if (txtMonitorType == null) {
        break missingId;
      }

      id = R.id.view_monitor;
      RoundConstraintLayout viewMonitor = ViewBindings.findChildViewById(rootView, id);
      if (viewMonitor == null) {
        break missingId;
      }

      id = R.id.view_spinner_type;
      RoundConstraintLayout viewSpinnerType = ViewBindings.findChildViewById(rootView, id);
      if (viewSpinnerType == null) {
        break missingId;
      }

      // Reached only when all sixteen views were found. The cast then requires the root to be a
      // ConstraintLayout, the type getRoot declares.
      return new ActivityProgrammeMonitorBinding((ConstraintLayout) rootView, btnBalanceCalibration,
          btnBalanceTesting, constraintLayout2, imgArrow, titleBar, txtA, txtB, txtC, txtD, txtE,
          txtF, txtMonitorState, txtMonitorTitle, txtMonitorType, viewMonitor, viewSpinnerType);
    }
    // After a break, id holds the failing ID. getResourceName turns it into a readable name, such
    // as package:id/txt_c, for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
