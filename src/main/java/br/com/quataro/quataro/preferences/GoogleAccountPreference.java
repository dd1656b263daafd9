/*
 * Preference that stores a Google account e-mail as a string when salvarValor is called.
 */
package br.com.quataro.quataro.preferences;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;

/**
 * Preference para salvar uma conta do Google.
 */
public class GoogleAccountPreference extends Preference {

    public GoogleAccountPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void salvarValor(String email) {
        // If a change listener rejects the new value, nothing is persisted.
        if (callChangeListener(email)) {
            persistString(email);
        }
    }
}
