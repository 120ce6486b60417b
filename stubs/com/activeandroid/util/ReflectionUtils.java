// Stand-in for ActiveAndroid (a fork of it): type checks used by the serializers.
package com.activeandroid.util;

import com.activeandroid.LazyField;
import com.activeandroid.Model;

public final class ReflectionUtils {
    /**
     * Model itself and abstract subclasses count as models here, unlike ActiveAndroid.
     */
    public static boolean isModel(Class<?> type) {
        return isSubclassOf(type, Model.class);
    }

    public static boolean isLazy(Class<?> type) {
        return isSubclassOf(type, LazyField.class);
    }

    public static boolean isSubclassOf(Class<?> type, Class<?> superClass) {
        return superClass.isAssignableFrom(type);
    }
}
