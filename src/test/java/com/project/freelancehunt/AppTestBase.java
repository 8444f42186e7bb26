package com.project.freelancehunt;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.EditText;
import android.widget.ListView;

import com.project.freelancehunt.login.Login;

import apistub.ApiServer;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** Each test runs against a fresh API stand-in, signed in through the Login screen. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class AppTestBase {
	protected ApiServer server;

	@Before
	public void startServer() throws Exception {
		server = ApiServer.start();
		Util.URL_BASE = server.base();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Runs the main looper, its clock in step, until the condition holds, for at most ten seconds. */
	public static void waitUntil(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
			if (condition.getAsBoolean())
				return;
			assertTrue("timed out", System.currentTimeMillis() < end);
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** Types the pair into Login's two fields and taps send. */
	protected static void submit(Login login, String token, String secret) {
		((EditText) login.findViewById(R.id.editText1)).setText(token);
		((EditText) login.findViewById(R.id.editText2)).setText(secret);
		login.findViewById(R.id.send).performClick();
	}

	/** Signs in as the stand-in's account and opens the MainActivity that Login starts. */
	protected MainActivity signIn() {
		Login login = Robolectric.buildActivity(Login.class).setup().get();
		submit(login, "demo-token", "demo-secret");
		waitUntil(login::isFinishing);
		Intent next = shadowOf(login).getNextStartedActivity();
		MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		waitUntil(() -> true);
		return main;
	}

	protected static Fragment content(MainActivity main) {
		return main.getSupportFragmentManager().findFragmentById(R.id.content_frame);
	}

	protected static void click(ListView list, int position) {
		list.performItemClick(null, position, position);
		shadowOf(Looper.getMainLooper()).idle();
	}
}
