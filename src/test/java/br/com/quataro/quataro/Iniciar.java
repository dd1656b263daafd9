/*
 * Runs the nested Robolectric test class through JUnitCore from a plain main, prints each failure
 * trace and exits with 0 or 1. The test builds MainActivity at a fixed 360x640dp xhdpi screen with
 * native graphics and drains the main looper. It then walks the visible view tree, printing
 * non-empty texts and a marker for the add button, and draws the decor view into
 * target/quataro.png.
 */
package br.com.quataro.quataro;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import br.com.quataro.quataro.activities.MainActivity;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/**
 * The start: launches MainActivity under Robolectric (the app's host on this machine), prints
 * what the main screen shows and saves a screenshot of it to target/quataro.png.
 */
public class Iniciar {

    public static void main(String[] args) {
        // runClasses blocks until the test has finished. Only failures are printed here; a passing
        // run shows just the test's own output.
        Result resultado = JUnitCore.runClasses(TelaPrincipal.class);
        for (Failure falha : resultado.getFailures()) {
            System.err.println(falha.getTrace());
        }
        // Robolectric leaves threads running that would keep exec:java waiting
        System.exit(resultado.wasSuccessful() ? 0 : 1);
    }

    /**
     * Native graphics mode lets draw produce real pixels; the qualifiers fix screen size and
     * density, so the screenshot has stable dimensions.
     */
    @RunWith(RobolectricTestRunner.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public static class TelaPrincipal {

        @Test
        public void mostrar() throws Exception {
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            // Without idling, work posted during setup, such as tab creation, could still be
            // pending when the tree is read.
            shadowOf(getMainLooper()).idle();
            View tela = activity.getWindow().getDecorView();

            System.out.println("Quataro - tela principal:");
            imprimir(tela);

            // Uses the decor view's laid-out size, which must be nonzero because createBitmap
            // rejects a zero width or height.
            Bitmap bitmap = Bitmap.createBitmap(tela.getWidth(), tela.getHeight(), Bitmap.Config.ARGB_8888);
            tela.draw(new Canvas(bitmap));
            File arquivo = new File("target", "quataro.png");
            // The result of mkdirs is ignored, so a directory that cannot be created shows up as
            // an exception from FileOutputStream.
            arquivo.getParentFile().mkdirs();
            try (OutputStream saida = new FileOutputStream(arquivo)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, saida);
            }
            System.out.println("Screenshot: " + arquivo.getAbsolutePath());
        }

        private void imprimir(View view) {
            // isShown is false for any view with a hidden ancestor, so a hidden subtree is skipped
            // along with its root.
            if (!view.isShown()) return;
            if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
                System.out.println("  " + ((TextView) view).getText());
            } else if (view.getId() == R.id.fab) {
                System.out.println("  [+] nova conta");
            }
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    imprimir(((ViewGroup) view).getChildAt(i));
                }
            }
        }
    }
}
