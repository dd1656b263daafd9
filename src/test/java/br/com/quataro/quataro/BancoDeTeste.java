package br.com.quataro.quataro;

import java.lang.reflect.Field;

import br.com.quataro.quataro.database.DatabaseHelper;

/**
 * Test helper: Robolectric keeps the app's static fields between tests, so each test
 * drops the DatabaseHelper singleton of the test before it and gets a fresh database.
 */
public final class BancoDeTeste {

    private BancoDeTeste() {
    }

    public static void reiniciar() throws Exception {
        // The name must match DatabaseHelper's private static field; renaming that field makes
        // this throw NoSuchFieldException.
        Field instancia = DatabaseHelper.class.getDeclaredField("sInstance");
        instancia.setAccessible(true);
        // The null target is allowed because the field is static.
        instancia.set(null, null);
    }
}
