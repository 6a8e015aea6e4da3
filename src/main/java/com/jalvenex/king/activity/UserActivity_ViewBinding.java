/*
 * Binds UserActivity's view fields by looking up each id under a root view, which defaults to the
 * window's decor view, and clears them again on unbind. Every lookup is required and typed, so a
 * missing id or a view of the wrong class fails during binding. unbind nulls each bound field and
 * drops the target, and a second call throws IllegalStateException.
 */
package com.jalvenex.king.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.TextInputEditText;
import android.view.View;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jalvenex.king.R;

public class UserActivity_ViewBinding implements Unbinder {
  private UserActivity target;

  @UiThread
  public UserActivity_ViewBinding(UserActivity target) {
    // This constructor searches the whole window, so it has to run after setContentView has
    // inflated the layout.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public UserActivity_ViewBinding(UserActivity target, View source) {
    this.target = target;

    // The quoted field name only labels the error raised when the view is missing or of another
    // type.
    target.idNo = Utils.findRequiredViewAsType(source, R.id.id_no, "field 'idNo'", TextInputEditText.class);
    target.clan = Utils.findRequiredViewAsType(source, R.id.clan, "field 'clan'", Spinner.class);
    target.whatIsClan = Utils.findRequiredViewAsType(source, R.id.what_is_clan, "field 'whatIsClan'", TextView.class);
    target.height = Utils.findRequiredViewAsType(source, R.id.height, "field 'height'", TextInputEditText.class);
    target.weight = Utils.findRequiredViewAsType(source, R.id.weight, "field 'weight'", TextInputEditText.class);
    target.gender = Utils.findRequiredViewAsType(source, R.id.gender, "field 'gender'", Spinner.class);
    target.favoriteStars = Utils.findRequiredViewAsType(source, R.id.favorite_stars, "field 'favoriteStars'", TextInputEditText.class);
    target.school = Utils.findRequiredViewAsType(source, R.id.school, "field 'school'", TextInputEditText.class);
    target.qq = Utils.findRequiredViewAsType(source, R.id.qq, "field 'qq'", TextInputEditText.class);
    target.weibo = Utils.findRequiredViewAsType(source, R.id.weibo, "field 'weibo'", TextInputEditText.class);
    target.confirm = Utils.findRequiredViewAsType(source, R.id.confirm, "field 'confirm'", Button.class);
    target.realName = Utils.findRequiredViewAsType(source, R.id.real_name, "field 'realName'", TextInputEditText.class);
    target.playYears = Utils.findRequiredViewAsType(source, R.id.play_years, "field 'playYears'", Spinner.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    UserActivity target = this.target;
    // Clearing target before nulling the fields makes a second unbind throw instead of silently
    // repeating.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.idNo = null;
    target.clan = null;
    target.whatIsClan = null;
    target.height = null;
    target.weight = null;
    target.gender = null;
    target.favoriteStars = null;
    target.school = null;
    target.qq = null;
    target.weibo = null;
    target.confirm = null;
    target.realName = null;
    target.playYears = null;
  }
}
