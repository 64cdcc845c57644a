/*
 * Builds a form-encoded query string: each key and value is UTF-8 URL-encoded, and the key=value
 * pairs are joined with & in the map's iteration order, so an empty map gives an empty string.
 */
package me.retrooper.antivpn.utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;
import java.util.StringJoiner;

public class ParameterStringBuilder {

	public static String getParamsString(Map<String, String> parameters) throws UnsupportedEncodingException {
		StringJoiner result = new StringJoiner("&");
		for (Map.Entry<String, String> entry : parameters.entrySet()) {
			result.add(URLEncoder.encode(entry.getKey(), "UTF-8") + "=" + URLEncoder.encode(entry.getValue(), "UTF-8"));
		}
		return result.toString();
	}
}
