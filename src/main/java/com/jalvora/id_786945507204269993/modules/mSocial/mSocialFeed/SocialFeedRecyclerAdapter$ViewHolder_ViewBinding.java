/*
 * Binds the views of one feed row to the fields of a SocialFeedRecyclerAdapter.ViewHolder,
 * following the Butter Knife Unbinder contract. The constructor looks up each view by id in the
 * inflated row and casts it to the field's type, failing if a required view is absent or of the
 * wrong type. unbind later clears those fields and may run once per binding.
 */
package com.jalvora.id_786945507204269993.modules.mSocial.mSocialFeed;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jalvora.id_786945507204269993.R;
import com.jalvora.id_786945507204269993.application.util.APSImageView;
import com.jalvora.id_786945507204269993.font.CustomTextView;
import com.jalvora.id_786945507204269993.font.IonIconsTextView;

public class SocialFeedRecyclerAdapter$ViewHolder_ViewBinding<T extends SocialFeedRecyclerAdapter.ViewHolder> implements Unbinder {
  protected T target;

  /**
   * Runs through ButterKnife.bind with the holder and its row view. The quoted field names appear
   * only in the error thrown when a lookup fails.
   */
  public SocialFeedRecyclerAdapter$ViewHolder_ViewBinding(T target, View source) {
    this.target = target;

    target.text = Utils.findRequiredViewAsType(source, R.id.socialFeed_bodyText, "field 'text'", CustomTextView.class);
    target.textAuthour = Utils.findRequiredViewAsType(source, R.id.socialFeed_author, "field 'textAuthour'", CustomTextView.class);
    target.image = Utils.findRequiredViewAsType(source, R.id.socialFeed_image, "field 'image'", APSImageView.class);
    target.logo = Utils.findRequiredViewAsType(source, R.id.socialFeed_logo, "field 'logo'", APSImageView.class);
    target.imageLiked = Utils.findRequiredViewAsType(source, R.id.socialFeed_likes, "field 'imageLiked'", IonIconsTextView.class);
    target.imageComments = Utils.findRequiredViewAsType(source, R.id.socialFeed_iconTextBubble, "field 'imageComments'", IonIconsTextView.class);
    target.textLikes = Utils.findRequiredViewAsType(source, R.id.socialFeed_likesText, "field 'textLikes'", CustomTextView.class);
    target.textComments = Utils.findRequiredViewAsType(source, R.id.socialFeed_comments, "field 'textComments'", CustomTextView.class);
    target.textCreatedAt = Utils.findRequiredViewAsType(source, R.id.socialFeed_createdAt, "field 'textCreatedAt'", CustomTextView.class);
    target.textDateLastComment = Utils.findRequiredViewAsType(source, R.id.socialFeed_dateLastComment, "field 'textDateLastComment'", CustomTextView.class);
    // These two targets are plain Views, so findRequiredView is used with no type cast.
    target.paintForegroundColor = Utils.findRequiredView(source, R.id.socialFeed_paintForegroundColor, "field 'paintForegroundColor'");
    target.dividerOne = Utils.findRequiredView(source, R.id.socialFeed_dividerOne, "field 'dividerOne'");
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A second unbind throws here instead of doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.text = null;
    target.textAuthour = null;
    target.image = null;
    target.logo = null;
    target.imageLiked = null;
    target.imageComments = null;
    target.textLikes = null;
    target.textComments = null;
    target.textCreatedAt = null;
    target.textDateLastComment = null;
    target.paintForegroundColor = null;
    target.dividerOne = null;

    // Dropping the reference releases the holder and also marks this binding as spent for the
    // check above.
    this.target = null;
  }
}
