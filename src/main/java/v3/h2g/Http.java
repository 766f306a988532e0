package v3.h2g;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;

import org.json.JSONObject;

import map.StreamUtils;

/**
 * Plain HTTP calls to the web services. Neither method throws: any failure gives "", and the
 * callers retry on a blank reply.
 */
public class Http {

	/**
	 * Returns the whole body of a GET on url, or "" on any failure.
	 */
	public static String executeHttpGet(String url) {
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new java.net.URL(url).openConnection();
			return read(connection);
		} catch (Exception e) {
			return "";
		} finally {
			if (connection != null)
				connection.disconnect();
		}
	}

	/**
	 * Posts the bus stop code and service number as JSON to Global.NEW_BAT_URL and returns the
	 * reply, or "" on any failure.
	 */
	public static String sendJsonWithParams(String busStopCode, String serviceNo) {
		HttpURLConnection connection = null;
		try {
			JSONObject params = new JSONObject();
			params.put("busStopCode", busStopCode);
			params.put("serviceNo", serviceNo);
			connection = (HttpURLConnection) new java.net.URL(Global.NEW_BAT_URL).openConnection();
			connection.setRequestMethod("POST");
			connection.setRequestProperty("Content-Type", "application/json");
			connection.setDoOutput(true);
			OutputStream out = connection.getOutputStream();
			out.write(params.toString().getBytes("UTF-8"));
			out.close();
			return read(connection);
		} catch (Exception e) {
			return "";
		} finally {
			if (connection != null)
				connection.disconnect();
		}
	}

	private static String read(HttpURLConnection connection) throws Exception {
		InputStream in = connection.getInputStream();
		try {
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			StreamUtils.copy(in, body);
			return body.toString("UTF-8");
		} finally {
			StreamUtils.closeStream(in);
		}
	}
}
