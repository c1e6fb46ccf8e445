package com.g6677.android.phairsalon;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/**
 * The start command (README), not a test: it asserts nothing and the default test run leaves it
 * out. Robolectric creates the launcher activity as Android does, the main looper runs until the
 * cross-promotion alert shows (or 20 s pass), and the window and each dialog are written to
 * target/ as PNG files, or printed as view trees where Robolectric's native graphics are missing.
 */
public class GameStart extends GameTestBase {

    @Test
    public void start() throws Exception {
        MaternityDoctor activity = launch();
        long end = System.currentTimeMillis() + 20000;
        while (ShadowDialog.getShownDialogs().isEmpty() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        // the dialog's icon comes from the server on a thread of its own
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }

        boolean nativeGraphics = "NATIVE".equals(System.getProperty("robolectric.graphicsMode"));
        if (!nativeGraphics) {
            System.out.println("This machine lacks Robolectric's native graphics: view trees instead of PNG files.");
        }
        show(activity.getWindow().getDecorView(), "target/start-window.png", nativeGraphics);
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = 0; i < dialogs.size(); i++) {
            if (dialogs.get(i).isShowing()) {
                show(dialogs.get(i).getWindow().getDecorView(), "target/start-dialog-" + i + ".png", nativeGraphics);
            }
        }

        System.out.println("\nThe spread server received:");
        for (String action : new String[] {"start", "startApp", "adsView", "startMore", "adsClick"}) {
            System.out.println("  " + action + ": " + server.getRequests(action));
        }
        System.out.println("\nThe app logged:");
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            System.out.println("  " + item.tag.trim() + ": " + item.msg);
        }
    }

    private static void show(View view, String file, boolean nativeGraphics) throws Exception {
        if (!nativeGraphics) {
            System.out.println(file.replace(".png", "") + ":");
            printTree(view, "  ");
            return;
        }
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("wrote " + file + " (" + view.getWidth() + "x" + view.getHeight() + ")");
    }

    private static void printTree(View view, String indent) {
        String id = "";
        if (view.getId() != View.NO_ID) {
            try {
                id = " #" + view.getResources().getResourceEntryName(view.getId());
            } catch (android.content.res.Resources.NotFoundException generated) {
                id = " #" + Integer.toHexString(view.getId());
            }
        }
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        System.out.println(indent + view.getClass().getSimpleName() + id + text
                + (view.getVisibility() == View.VISIBLE ? "" : " (hidden)")
                + " " + view.getWidth() + "x" + view.getHeight());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTree(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
