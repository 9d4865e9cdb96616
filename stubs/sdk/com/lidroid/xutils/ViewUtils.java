// Stand-in for xUtils 2's ViewUtils (not served by any registry): binds @ViewInject fields and
// @OnClick methods of an activity by reflection.
package com.lidroid.xutils;

import android.app.Activity;
import android.util.Log;
import android.view.View;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ViewUtils {
    private static final String TAG = "ViewUtils";

    private ViewUtils() {
    }

    /**
     * Walks the activity's class and its superclasses (up to the framework classes), setting each
     * {@link ViewInject} field to {@code activity.findViewById(id)} and giving each view named by an
     * {@link OnClick} method a click listener that calls that method with the clicked view.
     */
    public static void inject(Activity activity) {
        Class<?> cls = activity.getClass();
        while (cls != null && !isFrameworkClass(cls)) {
            injectFields(activity, cls);
            injectClickMethods(activity, cls);
            cls = cls.getSuperclass();
        }
    }

    private static boolean isFrameworkClass(Class<?> cls) {
        String name = cls.getName();
        return name.startsWith("android.") || name.startsWith("java.") || name.startsWith("javax.");
    }

    private static void injectFields(Activity activity, Class<?> cls) {
        for (Field field : cls.getDeclaredFields()) {
            ViewInject inject = field.getAnnotation(ViewInject.class);
            if (inject == null) {
                continue;
            }
            View view = activity.findViewById(inject.value());
            if (view == null) {
                Log.w(TAG, "no view for @ViewInject field " + cls.getName() + "." + field.getName());
            }
            try {
                field.setAccessible(true);
                field.set(activity, view);
            } catch (IllegalAccessException e) {
                throw new IllegalStateException("cannot set field " + field.getName(), e);
            } catch (IllegalArgumentException e) {
                throw new IllegalStateException("field " + field.getName() + " cannot hold "
                        + view.getClass().getName(), e);
            }
        }
    }

    private static void injectClickMethods(final Activity activity, Class<?> cls) {
        for (final Method method : cls.getDeclaredMethods()) {
            OnClick onClick = method.getAnnotation(OnClick.class);
            if (onClick == null) {
                continue;
            }
            method.setAccessible(true);
            View.OnClickListener listener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        method.invoke(activity, v);
                    } catch (IllegalAccessException e) {
                        throw new IllegalStateException("cannot call " + method.getName(), e);
                    } catch (InvocationTargetException e) {
                        Throwable cause = e.getCause();
                        if (cause instanceof RuntimeException) {
                            throw (RuntimeException) cause;
                        }
                        if (cause instanceof Error) {
                            throw (Error) cause;
                        }
                        throw new IllegalStateException(cause);
                    }
                }
            };
            for (int id : onClick.value()) {
                View view = activity.findViewById(id);
                if (view == null) {
                    Log.w(TAG, "no view " + id + " for @OnClick method " + method.getName());
                    continue;
                }
                view.setOnClickListener(listener);
            }
        }
    }
}
