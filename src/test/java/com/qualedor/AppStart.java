/*
 * Launches the app from its manifest launcher and waits past every splash screen. It then prints
 * the name and visible texts of the screen it lands on and saves a PNG of that screen's decor
 * view. AppDriver keeps the activity order, and each next screen gets up to 30 seconds.
 */
package com.qualedor;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.qualedor.activities.SCSplashScreenActivity;

/**
 * The start command (README): opens the app from its launcher with the stand-in server up, lets the
 * splash finish, prints the texts of the screen it ends on and writes target/screenshot.png (drawn
 * with Robolectric's native graphics, which the README's command turns on).
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

	@Test
	public void start() throws Exception {
		AppDriver driver = new AppDriver();
		driver.launch();
		driver.waitForNext(30000);
		// One splash can hand over to another, so the wait repeats until a different screen is in
		// front.
		while (driver.current() instanceof SCSplashScreenActivity)
			driver.waitForNext(30000);
		Activity screen = driver.current();
		View root = screen.getWindow().getDecorView();
		System.out.println("Screen: " + screen.getClass().getSimpleName());
		for (String text : AppDriver.texts(root))
			System.out.println("  " + text);
		// A view that has not been laid out has zero size, which createBitmap rejects, so each
		// side is at least 1 pixel.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1),
				Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File png = new File("target/screenshot.png");
		try (OutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screenshot: " + png.getAbsolutePath());
	}
}
