/*
 * Robolectric shadow that takes the place of DrawableInflater's constructor, running the real
 * constructor on the same object with a different class loader.
 */
package pl.melrimex.flashcards.app;

import android.content.res.Resources;
import android.graphics.drawable.DrawableInflater;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import static org.robolectric.shadow.api.Shadow.invokeConstructor;

/**
 * Host glue for Robolectric: appcompat 23's TintResources is made with the old Resources constructor,
 * which gives it the system class loader. On a device that loader holds the framework; under Robolectric
 * it holds the uninstrumented android-all jar, so framework drawables named by class (the default
 * ProgressBar's) fail to cast. Drawables are inflated with the framework's own class loader instead.
 */
@Implements(DrawableInflater.class)
public class ShadowDrawableInflater {
    /**
     * The instance under construction; invokeConstructor initialises its fields.
     */
    @RealObject private DrawableInflater realInflater;

    @Implementation
    protected void __constructor__(Resources res, ClassLoader classLoader) {
        // The classLoader argument is ignored; every inflater gets the loader that loaded
        // DrawableInflater itself, whatever Resources passed.
        invokeConstructor(DrawableInflater.class, realInflater, ClassParameter.from(Resources.class, res),
                ClassParameter.from(ClassLoader.class, DrawableInflater.class.getClassLoader()));
    }
}
