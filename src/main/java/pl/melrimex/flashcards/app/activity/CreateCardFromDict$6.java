package pl.melrimex.flashcards.app.activity;

import android.Manifest;
import android.support.v7.widget.PopupMenu;
import android.view.MenuItem;

import pl.melrimex.flashcards.app.R;
import pl.melrimex.flashcards.app.core.Application;
import pl.melrimex.flashcards.app.core.GoogleSearchProvider;
import pl.melrimex.utils.bitmaps.GalleryPhotoProvider;

/**
 * Image source menu. Each item sets activity.photoProvider before requesting, because
 * onActivityResult reads the image URI from whichever provider was set last.
 */
class CreateCardFromDict$6 implements PopupMenu.OnMenuItemClickListener {
  final CreateCardFromDict activity;
final boolean front;
final java.lang.String text;

  CreateCardFromDict$6(CreateCardFromDict activity, boolean front, java.lang.String text) {
    this.text = text;
    this.front = front;
    this.activity = activity;
  }

  @Override public boolean onMenuItemClick(MenuItem item) {
    boolean result = false;
    switch (item.getItemId()) {

      case R.id.action_google:
        activity.photoProvider = new GoogleSearchProvider(activity);
        // Side code 0 or 1 must match sideFront and sideBack, since it comes back as the request
        // code.
        activity.photoProvider.requestPhoto(front ? 0 : 1, text);
        Application.getInstance().sendEvent("ImageDict", "GooglePhoto", "");

        result = true;
        break;

      case R.id.action_camera:
        // The camera request waits for the permission callback, which sets the provider itself.
        activity.permission.request(activity, Manifest.permission.CAMERA, new CreateCardFromDict$6$1(this));

        result = true;
        break;

      case R.id.action_select_file:
        activity.photoProvider = new GalleryPhotoProvider(activity);
        activity.photoProvider.requestPhoto(front ? 0 : 1, text);
        Application.getInstance().sendEvent("ImageDict", "GalleryPhoto", "");
        result = true;
        break;
    }

    return result;
    }
}
