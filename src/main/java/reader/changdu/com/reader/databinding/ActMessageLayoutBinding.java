/*
 * Wraps the act_message_layout view tree, which has a LinearLayout root, and exposes thirteen of
 * its descendants, including list and recycler views, an edit field and two custom view types.
 * Either inflate method creates the tree and passes it to bind. bind may also be given a tree
 * built elsewhere. bind searches for each id in a fixed order and builds the instance only when
 * all thirteen are present; otherwise it throws a NullPointerException naming the first id that
 * was not found.
 */
package reader.changdu.com.reader.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.tormelin.common.view.NavigationBar;
import com.tormelin.reader.view.SmileyView;
import reader.changdu.com.reader.R;

/**
 * Holds the views of layout act_message_layout.
 */
public final class ActMessageLayoutBinding implements ViewBinding {
  /**
   * Root of the tree, reachable only through getRoot; it is the same object that was passed to
   * bind.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView btnSend;

  @NonNull
  public final ImageView chatImgTypeSelected;

  @NonNull
  public final LinearLayout chatLayoutTypeSelected;

  @NonNull
  public final TextView closeService;

  @NonNull
  public final ImageView imagePick;

  /**
   * Declared as plain View, so bind accepts any view class under the line id; callers must cast
   * before using subclass methods.
   */
  @NonNull
  public final View line;

  @NonNull
  public final ListView lvMore;

  /**
   * The lookup is generic and its result is cast on assignment, so a view with this id but of a
   * different class fails with ClassCastException rather than a null check.
   */
  @NonNull
  public final NavigationBar navigationBar;

  @NonNull
  public final LinearLayout panelBottom;

  @NonNull
  public final RecyclerView quickTips;

  @NonNull
  public final SmileyView smileyView;

  @NonNull
  public final EditText smsEdit;

  @NonNull
  public final TextView tvHelpInfo;

  /**
   * Private; every argument has already passed a null check in bind.
   */
  private ActMessageLayoutBinding(@NonNull LinearLayout rootView, @NonNull ImageView btnSend,
      @NonNull ImageView chatImgTypeSelected, @NonNull LinearLayout chatLayoutTypeSelected,
      @NonNull TextView closeService, @NonNull ImageView imagePick, @NonNull View line,
      @NonNull ListView lvMore, @NonNull NavigationBar navigationBar,
      @NonNull LinearLayout panelBottom, @NonNull RecyclerView quickTips,
      @NonNull SmileyView smileyView, @NonNull EditText smsEdit, @NonNull TextView tvHelpInfo) {
    this.rootView = rootView;
    this.btnSend = btnSend;
    this.chatImgTypeSelected = chatImgTypeSelected;
    this.chatLayoutTypeSelected = chatLayoutTypeSelected;
    this.closeService = closeService;
    this.imagePick = imagePick;
    this.line = line;
    this.lvMore = lvMore;
    this.navigationBar = navigationBar;
    this.panelBottom = panelBottom;
    this.quickTips = quickTips;
    this.smileyView = smileyView;
    this.smsEdit = smsEdit;
    this.tvHelpInfo = tvHelpInfo;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActMessageLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root gets no parent-specific layout params and is not
    // attached anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActMessageLayoutBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // attachToParent is not passed on here: inflating unattached keeps root equal to the layout's
    // root view, and attaching is done separately below. With attachToParent true, parent must be
    // non-null.
    View root = inflater.inflate(R.layout.act_message_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActMessageLayoutBinding bind(@NonNull View rootView) {
    // Shared by all lookups; after a break it still holds the id whose search returned null.
    int id;
    // The labelled block stands in for a chain of nested ifs: any missing view jumps straight to
    // the error code after the block.
    missingId: {
      id = R.id.btn_send;
      ImageView btnSend = ViewBindings.findChildViewById(rootView, id);
      if (btnSend == null) {
        break missingId;
      }

      id = R.id.chat_img_type_selected;
      ImageView chatImgTypeSelected = ViewBindings.findChildViewById(rootView, id);
      if (chatImgTypeSelected == null) {
        break missingId;
      }

      id = R.id.chat_layout_type_selected;
      LinearLayout chatLayoutTypeSelected = ViewBindings.findChildViewById(rootView, id);
      if (chatLayoutTypeSelected == null) {
        break missingId;
      }

      id = R.id.close_service;
      TextView closeService = ViewBindings.findChildViewById(rootView, id);
      if (closeService == null) {
        break missingId;
      }

      id = R.id.image_pick;
      ImageView imagePick = ViewBindings.findChildViewById(rootView, id);
      if (imagePick == null) {
        break missingId;
      }

      id = R.id.line;
      View line = ViewBindings.findChildViewById(rootView, id);
      if (line == null) {
        break missingId;
      }

      id = R.id.lv_more;
      ListView lvMore = ViewBindings.findChildViewById(rootView, id);
      if (lvMore == null) {
        break missingId;
      }

      id = R.id.navigationBar;
      NavigationBar navigationBar = ViewBindings.findChildViewById(rootView, id);
      if (navigationBar == null) {
        break missingId;
      }

      id = R.id.panel_bottom;
      LinearLayout panelBottom = ViewBindings.findChildViewById(rootView, id);
      if (panelBottom == null) {
        break missingId;
      }

      id = R.id.quick_tips;
      RecyclerView quickTips = ViewBindings.findChildViewById(rootView, id);
      if (quickTips == null) {
        break missingId;
      }

      id = R.id.smiley_view;
      SmileyView smileyView = ViewBindings.findChildViewById(rootView, id);
      if (smileyView == null) {
        break missingId;
      }

      id = R.id.sms_edit;
      EditText smsEdit = ViewBindings.findChildViewById(rootView, id);
      if (smsEdit == null) {
        break missingId;
      }

      id = R.id.tv_help_info;
      TextView tvHelpInfo = ViewBindings.findChildViewById(rootView, id);
      if (tvHelpInfo == null) {
        break missingId;
      }

      // The cast requires the layout's root to be a LinearLayout; any other root type throws
      // ClassCastException here, after all thirteen lookups have succeeded.
      return new ActMessageLayoutBinding((LinearLayout) rootView, btnSend, chatImgTypeSelected,
          chatLayoutTypeSelected, closeService, imagePick, line, lvMore, navigationBar, panelBottom,
          quickTips, smileyView, smsEdit, tvHelpInfo);
    }
    // Resolves the int id back to its resource name so that the exception message is readable. For
    // example, if only tv_help_info is missing, the first twelve lookups pass and the message
    // names tv_help_info.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
