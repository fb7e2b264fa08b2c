// Stand-in for the Android host: the start command. It launches SplashAct under Robolectric and
// follows the app until the first screen that waits for the user (WelcomeAct), printing each
// screen's texts and writing its PNG to target/screens.
package com.alrorix.myambrogio.host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import android.app.Activity;
import android.content.Intent;

import com.alrorix.myambrogio.SplashAct;
import com.alrorix.myambrogio.WelcomeAct;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		System.out.println("StandInServer on " + Host.start().base());
		Activity screen = Host.launch(SplashAct.class, new Intent(Intent.ACTION_MAIN));
		while (screen != null) {
			Host.startServices();
			Host.settle();
			String name = screen.getClass().getSimpleName();
			System.out.println("== " + name + " -> " + Host.picture(screen, name));
			System.out.print(Host.texts(screen.getWindow().getDecorView()));
			if (screen instanceof WelcomeAct)
				return;
			screen = Host.next();
		}
		throw new AssertionError("the app stopped before WelcomeAct");
	}
}
