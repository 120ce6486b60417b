package pl.melrimex.flashcards.app.activity;

import pl.melrimex.flashcards.app.core.Application;
import pl.melrimex.utils.Permission;
import pl.melrimex.utils.bitmaps.CameraPhotoProvider;

class CreateCardFromDict$6$1 implements Permission.Callback {
  final CreateCardFromDict$6 outer;

  CreateCardFromDict$6$1(CreateCardFromDict$6 outer) {
    this.outer = outer;
  }

  /**
   * Starts the camera request for the stored side. 0 is front and 1 is back, matching sideFront
   * and sideBack in the activity.
   */
  @Override
  public void onGranted(String permission) {

    outer.activity.photoProvider = new CameraPhotoProvider(outer.activity);
    outer.activity.photoProvider.requestPhoto(outer.front ? 0 : 1, outer.text);
    Application.getInstance().sendEvent("ImageDict", "CameraPhoto", "");

  }

  @Override
  public void onDenied(String permission) {

    outer.activity.photoProvider = new CameraPhotoProvider(outer.activity);
    outer.activity.photoProvider.requestPhoto(outer.front ? 0 : 1, outer.text);
    Application.getInstance().sendEvent("ImageDict", "CameraPhoto", "");

  }
}
