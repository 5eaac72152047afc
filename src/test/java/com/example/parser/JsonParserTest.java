package com.example.parser;

import static org.junit.Assert.assertEquals;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

// The failure path that sign in rests on: an unreachable URL flags "nodata" and hands back the previous answer.
@RunWith(RobolectricTestRunner.class)
public class JsonParserTest {
	@Test
	public void unreachableUrlFlagsNoDataAndReturnsThePreviousAnswer() {
		JsonParser p = new JsonParser();
		JSONObject answer = p.getJSONFromUrl("https://backend.example/app/webservices/services?for=login&method=GET&email=nobody@example.com&password=x");
		JSONObject failed = p.getJSONFromUrl("https://backend.example:9/app/webservices/services");
		assertEquals("nodata", JsonParser.netslow);
		assertEquals(answer.toString(), failed.toString());
	}
}
