/*
 * Exercises the asynchronous HTTP request class against the running test server: a GET and a POST
 * deliver their body to the listener, and an HTTP error status or a refused connection delivers a
 * null body plus an exception. Each request finishes on another thread, so every check first polls
 * until the listener has fired.
 */
package com.pelmezo.medicreservation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.pelmezo.network.JwHttpRequest;

import java.util.concurrent.atomic.AtomicReference;

import org.apache.http.client.HttpResponseException;
import org.junit.Test;

public class NetworkTest extends AppTest {

	/**
	 * Wraps one request so a test can read both listener arguments; the reference turns non-null
	 * only inside the callback, which is what the wait relies on.
	 */
	private static Object[] request(String url, int type) {
		AtomicReference<Object[]> answer = new AtomicReference<>();
		new JwHttpRequest(url, type, (response, error) -> answer.set(new Object[] { response, error }))
				.startAsyncRequest();
		waitFor(() -> answer.get() != null);
		return answer.get();
	}

	@Test
	public void getAndPostHandTheResponseToTheListener() {
		AtomicReference<String> got = new AtomicReference<>();
		new JwHttpRequest(GlobalData.HOST + "/getHospitals.do", (response, error) -> got.set(response))
				.startAsyncRequest();
		waitFor(() -> got.get() != null);
		assertTrue(got.get().contains("第一人民医院"));

		Object[] post = request(GlobalData.HOST + "/register.do?operator=getCaptcha&mobile=13912345678",
				JwHttpRequest.POST);
		assertTrue(((String) post[0]).contains("\"isSuccess\":true"));
		// The captcha call makes the server record a six-digit code for that number, which the
		// test reads back from the server directly.
		assertEquals(6, server.codeFor("13912345678").length());
	}

	@Test
	public void failuresReachTheListener() {
		Object[] missing = request(GlobalData.HOST + "/nothing.do", JwHttpRequest.GET);
		assertNull(missing[0]);
		assertEquals(404, ((HttpResponseException) missing[1]).getStatusCode());

		// Nothing normally listens on loopback port 1, so the connection is refused and an
		// IOException, not an HTTP status, reaches the listener.
		Object[] closed = request("http://127.0.0.1:1/HospitalServer/login.do", JwHttpRequest.GET);
		assertNull(closed[0]);
		assertTrue(closed[1] instanceof java.io.IOException);
	}
}
