/*
 * post turns name-value pairs into a form body, sends it with HttpURLConnection, and returns the
 * whole reply as trimmed text, or null on any failure. getPostResult then picks one ';' field out
 * of that reply.
 */
package com.drataza.smslibrary;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

import org.apache.http.NameValuePair;

/**
 * Posts forms to the update server and reads its ";"-separated replies.
 */
public class Poster {
	public static String API_CHECKUPDATE = "http://host.example/smslibrary/checkupdate.php";

	/**
	 * Sends the params as a form-encoded HTTP POST and returns the reply text, or null when the
	 * server can't be reached or answers with an error status.
	 */
	public String post(String url, List<NameValuePair> params) {
		StringBuilder form = new StringBuilder();
		try {
			for (NameValuePair param : params) {
				if (form.length() > 0) form.append('&');
				// Names and values are URL-encoded as UTF-8. A null value makes the encoder throw,
				// and the catch below turns that into a null result.
				form.append(URLEncoder.encode(param.getName(), "UTF-8")).append('=')
						.append(URLEncoder.encode(param.getValue(), "UTF-8"));
			}
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			// Connecting waits up to 15 s and each read up to 35 s; a timeout lands in the catch
			// and gives null.
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(35000);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream out = conn.getOutputStream();
			out.write(form.toString().getBytes("UTF-8"));
			out.close();
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				Logs.log("HTTP " + conn.getResponseCode() + " - Poster.post");
				conn.disconnect();
				return null;
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream reply = new ByteArrayOutputStream();
			byte[] buf = new byte[1024];
			int n;
			while ((n = in.read(buf)) > 0) reply.write(buf, 0, n);
			in.close();
			conn.disconnect();
			return reply.toString("UTF-8").trim();
		} catch (Exception e) {
			Logs.log(e.toString() + " - Poster.post");
			return null;
		}
	}

	/** The index-th ";" field of a reply: "100;a.txt;b.txt" gives "100" at 0 and "a.txt" at 1. */
	public static String getPostResult(String result, int index) {
		// split drops trailing empty fields, so "100;;" gives only one field, and an index past
		// the last field throws ArrayIndexOutOfBoundsException. A null reply throws too, so
		// callers must check for post's null first.
		return result.split(";")[index];
	}
}
