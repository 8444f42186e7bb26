/*
 * Drives the Login screen against the test server. A good pair opens MainActivity and stores the
 * pair and the raw reply. A rejected pair or an unreachable server stores nothing. A stored pair
 * skips the form, and a pending sign-in survives a screen rotation.
 */
package com.project.freelancehunt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.project.freelancehunt.login.Login;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

public class LoginTest extends AppTestBase {

	@Test
	public void signInStoresTheReplyAndThePairAndOpensMain() {
		MainActivity main = signIn();
		// The header's name and nick show the account the server answered with.
		assertEquals("Иван Иванов", ((TextView) main.findViewById(R.id.name)).getText().toString());
		assertEquals("ivanov", ((TextView) main.findViewById(R.id.nick)).getText().toString());
		Context context = RuntimeEnvironment.getApplication();
		assertEquals("demo-token", new Util.LoginUser(context).getUserName());
		assertEquals("demo-secret", new Util.LoginUser(context).getUserPassword());
		// The raw reply is stored as text, checked here by its login field.
		assertTrue(Util.LoginData.getData(context).contains("\"login\":\"ivanov\""));
	}

	@Test
	public void eachScreenSendsItsScreenView() {
		signIn();
		// Each activity's screen view is expected in the log under the Analytics tag.
		String hits = ShadowLog.getLogsForTag("Analytics").toString();
		assertTrue(hits, hits.contains("screenview: Login"));
		assertTrue(hits, hits.contains("screenview: MainActivity"));
	}

	@Test
	public void aWrongPairOrANetworkFailureShowsTheToastAndStoresNothing() {
		Login login = Robolectric.buildActivity(Login.class).setup().get();
		submit(login, "demo-token", "wrong-secret");
		waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("Ошибка авторизации", ShadowToast.getTextOfLatestToast());
		ShadowToast.reset();
		// With the server stopped the same toast appears, so a network failure is not told apart
		// from a rejected pair.
		server.stop();
		submit(login, "demo-token", "demo-secret");
		waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("Ошибка авторизации", ShadowToast.getTextOfLatestToast());
		assertFalse(login.isFinishing());
		assertNull(shadowOf(login).getNextStartedActivity());
		assertEquals("", new Util.LoginUser(login).getUserName());
		assertEquals("", Util.LoginData.getData(login));
	}

	@Test
	public void aSignInGoesOnWhenTheScreenTurns() {
		// Holds every AsyncTask's work until runAll, so the sign-in request is still pending when
		// the configuration change recreates Login.
		PausedExecutorService requests = new PausedExecutorService();
		ShadowPausedAsyncTask.overrideExecutor(requests);
		ActivityController<Login> controller = Robolectric.buildActivity(Login.class).setup();
		submit(controller.get(), "demo-token", "demo-secret");
		RuntimeEnvironment.setQualifiers("+land");
		controller.configurationChange();
		requests.runAll();
		// controller.get() now gives the recreated activity, so the result has to reach the new
		// instance, not the destroyed one.
		waitUntil(() -> controller.get().isFinishing());
		Intent next = shadowOf(controller.get()).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
	}

	@Test
	public void aStoredUserGoesStraightToMain() {
		// Stored before Login is built, so Login finishes already during setup.
		new Util.LoginUser(RuntimeEnvironment.getApplication()).setUser("demo-token", "demo-secret");
		Login login = Robolectric.buildActivity(Login.class).setup().get();
		assertTrue(login.isFinishing());
		Intent next = shadowOf(login).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
	}
}
