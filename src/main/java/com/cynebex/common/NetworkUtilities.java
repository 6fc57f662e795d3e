/*
 * Sends JSON text to a fixed set of server endpoints and hands back the raw response body as a
 * String. Every endpoint URL is built from one base URL when the class loads, and each public
 * request method posts to exactly one of those URLs. Every request method follows the same
 * sequence: it builds a POST with JSON headers and the caller's text as the body, gets a fresh
 * client from getHttpClient, executes the request, reads the body only when the status is 200, and
 * shuts the client down in a finally block. The methods share no mutable state, only constants, so
 * they can be called in any order. Each call blocks the calling thread until the server answers or
 * a 30-second timeout fires.
 */
package com.cynebex.common;

import com.cynebex.log.LOG;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public final class NetworkUtilities {
	
	
    /**
     * Passed as the first argument of every LOG.log call in this class, so all of its log lines
     * share one tag.
     */
    private static final String TAG = "NetworkUtilities";

    
    public static final String PARAM_AUTH_TOKEN = "authtoken";
    public static final String PARAM_CONTACTS_DATA = "contacts";
    public static final String PARAM_SYNC_STATE = "syncstate";  
    /**
     * 30 * 1000 = 30000 milliseconds, which is 30 seconds. getHttpClient applies this value to
     * three separate timeouts, so one call can take longer than 30 seconds in total.
     */
    public static final int HTTP_REQUEST_TIMEOUT_MS = 30 * 1000;

    /**
     * Every endpoint below is this prefix plus a path, so changing it moves all of them. For
     * example, AUTH_SIGNIN is BASE_URL followed by "/auth". It is read once, when this class loads,
     * from the system property keycut.api.url (default below); setting it later changes nothing.
     */
    public static final String BASE_URL = System.getProperty("keycut.api.url", "https://api.example/api-v1");
    /**
     * Each of the URL constants from here down is used by exactly one request method: AUTH_SIGNUP
     * by signup, AUTH_SKIP by skip, AUTH_STOPSOS by stopSOS, and so on. The path is appended with
     * no slash handling, so a base URL ending in "/" gives a double slash, such as
     * "…/api-v1//register".
     */
    public static final String AUTH_SIGNUP = BASE_URL + "/register"; 
    public static final String AUTH_SIGNIN = BASE_URL + "/auth"; 
    public static final String AUTH_EMAIL_VERIFY = BASE_URL + "/emailverify"; 
	public static final String AUTH_MOBILE_VERIFY = BASE_URL + "/mobverify"; 
	public static final String AUTH_ONE_CLICK_PAY = BASE_URL + "/user/oneclickpay"; 
	/**
	 * Endpoints whose paths start with "/temp/" sit under that segment of the base URL. Their
	 * request methods treat them exactly like the others.
	 */
	public static final String AUTH_SKIP = BASE_URL + "/temp/skipregister"; 
	public static final String AUTH_FETCH_SERVICES = BASE_URL + "/getservices"; 
	public static final String AUTH_SET_SERVICES = BASE_URL + "/serviceclicked"; 
	public static final String AUTH_CARD_BAL = BASE_URL + "/getdgcardbalance"; 
	public static final String AUTH_SET_ACTION = BASE_URL + "/temp/loguseractivity"; 
	public static final String AUTH_SEND_LOCATION_UPDATE = BASE_URL + "/temp/updatelocation";
	public static final String AUTH_MOBILE_OTP_RESEND = BASE_URL + "/resendmobverifycode"; 
	public static final String AUTH_EMAIL_OTP_RESEND = BASE_URL + "/resendemailverifycode"; 
	public static final String AUTH_SOSGETURL = BASE_URL + "/temp/sos"; 
	public static final String AUTH_STOPSOS = BASE_URL + "/temp/sosstop";
	public static final String AUTH_WALKWITHMEGETURL = BASE_URL + "/temp/trackme";
	public static final String AUTH_STOPWALKWITHME = BASE_URL + "/temp/trackmestop"; 
	public static final String AUTH_INFORM_ADDED_CONTACT = BASE_URL + "/temp/sendsms"; 
	

    /**
     * Private so the class cannot be instantiated; every member is static.
     */
    private NetworkUtilities() {}

    /**
     * Creates an HttpClient with connection, socket and connection-manager timeouts set.
     */
    public static HttpClient getHttpClient() {
        // A new client is created on every call, so nothing is pooled between requests. The caller
        // owns it and must shut down its connection manager, which every request method here does
        // in its finally block.
        HttpClient httpClient = new DefaultHttpClient();
        final HttpParams params = httpClient.getParams();
        // Caps the time allowed to establish the TCP connection.
        HttpConnectionParams.setConnectionTimeout(params, HTTP_REQUEST_TIMEOUT_MS);
        // Caps the wait between incoming data packets, not the whole response. For example, a
        // server that sends one byte every 20 seconds never trips this 30000 ms limit.
        HttpConnectionParams.setSoTimeout(params, HTTP_REQUEST_TIMEOUT_MS);
        // Caps how long the client waits to obtain a connection from its connection manager.
        ConnManagerParams.setTimeout(params, HTTP_REQUEST_TIMEOUT_MS);
        return httpClient;
    }

	/**
	 * Posts sendData to AUTH_SIGNUP and returns the response body, or null. A null result covers
	 * three cases: a status other than 200, a 200 with no body or a zero-length body, and an
	 * IOException while executing or reading. A null sendData throws NullPointerException at the
	 * length() call before any request is made. Runtime exceptions from the client are not caught;
	 * they propagate after the finally block shuts the client down.
	 */
	public static String signup(String sendData) {

		LOG.log(TAG, "Register to: " + AUTH_SIGNUP);

		// Only the character count is logged here. For example, a 42-character JSON string logs
		// "Send Data: 42 chars".
		LOG.log(TAG, "Send Data: " + sendData.length() + " chars");

		HttpPost post = new HttpPost(AUTH_SIGNUP);
		post.setHeader("Accept", "application/json");
		// Both headers declare JSON, but the body is sent exactly as given, with no check that
		// sendData is valid JSON.
		post.setHeader("Content-type", "application/json");
		String sd = null;
		InputStream inputStream = null;
		// getBytes() with no argument encodes with the platform default charset. For non-ASCII
		// input, the byte length sent can therefore differ from the character count logged above.
		ByteArrayEntity b = new ByteArrayEntity(sendData.getBytes());
		StringBuilder sb = null;
		post.setEntity(b);
		// Declared outside the try so the finally block can reach it. It stays null if
		// getHttpClient throws, which is why the shutdown there is guarded.
		HttpClient client = null;
		try {
			client = getHttpClient();
			// Blocks until the response headers arrive. Connect and socket timeouts surface as
			// IOException subclasses and land in the catch below.
			HttpResponse response = client.execute(post);

			// Created before the status check, so a non-200 response leaves an empty builder, and
			// the length test below turns that into a null return.
			sb = new StringBuilder();
			// Only an exact 200 is read. A 201 or 204 goes to the else branch and, because sb
			// stays empty, ends as null.
			if (response.getStatusLine().getStatusCode() == HttpURLConnection.HTTP_OK) {
				LOG.log(TAG, "server success");
				if (response.getEntity() != null) {
					// If the response has no entity, inputStream stays null and the read loop is
					// skipped. The body is then empty, and the method returns null.
					inputStream = response.getEntity().getContent();
				}

				if (inputStream != null) {
					// InputStreamReader is built without a charset, so the response bytes are
					// decoded with the platform default charset.
					BufferedReader reader = new BufferedReader(
							new InputStreamReader(inputStream));

					int i;
					// Reads one char at a time until read() returns -1 at end of stream. The
					// BufferedReader serves these single reads from its buffer, and each value
					// from 0 to 65535 is appended as one char.
					while ((i = reader.read()) != -1) {
						;
						sb.append((char) i);
					}
					// Closes the reader and the underlying stream on normal completion. If read()
					// throws, this line is skipped, and the finally block's shutdown releases the
					// connection instead.
					reader.close();
				}

			} else {
				LOG.log(TAG, "server unreachable");
			}
			// True when the status was not 200 or when the body had zero characters. Both cases
			// are treated as failure.
			if (sb == null || sb.length() <= 0) {

				// The status line is appended with no separator, for example "Error
				// authenticatingHTTP/1.1 500 Internal Server Error".
				LOG.log(TAG, "Error authenticating" + response.getStatusLine());

				// sd is still null at this point, so this returns null.
				return sd;
			} else {

				LOG.log(TAG, "Successful authentication");

				// Returning from inside the try still runs the finally block first, so the client
				// is shut down before the caller gets the string.
				return sb.toString();
			}
		} catch (final IOException e) {

			LOG.log(TAG, "IOException when getting authtoken" + e);

			// Leaves sd null, so the return after the finally block yields null for any I/O
			// failure.
			sd = null;
		} finally {

			LOG.log(TAG, "getAuthtoken completing");
			// Runs on every path: a normal return, a caught IOException, or an uncaught runtime
			// exception. Shutting down releases this one-off client's connections.
			if (client != null) client.getConnectionManager().shutdown();

		}

		// Reached only after an IOException has been caught; every other path returns or throws
		// inside the try.
		return sd;
	}

	
	/**
	 * Same request-and-read sequence as signup, but posts to AUTH_SIGNIN. It returns the body on a
	 * non-empty 200 response, and null on any other status, an empty body, or an IOException.
	 */
	public static String signin(String sendData) {

		LOG.log(TAG, "Register to: " + AUTH_SIGNIN);

		// As in signup, only the payload length is logged, and a null sendData fails here with
		// NullPointerException.
		LOG.log(TAG, "Send Data: " + sendData.length() + " chars");

		HttpPost post = new HttpPost(AUTH_SIGNIN);
		post.setHeader("Accept", "application/json");
		post.setHeader("Content-type", "application/json");
		String sd = null;
		InputStream inputStream = null;
		ByteArrayEntity b = new ByteArrayEntity(sendData.getBytes());
		StringBuilder sb = null;
		post.setEntity(b);
		HttpClient client = null;
		try {
			client = getHttpClient();
			HttpResponse response = client.execute(post);

			sb = new StringBuilder();
			if (response.getStatusLine().getStatusCode() == HttpURLConnection.HTTP_OK) {
				LOG.log(TAG, "server success");
				if (response.getEntity() != null) {
					inputStream = response.getEntity().getContent();
				}

				if (inputStream != null) {
					BufferedReader reader = new BufferedReader(
							new InputStreamReader(inputStream));

					int i;
					while ((i = reader.read()) != -1) {
						;
						sb.append((char) i);
					}
					reader.close();
				}

			} else {
				LOG.log(TAG, "server unreachable");
			}
			if (sb == null || sb.length() <= 0) {

				LOG.log(TAG, "Error authenticating" + response.getStatusLine());

				// Returns null for both a non-200 status and an empty 200 body, so callers cannot
				// tell the two apart from the result.
				return sd;
			} else {

				LOG.log(TAG, "Successful authentication");

				return sb.toString();
			}
		} catch (final IOException e) {

			LOG.log(TAG, "IOException when getting authtoken" + e);

			sd = null;
		} finally {

			LOG.log(TAG, "getAuthtoken completing");
			// Shuts down the client created for this call. It is never reused after this.
			if (client != null) client.getConnectionManager().shutdown();

		}

		return sd;
	}
	

	
	/**
	 * Posts sendData to AUTH_ONE_CLICK_PAY and returns the body on a non-empty 200 response,
	 * otherwise null.
	 */
	public static String oneClickPayment(String sendData) {

		LOG.log(TAG, "Register to: " + AUTH_ONE_CLICK_PAY);

		// Logs the payload length only, the last method here to do so. The methods that follow log
		// the full text of sendData.
		LOG.log(TAG, "Send Data: " + sendData.length() + " chars");

		HttpPost post = new HttpPost(AUTH_ONE_CLICK_PAY);
		post.setHeader("Accept", "application/json");
		post.setHeader("Content-type", "application/json");
		String sd = null;
		InputStream inputStream = null;
		ByteArrayEntity b = new ByteArrayEntity(sendData.getBytes());
		StringBuilder sb = null;
		post.setEntity(b);
		HttpClient client = null;
		try {
			client = getHttpClient();
			HttpResponse response = client.execute(post);

			sb = new StringBuilder();
			if (response.getStatusLine().getStatusCode() == HttpURLConnection.HTTP_OK) {
				LOG.log(TAG, "server success");
				if (response.getEntity() != null) {
					inputStream = response.getEntity().getContent();
				}

				if (inputStream != null) {
					BufferedReader reader = new BufferedReader(
							new InputStreamReader(inputStream));

					int i;
					while ((i = reader.read()) != -1) {
						;
						sb.append((char) i);
					}
					reader.close();
				}

			} else {
				LOG.log(TAG, "server unreachable");
			}
			if (sb == null || sb.length() <= 0) {

				LOG.log(TAG, "Error authenticating" + response.getStatusLine());

				return sd;
			} else {

				// Unlike signup and signin, this log line appends the full response body after the
				// success message.
				LOG.log(TAG, "Successful authentication" + sb);

				return sb.toString();
			}
		} catch (final IOException e) {

			LOG.log(TAG, "IOException when getting authtoken" + e);

			sd = null;
		} finally {

			LOG.log(TAG, "getAuthtoken completing");
			if (client != null) client.getConnectionManager().shutdown();

		}

		return sd;
	}

	/**
	 * Posts sendData to AUTH_SKIP, with the same null-on-failure contract as the methods above.
	 */
	public static String skip(String sendData) {

		LOG.log(TAG, "Register to: " + AUTH_SKIP);

		// String concatenation turns a null sendData into "Send Data: null" rather than throwing.
		// The NullPointerException for null input therefore comes from getBytes() below instead.
		LOG.log(TAG, "Send Data: " + sendData);

		HttpPost post = new HttpPost(AUTH_SKIP);
		post.setHeader("Accept", "application/json");
		post.setHeader("Content-type", "application/json");
		String sd = null;
		InputStream inputStream = null;
		// The first point where a null sendData throws, before any client is created, so nothing
		// needs shutting down.
		ByteArrayEntity b = new ByteArrayEntity(sendData.getBytes());
		StringBuilder sb = null;
		post.setEntity(b);
		HttpClient client = null;
		try {
			client = getHttpClient();
			HttpResponse response = client.execute(post);

			sb = new StringBuilder();
			if (response.getStatusLine().getStatusCode() == HttpURLConnection.HTTP_OK) {
				LOG.log(TAG, "server success");
				if (response.getEntity() != null) {
					inputStream = response.getEntity().getContent();
				}

				if (inputStream != null) {
					BufferedReader reader = new BufferedReader(
							new InputStreamReader(inputStream));

					int i;
					while ((i = reader.read()) != -1) {
						;
						sb.append((char) i);
					}
					reader.close();
				}

			} else {
				LOG.log(TAG, "server unreachable");
			}
			if (sb == null || sb.length() <= 0) {

				LOG.log(TAG, "Error authenticating" + response.getStatusLine());

				return sd;
			} else {

				LOG.log(TAG, "Successful authentication" + sb);

				return sb.toString();
			}
		} catch (final IOException e) {

			LOG.log(TAG, "IOException when getting authtoken" + e);

			sd = null;
		} finally {

			LOG.log(TAG, "getAuthtoken completing");
			if (client != null) client.getConnectionManager().shutdown();

		}

		return sd;
	}

	
	/**
	 * Posts sendData to AUTH_FETCH_SERVICES and returns the raw response text. The method does no
	 * parsing; interpreting the JSON is left to the caller.
	 */
	public static String fetchServices(String sendData) {

		LOG.log(TAG, "Register to: " + AUTH_FETCH_SERVICES);

		LOG.log(TAG, "Send Data: " + sendData);

		HttpPost post = new HttpPost(AUTH_FETCH_SERVICES);
		post.setHeader("Accept", "application/json");
		post.setHeader("Content-type", "application/json");
		String sd = null;
		InputStream inputStream = null;
		ByteArrayEntity b = new ByteArrayEntity(sendData.getBytes());
		StringBuilder sb = null;
		post.setEntity(b);
		HttpClient client = null;
		try {
			client = getHttpClient();
			// Any IOException here or during the read loop is caught, logged, and turned into a
			// null result.
			HttpResponse response = client.execute(post);

			sb = new StringBuilder();
			if (response.getStatusLine().getStatusCode() == HttpURLConnection.HTTP_OK) {
				LOG.log(TAG, "server success");
				if (response.getEntity() != null) {
					inputStream = response.getEntity().getContent();
				}

				if (inputStream != null) {
					BufferedReader reader = new BufferedReader(
							new InputStreamReader(inputStream));

					int i;
					while ((i = reader.read()) != -1) {
						;
						sb.append((char) i);
					}
					reader.close();
				}

			} else {
				LOG.log(TAG, "server unreachable");
			}
			if (sb == null || sb.length() <= 0) {

				LOG.log(TAG, "Error authenticating" + response.getStatusLine());

				return sd;
			} else {

				LOG.log(TAG, "Successful authentication" + sb);

				// The returned string is the complete body accumulated char by char. It is
				// non-empty whenever this branch is reached.
				return sb.toString();
			}
		} catch (final IOException e) {

			LOG.log(TAG, "IOException when getting authtoken" + e);

			sd = null;
		} finally {

			LOG.log(TAG, "getAuthtoken completing");
			if (client != null) client.getConnectionManager().shutdown();

		}

		return sd;
	}
	/**
	 * Posts sendData to AUTH_SET_SERVICES, using the same 200-only read and null fallback as every
	 * other request method.
	 */
	public static String setServices(String sendData) {

		LOG.log(TAG, "Register to: " + AUTH_SET_SERVICES);

		LOG.log(TAG, "Send Data: " + sendData);

		HttpPost post = new HttpPost(AUTH_SET_SERVICES);
		post.setHeader("Accept", "application/json");
		post.setHeader("Content-type", "application/json");
		String sd = null;
		InputStream inputStream = null;
		ByteArrayEntity b = new ByteArrayEntity(sendData.getBytes());
		StringBuilder sb = null;
		post.setEntity(b);
		HttpClient client = null;
		try {
			client = getHttpClient();
			HttpResponse response = client.execute(post);

			sb = new StringBuilder();
			// A non-200 answer is logged as unreachable even though the server did respond, and
			// its body is never read.
			if (response.getStatusLine().getStatusCode() == HttpURLConnection.HTTP_OK) {
				LOG.log(TAG, "server success");
				if (response.getEntity() != null) {
					inputStream = response.getEntity().getContent();
				}

				if (inputStream != null) {
					BufferedReader reader = new BufferedReader(
							new InputStreamReader(inputStream));

					int i;
					while ((i = reader.read()) != -1) {
						;
						sb.append((char) i);
					}
					reader.close();
				}

			} else {
				LOG.log(TAG, "server unreachable");
			}
			if (sb == null || sb.length() <= 0) {

				LOG.log(TAG, "Error authenticating" + response.getStatusLine());

				return sd;
			} else {

				LOG.log(TAG, "Successful authentication" + sb);

				return sb.toString();
			}
		} catch (final IOException e) {

			LOG.log(TAG, "IOException when getting authtoken" + e);

			sd = null;
		} finally {

			LOG.log(TAG, "getAuthtoken completing");
			if (client != null) client.getConnectionManager().shutdown();

		}

		return sd;
	}

	/**
	 * Posts sendData to AUTH_CARD_BAL and returns the body text on a non-empty 200, otherwise
	 * null.
	 */
	public static String getCardBalance(String sendData) {

		LOG.log(TAG, "Register to: " + AUTH_CARD_BAL);

		LOG.log(TAG, "Send Data: " + sendData);

		HttpPost post = new HttpPost(AUTH_CARD_BAL);
		post.setHeader("Accept", "application/json");
		post.setHeader("Content-type", "application/json");
		String sd = null;
		InputStream inputStream = null;
		ByteArrayEntity b = new ByteArrayEntity(sendData.getBytes());
		StringBuilder sb = null;
		post.setEntity(b);
		HttpClient client = null;
		try {
			client = getHttpClient();
			HttpResponse response = client.execute(post);

			sb = new StringBuilder();
			if (response.getStatusLine().getStatusCode() == HttpURLConnection.HTTP_OK) {
				LOG.log(TAG, "server success");
				if (response.getEntity() != null) {
					inputStream = response.getEntity().getContent();
				}

				if (inputStream != null) {
					BufferedReader reader = new BufferedReader(
							new InputStreamReader(inputStream));

					int i;
					while ((i = reader.read()) != -1) {
						;
						sb.append((char) i);
					}
					reader.close();
				}

			} else {
				LOG.log(TAG, "server unreachable");
			}
			if (sb == null || sb.length() <= 0) {

				LOG.log(TAG, "Error authenticating" + response.getStatusLine());

				return sd;
			} else {

				// Logs the full body before returning it; the finally block still runs after this.
				LOG.log(TAG, "Successful authentication" + sb);

				return sb.toString();
			}
		} catch (final IOException e) {

			LOG.log(TAG, "IOException when getting authtoken" + e);

			sd = null;
		} finally {

			LOG.log(TAG, "getAuthtoken completing");
			if (client != null) client.getConnectionManager().shutdown();

		}

		return sd;
	}

	/**
	 * Posts sendData to AUTH_SET_ACTION. A null result means the request failed, the status was
	 * not 200, or the body was empty.
	 */
	public static String setAction(String sendData) {

		LOG.log(TAG, "Register to: " + AUTH_SET_ACTION);

		LOG.log(TAG, "Send Data: " + sendData);

		HttpPost post = new HttpPost(AUTH_SET_ACTION);
		post.setHeader("Accept", "application/json");
		post.setHeader("Content-type", "application/json");
		String sd = null;
		InputStream inputStream = null;
		ByteArrayEntity b = new ByteArrayEntity(sendData.getBytes());
		StringBuilder sb = null;
		post.setEntity(b);
		HttpClient client = null;
		try {
			client = getHttpClient();
			// Each call opens its own connection through a new client, so repeated calls never
			// share a connection.
			HttpResponse response = client.execute(post);

			sb = new StringBuilder();
			if (response.getStatusLine().getStatusCode() == HttpURLConnection.HTTP_OK) {
				LOG.log(TAG, "server success");
				if (response.getEntity() != null) {
					inputStream = response.getEntity().getContent();
				}

				if (inputStream != null) {
					BufferedReader reader = new BufferedReader(
							new InputStreamReader(inputStream));

					int i;
					while ((i = reader.read()) != -1) {
						;
						sb.append((char) i);
					}
					reader.close();
				}

			} else {
				LOG.log(TAG, "server unreachable");
			}
			if (sb == null || sb.length() <= 0) {

				LOG.log(TAG, "Error authenticating" + response.getStatusLine());

				return sd;
			} else {

				LOG.log(TAG, "Successful authentication" + sb);

				return sb.toString();
			}
		} catch (final IOException e) {

			LOG.log(TAG, "IOException when getting authtoken" + e);

			sd = null;
		} finally {

			LOG.log(TAG, "getAuthtoken completing");
			if (client != null) client.getConnectionManager().shutdown();

		}

		return sd;
	}

	/**
	 * Posts sendData to AUTH_SEND_LOCATION_UPDATE with the same headers, timeouts and result rules
	 * as the other methods.
	 */
	public static String sendLocationUpdate(String sendData) {

		LOG.log(TAG, "Register to: " + AUTH_SEND_LOCATION_UPDATE);

		LOG.log(TAG, "Send Data: " + sendData);

		HttpPost post = new HttpPost(AUTH_SEND_LOCATION_UPDATE);
		post.setHeader("Accept", "application/json");
		post.setHeader("Content-type", "application/json");
		String sd = null;
		InputStream inputStream = null;
		ByteArrayEntity b = new ByteArrayEntity(sendData.getBytes());
		StringBuilder sb = null;
		post.setEntity(b);
		HttpClient client = null;
		try {
			client = getHttpClient();
			HttpResponse response = client.execute(post);

			sb = new StringBuilder();
			if (response.getStatusLine().getStatusCode() == HttpURLConnection.HTTP_OK) {
				LOG.log(TAG, "server success");
				if (response.getEntity() != null) {
					inputStream = response.getEntity().getContent();
				}

				if (inputStream != null) {
					BufferedReader reader = new BufferedReader(
							new InputStreamReader(inputStream));

					int i;
					while ((i = reader.read()) != -1) {
						;
						sb.append((char) i);
					}
					// Closing here frees the stream early. The connection manager shutdown in the
					// finally block still runs afterward.
					reader.close();
				}

			} else {
				LOG.log(TAG, "server unreachable");
			}
			if (sb == null || sb.length() <= 0) {

				LOG.log(TAG, "Error authenticating" + response.getStatusLine());

				return sd;
			} else {

				LOG.log(TAG, "Successful authentication" + sb);

				return sb.toString();
			}
		} catch (final IOException e) {

			LOG.log(TAG, "IOException when getting authtoken" + e);

			sd = null;
		} finally {

			LOG.log(TAG, "getAuthtoken completing");
			if (client != null) client.getConnectionManager().shutdown();

		}

		return sd;
	}

	/**
	 * Posts sendData to AUTH_MOBILE_VERIFY and returns the server's body text, or null on failure,
	 * a non-200 status or an empty body.
	 */
	public static String mobileVerify(String sendData) {

		LOG.log(TAG, "Register to: " + AUTH_MOBILE_VERIFY);

		LOG.log(TAG, "Send Data: " + sendData);

		HttpPost post = new HttpPost(AUTH_MOBILE_VERIFY);
		post.setHeader("Accept", "application/json");
		post.setHeader("Content-type", "application/json");
		String sd = null;
		InputStream inputStream = null;
		ByteArrayEntity b = new ByteArrayEntity(sendData.getBytes());
		StringBuilder sb = null;
		post.setEntity(b);
		HttpClient client = null;
		try {
			client = getHttpClient();
			HttpResponse response = client.execute(post);

			sb = new StringBuilder();
			// Only status 200 leads to reading the body.
			if (response.getStatusLine().getStatusCode() == HttpURLConnection.HTTP_OK) {
				LOG.log(TAG, "server success");
				if (response.getEntity() != null) {
					inputStream = response.getEntity().getContent();
				}

				if (inputStream != null) {
					BufferedReader reader = new BufferedReader(
							new InputStreamReader(inputStream));

					int i;
					while ((i = reader.read()) != -1) {
						;
						sb.append((char) i);
					}
					reader.close();
				}

			} else {
				LOG.log(TAG, "server unreachable");
			}
			if (sb == null || sb.length() <= 0) {

				LOG.log(TAG, "Error authenticating" + response.getStatusLine());

				return sd;
			} else {

				LOG.log(TAG, "Successful authentication" + sb);

				return sb.toString();
			}
		} catch (final IOException e) {

			LOG.log(TAG, "IOException when getting authtoken" + e);

			sd = null;
		} finally {

			LOG.log(TAG, "getAuthtoken completing");
			if (client != null) client.getConnectionManager().shutdown();

		}

		return sd;
	}

	/**
	 * Posts sendData to AUTH_EMAIL_VERIFY, with the same control flow and null cases as
	 * mobileVerify.
	 */
	public static String emailVerify(String sendData) {

		LOG.log(TAG, "Register to: " + AUTH_EMAIL_VERIFY);

		LOG.log(TAG, "Send Data: " + sendData);

		HttpPost post = new HttpPost(AUTH_EMAIL_VERIFY);
		post.setHeader("Accept", "application/json");
		post.setHeader("Content-type", "application/json");
		String sd = null;
		InputStream inputStream = null;
		ByteArrayEntity b = new ByteArrayEntity(sendData.getBytes());
		StringBuilder sb = null;
		post.setEntity(b);
		HttpClient client = null;
		try {
			client = getHttpClient();
			HttpResponse response = client.execute(post);

			sb = new StringBuilder();
			if (response.getStatusLine().getStatusCode() == HttpURLConnection.HTTP_OK) {
				LOG.log(TAG, "server success");
				if (response.getEntity() != null) {
					inputStream = response.getEntity().getContent();
				}

				if (inputStream != null) {
					BufferedReader reader = new BufferedReader(
							new InputStreamReader(inputStream));

					int i;
					while ((i = reader.read()) != -1) {
						;
						sb.append((char) i);
					}
					reader.close();
				}

			} else {
				LOG.log(TAG, "server unreachable");
			}
			if (sb == null || sb.length() <= 0) {

				LOG.log(TAG, "Error authenticating" + response.getStatusLine());

				return sd;
			} else {

				LOG.log(TAG, "Successful authentication" + sb);

				return sb.toString();
			}
		} catch (final IOException e) {

			LOG.log(TAG, "IOException when getting authtoken" + e);

			sd = null;
		} finally {

			LOG.log(TAG, "getAuthtoken completing");
			if (client != null) client.getConnectionManager().shutdown();

		}

		return sd;
	}

	/**
	 * Posts sendData to AUTH_MOBILE_OTP_RESEND and returns the body on a non-empty 200, otherwise
	 * null.
	 */
	public static String mobileOTPResend(String sendData) {

		LOG.log(TAG, "Register to: " + AUTH_MOBILE_OTP_RESEND);

		LOG.log(TAG, "Send Data: " + sendData);

		HttpPost post = new HttpPost(AUTH_MOBILE_OTP_RESEND);
		post.setHeader("Accept", "application/json");
		post.setHeader("Content-type", "application/json");
		String sd = null;
		InputStream inputStream = null;
		ByteArrayEntity b = new ByteArrayEntity(sendData.getBytes());
		StringBuilder sb = null;
		post.setEntity(b);
		HttpClient client = null;
		try {
			client = getHttpClient();
			HttpResponse response = client.execute(post);

			sb = new StringBuilder();
			if (response.getStatusLine().getStatusCode() == HttpURLConnection.HTTP_OK) {
				LOG.log(TAG, "server success");
				if (response.getEntity() != null) {
					inputStream = response.getEntity().getContent();
				}

				if (inputStream != null) {
					BufferedReader reader = new BufferedReader(
							new InputStreamReader(inputStream));

					int i;
					while ((i = reader.read()) != -1) {
						;
						sb.append((char) i);
					}
					reader.close();
				}

			} else {
				LOG.log(TAG, "server unreachable");
			}
			if (sb == null || sb.length() <= 0) {

				LOG.log(TAG, "Error authenticating" + response.getStatusLine());

				return sd;
			} else {

				LOG.log(TAG, "Successful authentication" + sb);

				return sb.toString();
			}
		} catch (final IOException e) {

			LOG.log(TAG, "IOException when getting authtoken" + e);

			sd = null;
		} finally {

			LOG.log(TAG, "getAuthtoken completing");
			if (client != null) client.getConnectionManager().shutdown();

		}

		return sd;
	}

	/**
	 * Posts sendData to AUTH_EMAIL_OTP_RESEND, the email counterpart of mobileOTPResend, with
	 * identical request and result handling.
	 */
	public static String emailOTPResend(String sendData) {

		LOG.log(TAG, "Register to: " + AUTH_EMAIL_OTP_RESEND);

		LOG.log(TAG, "Send Data: " + sendData);

		HttpPost post = new HttpPost(AUTH_EMAIL_OTP_RESEND);
		post.setHeader("Accept", "application/json");
		post.setHeader("Content-type", "application/json");
		String sd = null;
		InputStream inputStream = null;
		ByteArrayEntity b = new ByteArrayEntity(sendData.getBytes());
		StringBuilder sb = null;
		post.setEntity(b);
		HttpClient client = null;
		try {
			client = getHttpClient();
			HttpResponse response = client.execute(post);

			sb = new StringBuilder();
			if (response.getStatusLine().getStatusCode() == HttpURLConnection.HTTP_OK) {
				LOG.log(TAG, "server success");
				if (response.getEntity() != null) {
					inputStream = response.getEntity().getContent();
				}

				if (inputStream != null) {
					BufferedReader reader = new BufferedReader(
							new InputStreamReader(inputStream));

					int i;
					while ((i = reader.read()) != -1) {
						;
						sb.append((char) i);
					}
					reader.close();
				}

			} else {
				LOG.log(TAG, "server unreachable");
			}
			if (sb == null || sb.length() <= 0) {

				LOG.log(TAG, "Error authenticating" + response.getStatusLine());

				return sd;
			} else {

				LOG.log(TAG, "Successful authentication" + sb);

				return sb.toString();
			}
		} catch (final IOException e) {

			LOG.log(TAG, "IOException when getting authtoken" + e);

			sd = null;
		} finally {

			LOG.log(TAG, "getAuthtoken completing");
			if (client != null) client.getConnectionManager().shutdown();

		}

		return sd;
	}

	/**
	 * Posts sendData to AUTH_SOSGETURL and returns the raw body. Nothing is extracted from it
	 * here.
	 */
	public static String getSOSURL(String sendData) {

		LOG.log(TAG, "Register to: " + AUTH_SOSGETURL);

		LOG.log(TAG, "Send Data: " + sendData);

		HttpPost post = new HttpPost(AUTH_SOSGETURL);
		post.setHeader("Accept", "application/json");
		post.setHeader("Content-type", "application/json");
		String sd = null;
		InputStream inputStream = null;
		ByteArrayEntity b = new ByteArrayEntity(sendData.getBytes());
		StringBuilder sb = null;
		post.setEntity(b);
		HttpClient client = null;
		try {
			client = getHttpClient();
			HttpResponse response = client.execute(post);

			sb = new StringBuilder();
			if (response.getStatusLine().getStatusCode() == HttpURLConnection.HTTP_OK) {
				LOG.log(TAG, "server success");
				if (response.getEntity() != null) {
					inputStream = response.getEntity().getContent();
				}

				if (inputStream != null) {
					BufferedReader reader = new BufferedReader(
							new InputStreamReader(inputStream));

					int i;
					while ((i = reader.read()) != -1) {
						;
						sb.append((char) i);
					}
					reader.close();
				}

			} else {
				LOG.log(TAG, "server unreachable");
			}
			if (sb == null || sb.length() <= 0) {

				LOG.log(TAG, "Error authenticating" + response.getStatusLine());

				return sd;
			} else {

				LOG.log(TAG, "Successful authentication" + sb);

				return sb.toString();
			}
		} catch (final IOException e) {

			LOG.log(TAG, "IOException when getting authtoken" + e);

			sd = null;
		} finally {

			LOG.log(TAG, "getAuthtoken completing");
			if (client != null) client.getConnectionManager().shutdown();

		}

		return sd;
	}

	/**
	 * Posts sendData to AUTH_WALKWITHMEGETURL and returns the raw body, or null on a non-200
	 * status, an empty body or an IOException.
	 */
	public static String getWALKWITHMEURL(String sendData) {

		LOG.log(TAG, "Register to: " + AUTH_WALKWITHMEGETURL);

		LOG.log(TAG, "Send Data: " + sendData);

		HttpPost post = new HttpPost(AUTH_WALKWITHMEGETURL);
		post.setHeader("Accept", "application/json");
		post.setHeader("Content-type", "application/json");
		String sd = null;
		InputStream inputStream = null;
		ByteArrayEntity b = new ByteArrayEntity(sendData.getBytes());
		StringBuilder sb = null;
		post.setEntity(b);
		HttpClient client = null;
		try {
			client = getHttpClient();
			HttpResponse response = client.execute(post);

			sb = new StringBuilder();
			if (response.getStatusLine().getStatusCode() == HttpURLConnection.HTTP_OK) {
				LOG.log(TAG, "server success");
				if (response.getEntity() != null) {
					inputStream = response.getEntity().getContent();
				}

				if (inputStream != null) {
					BufferedReader reader = new BufferedReader(
							new InputStreamReader(inputStream));

					int i;
					while ((i = reader.read()) != -1) {
						;
						sb.append((char) i);
					}
					reader.close();
				}

			} else {
				LOG.log(TAG, "server unreachable");
			}
			if (sb == null || sb.length() <= 0) {

				LOG.log(TAG, "Error authenticating" + response.getStatusLine());

				return sd;
			} else {

				LOG.log(TAG, "Successful authentication" + sb);

				return sb.toString();
			}
		} catch (final IOException e) {

			LOG.log(TAG, "IOException when getting authtoken" + e);

			sd = null;
		} finally {

			LOG.log(TAG, "getAuthtoken completing");
			if (client != null) client.getConnectionManager().shutdown();

		}

		return sd;
	}
	
	/**
	 * Posts sendData to AUTH_INFORM_ADDED_CONTACT, with the same null-on-failure contract as the
	 * other request methods.
	 */
	public static String informAddedContact(String sendData) {

		LOG.log(TAG, "Register to: " + AUTH_INFORM_ADDED_CONTACT);

		LOG.log(TAG, "Send Data: " + sendData);

		HttpPost post = new HttpPost(AUTH_INFORM_ADDED_CONTACT);
		post.setHeader("Accept", "application/json");
		post.setHeader("Content-type", "application/json");
		String sd = null;
		InputStream inputStream = null;
		ByteArrayEntity b = new ByteArrayEntity(sendData.getBytes());
		StringBuilder sb = null;
		post.setEntity(b);
		HttpClient client = null;
		try {
			client = getHttpClient();
			HttpResponse response = client.execute(post);

			sb = new StringBuilder();
			if (response.getStatusLine().getStatusCode() == HttpURLConnection.HTTP_OK) {
				LOG.log(TAG, "server success");
				if (response.getEntity() != null) {
					inputStream = response.getEntity().getContent();
				}

				if (inputStream != null) {
					BufferedReader reader = new BufferedReader(
							new InputStreamReader(inputStream));

					int i;
					while ((i = reader.read()) != -1) {
						;
						sb.append((char) i);
					}
					reader.close();
				}

			} else {
				LOG.log(TAG, "server unreachable");
			}
			if (sb == null || sb.length() <= 0) {

				LOG.log(TAG, "Error authenticating" + response.getStatusLine());

				return sd;
			} else {

				LOG.log(TAG, "Successful authentication" + sb);

				return sb.toString();
			}
		} catch (final IOException e) {

			LOG.log(TAG, "IOException when getting authtoken" + e);

			sd = null;
		} finally {

			LOG.log(TAG, "getAuthtoken completing");
			if (client != null) client.getConnectionManager().shutdown();

		}

		return sd;
	}
	
	/**
	 * Posts sendData to AUTH_STOPSOS and returns the body text on a non-empty 200 response,
	 * otherwise null.
	 */
	public static String stopSOS(String sendData) {

		LOG.log(TAG, "Register to: " + AUTH_STOPSOS);

		LOG.log(TAG, "Send Data: " + sendData);

		HttpPost post = new HttpPost(AUTH_STOPSOS);
		post.setHeader("Accept", "application/json");
		post.setHeader("Content-type", "application/json");
		String sd = null;
		InputStream inputStream = null;
		ByteArrayEntity b = new ByteArrayEntity(sendData.getBytes());
		StringBuilder sb = null;
		post.setEntity(b);
		HttpClient client = null;
		try {
			client = getHttpClient();
			HttpResponse response = client.execute(post);

			sb = new StringBuilder();
			if (response.getStatusLine().getStatusCode() == HttpURLConnection.HTTP_OK) {
				LOG.log(TAG, "server success");
				if (response.getEntity() != null) {
					inputStream = response.getEntity().getContent();
				}

				if (inputStream != null) {
					BufferedReader reader = new BufferedReader(
							new InputStreamReader(inputStream));

					int i;
					while ((i = reader.read()) != -1) {
						;
						sb.append((char) i);
					}
					reader.close();
				}

			} else {
				LOG.log(TAG, "server unreachable");
			}
			if (sb == null || sb.length() <= 0) {

				LOG.log(TAG, "Error authenticating" + response.getStatusLine());

				return sd;
			} else {

				LOG.log(TAG, "Successful authentication" + sb);

				return sb.toString();
			}
		} catch (final IOException e) {

			LOG.log(TAG, "IOException when getting authtoken" + e);

			sd = null;
		} finally {

			LOG.log(TAG, "getAuthtoken completing");
			if (client != null) client.getConnectionManager().shutdown();

		}

		return sd;
	}
	
	/**
	 * Posts sendData to AUTH_STOPWALKWITHME and returns the body text on a non-empty 200 response,
	 * otherwise null.
	 */
	public static String stopWalkWithMe(String sendData) {

		LOG.log(TAG, "Register to: " + AUTH_STOPWALKWITHME);

		LOG.log(TAG, "Send Data: " + sendData);

		HttpPost post = new HttpPost(AUTH_STOPWALKWITHME);
		post.setHeader("Accept", "application/json");
		post.setHeader("Content-type", "application/json");
		String sd = null;
		InputStream inputStream = null;
		ByteArrayEntity b = new ByteArrayEntity(sendData.getBytes());
		StringBuilder sb = null;
		post.setEntity(b);
		HttpClient client = null;
		try {
			client = getHttpClient();
			HttpResponse response = client.execute(post);

			sb = new StringBuilder();
			if (response.getStatusLine().getStatusCode() == HttpURLConnection.HTTP_OK) {
				LOG.log(TAG, "server success");
				if (response.getEntity() != null) {
					inputStream = response.getEntity().getContent();
				}

				if (inputStream != null) {
					BufferedReader reader = new BufferedReader(
							new InputStreamReader(inputStream));

					int i;
					while ((i = reader.read()) != -1) {
						;
						sb.append((char) i);
					}
					reader.close();
				}

			} else {
				LOG.log(TAG, "server unreachable");
			}
			if (sb == null || sb.length() <= 0) {

				LOG.log(TAG, "Error authenticating" + response.getStatusLine());

				return sd;
			} else {

				LOG.log(TAG, "Successful authentication" + sb);

				return sb.toString();
			}
		} catch (final IOException e) {

			LOG.log(TAG, "IOException when getting authtoken" + e);

			sd = null;
		} finally {

			LOG.log(TAG, "getAuthtoken completing");
			// As in every method here, the client made for this call is shut down on every exit
			// path.
			if (client != null) client.getConnectionManager().shutdown();

		}

		return sd;
	}
}
