/*
 * Polls the guide repository with real sleeps while draining the main looper, then reads the
 * adapter, the overlay and the shadow video view, and finally draws the decor view into a bitmap.
 * Native graphics mode is what makes that drawing produce real pixels.
 */
package com.ralroren;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.ralroren.data.EpgRepository;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The README's example: starts the player, lets the guide load from the stub server, prints what
 * it shows and saves the screen as target/player.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PlayerExample {
    @Test
    public void run() throws Exception {
        PlayerActivity activity = Robolectric.buildActivity(PlayerActivity.class).setup().get();
        // At most 100 rounds of 100 ms, about ten seconds; if the current programme never appears,
        // the example still goes on and prints what it has.
        for (int i = 0; i < 100 && EpgRepository.getInstance().getCurrentProgram("news.one") == null; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        for (int i = 0; i < activity.channelAdapter.getCount(); i++) {
            System.out.println("Channel " + (i + 1) + ": " + activity.channelAdapter.getChannel(i).getName());
        }
        System.out.println("Overlay: " + activity.overlayChannel.getText() + " | " + activity.overlayProgram.getText());
        System.out.println("Playing: " + shadowOf(activity.videoView).getVideoURIString());
        View screen = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // FileOutputStream needs the target directory to exist; PNG is lossless, so the quality
        // value of 100 has no effect.
        try (FileOutputStream out = new FileOutputStream("target/player.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen saved as target/player.png");
    }
}
