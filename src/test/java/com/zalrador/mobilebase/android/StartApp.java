/*
 * Runs the real start-up path and renders the result to a PNG. The activity's decor view is drawn
 * full screen onto one bitmap, and a showing dialog, if any, is drawn on top, centered at nine
 * tenths of the screen width. draw lays out a view at its measured size, first measuring it to the
 * full screen when no width is given.
 */
package com.zalrador.mobilebase.android;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.DisplayMetrics;
import android.view.View;

import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * Starts the app as a user would, under Robolectric, against the server stand-in: settings
 * entered, launched from the launcher, agreement accepted, sign-in run. Prints the texts of the
 * screen and of the dialog on top, and saves them as target/start.png. Run only when asked (see
 * the README).
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppHarness {
    @Test
    public void start() throws Exception {
        // Removing eula makes the agreement dialog appear on launch.
        prefs().edit().remove("eula").commit();
        launch();
        System.out.println("Agreement:\n" + dialog());
        pressDialogButton("Agree");
        System.out.println("Screen:\n" + screen());
        System.out.println("Dialog:\n" + dialog());

        DisplayMetrics display = activity.getResources().getDisplayMetrics();
        Bitmap bitmap = Bitmap.createBitmap(display.widthPixels, display.heightPixels, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        draw(activity.getWindow().getDecorView(), canvas, 0);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            View window = dialog.getWindow().getDecorView();
            // On a 1080-pixel-wide display the dialog gets 972 pixels and is shifted right by
            // (1080 - 972) / 2 = 54.
            int width = display.widthPixels * 9 / 10;
            // The height is AT_MOST the screen, so the dialog takes only what its content needs,
            // and that measured height then centers it vertically.
            window.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(display.heightPixels, View.MeasureSpec.AT_MOST));
            canvas.translate((display.widthPixels - width) / 2f, (display.heightPixels - window.getMeasuredHeight()) / 2f);
            draw(window, canvas, width);
        }
        try (FileOutputStream png = new FileOutputStream("target/start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        }
        System.out.println("Saved target/start.png");
    }

    static void draw(View view, Canvas canvas, int width) {
        DisplayMetrics display = view.getResources().getDisplayMetrics();
        // Callers pass 0 when the view has not been measured, so it is measured to exactly the
        // screen size; a nonzero width means it was measured already.
        if (width == 0) {
            view.measure(View.MeasureSpec.makeMeasureSpec(display.widthPixels, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(display.heightPixels, View.MeasureSpec.EXACTLY));
        }
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        view.draw(canvas);
    }
}
