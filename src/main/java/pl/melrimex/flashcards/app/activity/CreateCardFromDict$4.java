package pl.melrimex.flashcards.app.activity;

import android.support.v7.widget.PopupMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import pl.melrimex.flashcards.app.R;

class CreateCardFromDict$4 implements PopupMenu.OnMenuItemClickListener {
  final CreateCardFromDict activity;
final ImageView imageView;

  CreateCardFromDict$4(CreateCardFromDict activity, ImageView imageView) {
    this.imageView = imageView;
    this.activity = activity;
  }

  /**
   * Delete clears both the view and the stored bitmap for the matching side, after which saveCard
   * requires text on that side. Other items return false.
   */
  @Override public boolean onMenuItemClick(MenuItem item) {
    boolean result = false;
    switch (item.getItemId()) {

      case R.id.delete_image:
        imageView.setImageBitmap(null);
        imageView.setVisibility(View.GONE);
        if (imageView == activity.mImageFront) {
          activity.frontBitmap = null;
        } else {
          activity.backBitmap = null;
        }
        result = true;
        break;
    }

    return result;
    }
}
