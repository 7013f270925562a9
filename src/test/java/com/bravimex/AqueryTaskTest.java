/*
 * Tests that AqueryTask hands each outcome of a request to the matching hook of its responder
 * fragment: the start hook's answer decides whether a request is sent, a JSON body reaches the
 * success hook, an HTTP error reaches the error hook, and a body that is not JSON fails a JSON
 * request but succeeds as a string request. Because callbacks arrive through the main looper, each
 * test idles it with settle or waitFor.
 */
package com.bravimex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.androidquery.callback.AjaxStatus;
import com.bravimex.controller.AqueryTask;
import com.bravimex.fragments.ParentFragment;
import com.bravimex.helpers.Constants;

import org.json.JSONObject;
import org.junit.Test;

public class AqueryTaskTest extends AppTestBase {

	/**
	 * Records what each hook received; answer is what the start hook returns, false unless a test
	 * sets it.
	 */
	public static class Responder extends ParentFragment {
		boolean answer;
		String started;
		Object result;
		AjaxStatus error;

		@Override
		public boolean onAqueryServiceStart(String message) {
			started = message;
			return answer;
		}

		@Override
		public void onAqueryServiceSuccess(String url, Object object) {
			result = object;
		}

		@Override
		public void onAqueryServiceError(String url, AjaxStatus status) {
			error = status;
		}
	}

	@Test
	public void startHookThatAnswersFalseSendsNothing() {
		Responder responder = new Responder();
		// The non-null message makes the start hook run, and its false answer is expected to stop
		// the request, so after 1.5 s neither result nor error is set.
		new AqueryTask(app(), responder).sendRequest(Constants.GET_COUNTRIES_URL, "Cargando");
		settle(1500);
		assertEquals("Cargando", responder.started);
		assertTrue(responder.result == null && responder.error == null);
	}

	@Test
	public void successReachesResponder() throws Exception {
		final Responder responder = new Responder();
		new AqueryTask(app(), responder).sendRequest(Constants.GET_COUNTRIES_URL, null);
		waitFor(() -> responder.result != null);
		// With a null message the start hook is expected not to run at all.
		assertNull(responder.started);
		assertEquals("Colombia", ((JSONObject) responder.result).getJSONArray("get_countries")
				.getJSONObject(1).getString("country_name"));
	}

	@Test
	public void httpErrorReachesResponder() {
		final Responder responder = new Responder();
		responder.answer = true;
		// Country 99 is expected to get a 404; answer is true so a start hook called for the empty
		// message lets the request go.
		new AqueryTask(app(), responder).sendRequest(Constants.GET_HOME_SLIDER_URL + Constants.COUNTRY_PARAM + 99, "");
		waitFor(() -> responder.error != null);
		assertEquals(404, responder.error.getCode());
		assertNull(responder.result);
	}

	@Test
	public void nonJsonBodyIsAnErrorButAStringSuccess() {
		final Responder json = new Responder();
		final Responder text = new Responder();
		// The same HTML page is fetched once as JSON and once as a string, and both run at once.
		String page = Constants.FILES_BASE_URL + "html/promocion.html";
		new AqueryTask(app(), json).sendRequest(page, null);
		new AqueryTask(app(), text).sendStringRequest(page, null);
		waitFor(() -> json.error != null && text.result != null);
		assertNull(json.result);
		assertTrue(((String) text.result).contains("<h1>Promoción del mes</h1>"));
	}
}
