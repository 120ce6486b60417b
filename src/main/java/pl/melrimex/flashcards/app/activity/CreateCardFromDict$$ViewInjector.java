/*
 * Binds the views of the card-from-dictionary screen to CreateCardFromDict's public fields and
 * routes each clickable view to one activity method. inject looks up every view in source through
 * the Finder, which fails with the given description when an id is absent, then casts it, stores
 * it and attaches a debouncing click listener. reset sets the same eight fields back to null. Each
 * nested listener keeps the activity and forwards doClick to a single method. Both image views
 * share showImageOptions, and both add-image buttons share showAddImageMenu, which tells front
 * from back by the view it receives.
 */
package pl.melrimex.flashcards.app.activity;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.ButterKnife.Finder;
import butterknife.internal.DebouncingOnClickListener;

import pl.melrimex.flashcards.app.R;
import pl.melrimex.widget.DictDescriptionView;

public class CreateCardFromDict$$ViewInjector {
  /**
   * The description strings are only used to name the field or method in the error raised when a
   * required id is missing from source.
   */
  public static void inject(Finder finder, final pl.melrimex.flashcards.app.activity.CreateCardFromDict activity, Object source) {
    View imageFrontView;
    // The image views are both stored and given a listener, so the lookup result is held in a
    // local instead of being looked up twice.
    imageFrontView = finder.findRequiredView(source, R.id.image_front, "field 'mImageFront' and method 'showImageOptions'");
    activity.mImageFront = (ImageView) imageFrontView;
    imageFrontView.setOnClickListener(new FrontImageClickListener(activity));
    View imageBackView;
    imageBackView = finder.findRequiredView(source, R.id.image_back, "field 'mImageBack' and method 'showImageOptions'");
    activity.mImageBack = (ImageView) imageBackView;
    imageBackView.setOnClickListener(new BackImageClickListener(activity));
    activity.mFrontContainer = (LinearLayout) finder.findRequiredView(source, R.id.front_container, "field 'mFrontContainer'");
    activity.mBackContainer = (LinearLayout) finder.findRequiredView(source, R.id.back_container, "field 'mBackContainer'");
    activity.mFrontSeparator = (TextView) finder.findRequiredView(source, R.id.text_front, "field 'mFrontSeparator'");
    activity.mBackSeparator = (TextView) finder.findRequiredView(source, R.id.text_back, "field 'mBackSeparator'");
    activity.mDecks = (Spinner) finder.findRequiredView(source, R.id.decks, "field 'mDecks'");
    activity.mDictionary = (DictDescriptionView) finder.findRequiredView(source, R.id.dictionary_description, "field 'mDictionary'");
    // Views bound only to a method are not stored; the listener goes straight onto the view that
    // was found.
    finder.findRequiredView(source, R.id.action_cancel, "method 'cancel'").setOnClickListener(new CancelClickListener(activity));
    finder.findRequiredView(source, R.id.action_create, "method 'saveCard'").setOnClickListener(new CreateClickListener(activity));
    finder.findRequiredView(source, R.id.action_add_line, "method 'addFrontLineAction'").setOnClickListener(new AddFrontLineClickListener(activity));
    finder.findRequiredView(source, R.id.action_add_line_back, "method 'addBackLineAction'").setOnClickListener(new AddBackLineClickListener(activity));
    // The front and back add-image buttons get separate listener classes but reach the same
    // method, which compares the button id with action_add_image to pick the side.
    finder.findRequiredView(source, R.id.action_add_image, "method 'showAddImageMenu'").setOnClickListener(new AddFrontImageClickListener(activity));
    finder.findRequiredView(source, R.id.action_add_image_back, "method 'showAddImageMenu'").setOnClickListener(new AddBackImageClickListener(activity));
  }

  /**
   * Clears only the fields that inject assigned; listeners already attached to the views stay on
   * them.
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

  /**
   * The debouncing base class filters rapid repeat clicks before doClick runs, so one burst of
   * taps opens one popup.
   */
  private static final class FrontImageClickListener extends DebouncingOnClickListener {
    final CreateCardFromDict activity;

    FrontImageClickListener(CreateCardFromDict activity) {
      this.activity = activity;
    }

    @Override
    public void doClick(View view) {
      // The cast holds because this listener is attached only to image_front, which inject has
      // already cast to ImageView.
      activity.showImageOptions((ImageView) view);
    }
  }

  private static final class BackImageClickListener extends DebouncingOnClickListener {
    final CreateCardFromDict activity;

    BackImageClickListener(CreateCardFromDict activity) {
      this.activity = activity;
    }

    @Override
    public void doClick(View view) {
      activity.showImageOptions((ImageView) view);
    }
  }

  private static final class CancelClickListener extends DebouncingOnClickListener {
    final CreateCardFromDict activity;

    CancelClickListener(CreateCardFromDict activity) {
      this.activity = activity;
    }

    @Override
    public void doClick(View view) {
      activity.cancel();
    }
  }

  private static final class CreateClickListener extends DebouncingOnClickListener {
    final CreateCardFromDict activity;

    CreateClickListener(CreateCardFromDict activity) {
      this.activity = activity;
    }

    @Override
    public void doClick(View view) {
      // Duplicate detection and the confirm dialog happen inside saveCard; this listener only
      // triggers it.
      activity.saveCard();
    }
  }

  private static final class AddFrontLineClickListener extends DebouncingOnClickListener {
    final CreateCardFromDict activity;

    AddFrontLineClickListener(CreateCardFromDict activity) {
      this.activity = activity;
    }

    @Override
    public void doClick(View view) {
      activity.addFrontLineAction();
    }
  }

  private static final class AddBackLineClickListener extends DebouncingOnClickListener {
    final CreateCardFromDict activity;

    AddBackLineClickListener(CreateCardFromDict activity) {
      this.activity = activity;
    }

    @Override
    public void doClick(View view) {
      activity.addBackLineAction();
    }
  }

  private static final class AddFrontImageClickListener extends DebouncingOnClickListener {
    final CreateCardFromDict activity;

    AddFrontImageClickListener(CreateCardFromDict activity) {
      this.activity = activity;
    }

    @Override
    public void doClick(View view) {
      // The cast to ImageButton requires action_add_image to be an ImageButton in the layout; any
      // other widget fails here with ClassCastException.
      activity.showAddImageMenu((ImageButton) view);
    }
  }

  private static final class AddBackImageClickListener extends DebouncingOnClickListener {
    final CreateCardFromDict activity;

    AddBackImageClickListener(CreateCardFromDict activity) {
      this.activity = activity;
    }

    @Override
    public void doClick(View view) {
      // Same method as the front button; the id of the passed view is what selects the back side.
      activity.showAddImageMenu((ImageButton) view);
    }
  }
}
