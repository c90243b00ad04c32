/*
 * Reads keyboard settings from Settings.Secure to decide whether the user should be shown a
 * keyboard picker, to look up the display label of an input method, and to write the keyboard
 * state to the log. Input method ids are flattened component names. findInputMethodInfo unflattens
 * one and matches it against the enabled input methods reported by InputMethodManager, and both
 * getInputMethodLabel and logKeyboardState rely on it.
 */
package com.garlevio.android.voicestorm.util;

import android.content.ComponentName;
import android.content.Context;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;

import java.util.List;

public class InputMethodUtils {

    /**
     * Returns true, meaning a picker is needed, unless the default keyboard's package starts with
     * com.google.android.inputmethod or equals the package of the first enabled keyboard. A
     * missing default or one that does not parse also gives true.
     */
    public static boolean isKeyboardPickerNeeded(Context context) {
        String defaultImeId = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.DEFAULT_INPUT_METHOD);
        if (!TextUtils.isEmpty(defaultImeId)) {
            ComponentName component = ComponentName.unflattenFromString(defaultImeId);
            if (component != null) {
                String defaultImePackage = component.getPackageName();
                if (defaultImePackage.startsWith("com.google.android.inputmethod")) {
                    // default keyboard is a Google keyboard
                    return false;
                }
                String enabledImes = Settings.Secure.getString(context.getContentResolver(),
                        Settings.Secure.ENABLED_INPUT_METHODS);
                // The enabled list is a colon-separated string of flattened component names, and
                // only its first entry is compared; for example, "a.b/.X:c.d/.Y" is compared
                // against package a.b.
                String[] enabledImeIds = enabledImes.split(":");
                if (enabledImeIds.length > 0) {
                    ComponentName firstEnabledIme = ComponentName.unflattenFromString(enabledImeIds[0]);
                    if (firstEnabledIme != null && defaultImePackage.equals(firstEnabledIme.getPackageName())) {
                        // default keyboard comes from the same package as the first enabled one
                        return false;
                    }
                }
            }
        }
        // Reached when there is no usable default id, or when the default comes from a package
        // other than both checked ones.
        return true;
    }

    public static CharSequence getDefaultInputMethodLabel(Context context) {
        String defaultInputMethod = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD);
        // Null when no default is set; otherwise the default's label, or null if the default is
        // not among the enabled input methods.
        return !TextUtils.isEmpty(defaultInputMethod) ? getInputMethodLabel(context, defaultInputMethod) : null;
    }

    public static CharSequence getInputMethodLabel(Context context, @NonNull String inputMethodId) {
        InputMethodInfo imeInfo = findInputMethodInfo(context, inputMethodId);
        return imeInfo != null ? imeInfo.loadLabel(context.getPackageManager()) : null;
    }

    /**
     * Returns null when the id does not unflatten, the service is missing, or no enabled input
     * method has that component. ComponentName equality compares both package and class name.
     */
    private static InputMethodInfo findInputMethodInfo(Context context, @NonNull String inputMethodId) {
        ComponentName inputMethodComponent = ComponentName.unflattenFromString(inputMethodId);
        if (inputMethodComponent != null) {
            InputMethodManager inputMethodManager = getInputMethodManager(context);
            if (inputMethodManager != null) {
                List<InputMethodInfo> enabledInputMethods = inputMethodManager.getEnabledInputMethodList();
                for (InputMethodInfo inputMethodInfo : enabledInputMethods) {
                    if (inputMethodComponent.equals(inputMethodInfo.getComponent())) {
                        return inputMethodInfo;
                    }
                }
            }
        }
        return null;
    }

    private static InputMethodManager getInputMethodManager(Context context) {
        // Null when the service is unavailable, and both callers check for that.
        return (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    /**
     * Logs at error level the raw secure settings, each enabled id, each enabled InputMethodInfo
     * and the resolved default label. Two of the settings are read by literal key names rather
     * than Settings constants.
     */
    public static void logKeyboardState(Context context) {
        String defaultInputMethod = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD);
        String selectedInputMethodSubtype = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.SELECTED_INPUT_METHOD_SUBTYPE);
        String enabledInputMethods = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ENABLED_INPUT_METHODS);
        String inputMethodSelectorVisibility = Settings.Secure.getString(context.getContentResolver(), "input_method_selector_visibility");
        String disabledSystemInputMethod = Settings.Secure.getString(context.getContentResolver(), "disabled_system_input_methods");

        Log.e("KeyboardUtils", "defaultInputMethod: " + defaultInputMethod + ", selectedInputMethodSubtype: " + selectedInputMethodSubtype + ", enabledInputMethods: " + enabledInputMethods + ", inputMethodSelectorVisibility: " + inputMethodSelectorVisibility + ", disabledSystemInputMethod: " + disabledSystemInputMethod);

        Log.e("KeyboardUtils", "default InputMethod: " + defaultInputMethod);

        // Splitting on colons puts each enabled id on its own log line.
        String[] enabledImeIds = enabledInputMethods.split(":");
        for (String enabledImeId : enabledImeIds) {
            Log.e("KeyboardUtils", "enabled InputMethod: " + enabledImeId);
        }

        InputMethodManager inputMethodManager = getInputMethodManager(context);
        if (inputMethodManager != null) {
            List<InputMethodInfo> enabledImes = inputMethodManager.getEnabledInputMethodList();
            if (enabledImes == null) {
                Log.e("KeyboardUtils", "no enabled InputMethodInfo's");
            } else {
                Log.e("KeyboardUtils", enabledImes.size() + " enabled InputMethodInfo's");
                for (InputMethodInfo inputMethodInfo : enabledImes) {
                    Log.e("KeyboardUtils", "onCreate: " + inputMethodInfo.loadLabel(context.getPackageManager()) + ": " + inputMethodInfo + ", inputMethodInfo Id: " + inputMethodInfo.getId() + ", inputMethodInfo Component: " + inputMethodInfo.getComponent());
                }
            }
        }
        // Resolution goes through the enabled list, so a default that is set but not enabled is
        // logged as not found.
        InputMethodInfo defaultInputMethodInfo = findInputMethodInfo(context, defaultInputMethod);
        if (defaultInputMethodInfo != null) {
            Log.e("KeyboardUtils", "default InputMethod: " + defaultInputMethodInfo.loadLabel(context.getPackageManager()));
        } else {
            Log.e("KeyboardUtils", "could not find default InoutMethodInfo: " + defaultInputMethod);
        }
    }
}
