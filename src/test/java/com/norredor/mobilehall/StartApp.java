package com.norredor.mobilehall;

import static com.norredor.mobilehall.OperatorStandIn.waitFor;
import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norredor.mobilehall.app.MainActivity;
import com.norredor.mobilehall.widget.EcoGallery;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start: runs the launcher screen in Robolectric against the operator stand-in, prints what
 * the home screen shows and saves a picture of it as target/home.png. Not a test (the test command
 * does not pick it up); README gives the command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Rule
    public OperatorStandIn standIn = new OperatorStandIn();

    @Test
    public void start() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The home screen asks for the storage permission twice: for the update check (0) and for
        // the push SDK (2). The user grants the first; the system cancels the second, which came
        // while the first was open.
        main.onRequestPermissionsResult(0, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        main.onRequestPermissionsResult(2, new String[0], new int[0]);

        LinearLayout dots = main.findViewById(R.id.layout_dot);
        EcoGallery gallery = main.findViewById(R.id.vp_content);
        waitFor(() -> dots.getChildCount() > 0 && gallery.getChildCount() > 0);
        long settle = System.currentTimeMillis() + 1500;
        waitFor(() -> System.currentTimeMillis() > settle);

        View screen = main.getWindow().getDecorView();
        System.out.println("== The home screen shows:");
        print(screen);

        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));
        File file = new File("target/home.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== Picture: " + file.getAbsolutePath());
    }

    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
