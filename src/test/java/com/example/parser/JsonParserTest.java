/*
 * One JsonParser makes three calls in order, and the shared static netslow is read after the
 * second and the third.
 */
package com.example.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

// The failure path that sign in rests on: an unreachable URL flags "nodata" and answers null, never the previous
// answer; the next call that gets through clears the flag.
@RunWith(RobolectricTestRunner.class)
public class JsonParserTest {
	@Test
	public void unreachableUrlFlagsNoDataAndAnswersNothingUntilACallGetsThrough() {
		JsonParser p = new JsonParser();
		String login = "https://backend.example/app/webservices/services?for=login&method=GET&email=nobody@example.com&password=x";
		// This answer is ignored; it only gives the parser a previous answer that it must not
		// return next.
		p.getJSONFromUrl(login);
		// The backend listens only on port 443, so nothing answers on port 9.
		assertNull(p.getJSONFromUrl("https://backend.example:9/app/webservices/services"));
		assertEquals("nodata", JsonParser.netslow);
		// Answers from the backend's login, which gives errCode "1" for an unknown user.
		assertEquals("1", p.getJSONFromUrl(login).optString("errCode"));
		assertNull(JsonParser.netslow);
	}
}
