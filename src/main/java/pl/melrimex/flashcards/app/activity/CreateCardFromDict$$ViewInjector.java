package pl.melrimex.flashcards.app.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.ButterKnife.Finder;

import pl.melrimex.flashcards.app.R;
import pl.melrimex.widget.DictDescriptionView;

/**
 * Binds the activity's view fields and click handlers. It must run after setContentView so every
 * id resolves against the inflated layout.
 */
public class CreateCardFromDict$$ViewInjector {
  public static void inject(Finder finder, final pl.melrimex.flashcards.app.activity.CreateCardFromDict activity, Object source) {
    View imageFrontView;
    imageFrontView = finder.findRequiredView(source, R.id.image_front, "field 'mImageFront' and method 'clickImage'");
    activity.mImageFront = (ImageView) imageFrontView;
    imageFrontView.setOnClickListener(new CreateCardFromDict$$ViewInjector$1(activity));
    View imageBackView;
    imageBackView = finder.findRequiredView(source, R.id.image_back, "field 'mImageBack' and method 'clickImage'");
    activity.mImageBack = (ImageView) imageBackView;
    imageBackView.setOnClickListener(new CreateCardFromDict$$ViewInjector$2(activity));
    activity.mFrontContainer = (LinearLayout) finder.findRequiredView(source, R.id.front_container, "field 'mFrontContainer'");
    activity.mBackContainer = (LinearLayout) finder.findRequiredView(source, R.id.back_container, "field 'mBackContainer'");
    activity.mFrontSeparator = (TextView) finder.findRequiredView(source, R.id.text_front, "field 'mFrontSeparator'");
    activity.mBackSeparator = (TextView) finder.findRequiredView(source, R.id.text_back, "field 'mBackSeparator'");
    activity.mDecks = (Spinner) finder.findRequiredView(source, R.id.decks, "field 'mDecks'");
    activity.mDictionary = (DictDescriptionView) finder.findRequiredView(source, R.id.dictionary_description, "field 'mDictionary'");
    finder.findRequiredView(source, R.id.action_cancel, "method 'cancel'").setOnClickListener(new CreateCardFromDict$$ViewInjector$3(activity));
    finder.findRequiredView(source, R.id.action_create, "method 'create'").setOnClickListener(new CreateCardFromDict$$ViewInjector$4(activity));
    finder.findRequiredView(source, R.id.action_add_line, "method 'addLineFront'").setOnClickListener(new CreateCardFromDict$$ViewInjector$5(activity));
    finder.findRequiredView(source, R.id.action_add_line_back, "method 'addLineBack'").setOnClickListener(new CreateCardFromDict$$ViewInjector$6(activity));
    finder.findRequiredView(source, R.id.action_add_image, "method 'addImageFront'").setOnClickListener(new CreateCardFromDict$$ViewInjector$7(activity));
    // Both image buttons call showAddImageMenu, which tells them apart by view id.
    finder.findRequiredView(source, R.id.action_add_image_back, "method 'addImageFront'").setOnClickListener(new CreateCardFromDict$$ViewInjector$8(activity));
  }

  /**
   * Clears the bound view fields. Listeners already set stay on the views.
   */
  public static void reset(pl.melrimex.flashcards.app.activity.CreateCardFromDict activity) {
    activity.mImageFront = null;
    activity.mImageBack = null;
    activity.mFrontContainer = null;
    activity.mBackContainer = null;
    activity.mFrontSeparator = null;
    activity.mBackSeparator = null;
    activity.mDecks = null;
    activity.mDictionary = null;
  }
}
