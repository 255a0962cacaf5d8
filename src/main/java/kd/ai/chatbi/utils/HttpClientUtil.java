/*
 * Wraps Apache HttpClient for one-off GET, PUT and POST calls, each of which builds a fresh client
 * with its own timeouts and closes it on the way out, except the streaming GET, which hands that
 * close to the caller's stream. Map values become URL-encoded pairs through String.valueOf, sent
 * as a query string for GET and as a form body for PUT and POST, while the JSON variants send a
 * raw string. Failures are logged and turned into a null or "" result rather than thrown, except
 * that both GETs and all POSTs rethrow socket and connect timeouts. Calls slower than 500 ms are
 * logged as warnings, with the query string cut off by getRealUrl.
 */
package kd.ai.chatbi.utils;

import java.io.BufferedReader;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.utils.StringUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.entity.GzipDecompressingEntity;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.utils.HttpClientUtils;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.HttpEntityWrapper;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

/**
 * Keeps no per-call state: the only static fields are the logger and the two default timeouts, so
 * concurrent calls share nothing but those.
 */
public class HttpClientUtil {
	private static final Log logger = LogFactory.getLog(HttpClientUtil.class);

	/**
	 * Milliseconds, as RequestConfig expects; every caller uses the connection value for both the
	 * connect timeout and the connection-request timeout.
	 */
	private static final int DEFAULT_CONNECTIONTIMEOUT = 5000;
	private static final int DEFAULT_READTIMEOUT = 5000;

	private static int getDefaultConnectiontimeout() {
		return DEFAULT_CONNECTIONTIMEOUT;
	}

	private static int getDefaultReadtimeout() {
		return DEFAULT_READTIMEOUT;
	}

	/**
	 * Passing null headers and params leaves the URL untouched and sets no extra headers.
	 */
	public static String get(String url) throws Exception {
		return HttpClientUtil.get(url, null, null, getDefaultConnectiontimeout(), getDefaultReadtimeout());

	}

	public static String get(String url, Map<String, String> headers, Map<String, Object> params) throws Exception {
		return HttpClientUtil.get(url, headers, params, getDefaultConnectiontimeout(), getDefaultReadtimeout());

	}

	/**
	 * Same contract as the six-argument form, with the 5000 ms defaults.
	 */
	public static HttpEntity getForInputStream(String url, Map<String, String> headers, Map<String, Object> params)
			throws Exception {
		return HttpClientUtil.getForInputStream(url, headers, params, getDefaultConnectiontimeout(),
				getDefaultReadtimeout());

	}

	/**
	 * The response status is not checked, so an error body is handed back just like a success
	 * body. The result is null when the reply has no entity or when a non-timeout failure was
	 * swallowed. The slow-call timing covers only the time until headers arrive, since the body is
	 * still unread.
	 */
	public static HttpEntity getForInputStream(String url, Map<String, String> headers, Map<String, Object> params,
			int connectionTimeout, int readTimeout) throws Exception {
		// Each call builds its own client. The connection is not released here, so the caller must
		// read the returned entity to the end; closing its content stream also closes the client.
		CloseableHttpClient client = HttpClientBuilder.create().build();
		HttpEntity data = null;
		HttpResponse response = null;
		HttpGet httpGet = new HttpGet();
		if (headers != null) {
			for (Map.Entry<String, String> entry : headers.entrySet()) {
				httpGet.setHeader(entry.getKey(), entry.getValue());
			}
		}
		// Stays empty when params is null or an empty map, and the URL is then sent as given.
		String strBody = "";
		if (params != null) {
			List<NameValuePair> paramList = new ArrayList<>(8);
			for (Map.Entry<String, Object> entry : params.entrySet()) {
				// A null value becomes the text "null", so {a=null} is sent as a=null rather than
				// being dropped.
				paramList.add(new BasicNameValuePair(entry.getKey(), String.valueOf(entry.getValue())));
			}
			// Encodes with form rules, so {a=1, b="x y"} gives "a=1&b=x+y". If encoding fails, the
			// error is only logged and the request goes out without the params.
			try {
				UrlEncodedFormEntity entity = new UrlEncodedFormEntity(paramList, "UTF-8");
				strBody = EntityUtils.toString(entity);
			} catch (ParseException | IOException e) {
				logger.error("Http get error", e);
			}
		}
		if (StringUtils.isNotEmpty(strBody)) {
			if (url.contains("?")) {
				url += "&" + strBody;
			} else {
				url += "?" + strBody;
			}
		}
		// Runs before the try, so an unparsable URL throws IllegalArgumentException straight to
		// the caller without the failure log.
		httpGet.setURI(URI.create(url));
		long start = System.currentTimeMillis();
		try {
			RequestConfig requestConfig = RequestConfig.custom().setSocketTimeout(readTimeout)
					.setConnectTimeout(connectionTimeout).setConnectionRequestTimeout(connectionTimeout).build();
			httpGet.setConfig(requestConfig);
			httpGet.setProtocolVersion(HttpVersion.HTTP_1_0);
			// the connection stays open so the caller can read the returned entity
			response = client.execute(httpGet);
			HttpEntity entity = response.getEntity();
			// Each call to getContent wraps the stream afresh, and closing any of those streams
			// shuts the whole client, so the entity is meant to be read through one stream.
			data = entity == null ? null : new HttpEntityWrapper(entity) {
				@Override
				public InputStream getContent() throws IOException {
					return new FilterInputStream(super.getContent()) {
						@Override
						public void close() throws IOException {
							try {
								super.close();
							} finally {
								client.close();
							}
						}
					};
				}
			};
		} catch (SocketTimeoutException | ConnectTimeoutException ex) {
			logger.error(String.format("接口调用失败%n url:%s %n header:%s %n params:%s %n response:%s", url, headers,
					params, response), ex);

			// Timeouts reach the caller after logging; data is still null here, so the finally
			// block closes the client.
			throw ex;
		} catch (Exception e) {
			// Any other failure is logged and swallowed, and the method then returns null.
			logger.error(String.format("接口调用失败%n url:%s %n header:%s %n params:%s %n response:%s", url, headers,
					params, response), e);

		} finally {
			// With no entity handed on, nothing else closes the client.
			if (data == null) {
				HttpClientUtils.closeQuietly(client);
			}
		}
		long time = System.currentTimeMillis() - start;
		if (time > 500) {
			String realUrl = getRealUrl(url);
			logger.warn(String.format("接口调用耗时超过500ms;实际耗时：%s ms; %n url:%s %n header:%s %n params:%s %n response:%s", time,
					realUrl, headers, params, response));
		}
		return data;
	}

	/**
	 * Returns the body only for statuses below 400, decoded with the charset from its Content-Type
	 * or the library default. For 400 and above, the body is logged and null is returned, as it
	 * also is after any swallowed non-timeout failure.
	 */
	public static String get(String url, Map<String, String> headers, Map<String, Object> params, int connectionTimeout,
			int readTimeout) throws Exception {
		CloseableHttpClient client = HttpClientBuilder.create().build();
		String entityStr = null;
		HttpResponse response = null;
		HttpGet httpGet = new HttpGet();
		if (headers != null) {
			for (Map.Entry<String, String> entry : headers.entrySet()) {
				httpGet.setHeader(entry.getKey(), entry.getValue());
			}
		}
		String strBody = "";
		// Query building matches getForInputStream: empty or null params leave the URL unchanged,
		// and null values become "null".
		if (params != null) {
			List<NameValuePair> paramList = new ArrayList<>(8);
			for (Map.Entry<String, Object> entry : params.entrySet()) {
				paramList.add(new BasicNameValuePair(entry.getKey(), String.valueOf(entry.getValue())));
			}
			try {
				UrlEncodedFormEntity entity = new UrlEncodedFormEntity(paramList, "UTF-8");
				strBody = EntityUtils.toString(entity);
			} catch (ParseException | IOException e) {
				logger.error("Http get error", e);
			}
		}
		if (StringUtils.isNotEmpty(strBody)) {
			if (url.contains("?")) {
				url += "&" + strBody;
			} else {
				url += "?" + strBody;
			}
		}
		httpGet.setURI(URI.create(url));
		long start = System.currentTimeMillis();
		try {
			RequestConfig requestConfig = RequestConfig.custom().setSocketTimeout(readTimeout)
					.setConnectTimeout(connectionTimeout).setConnectionRequestTimeout(connectionTimeout).build();
			httpGet.setConfig(requestConfig);
			response = client.execute(httpGet);
			// Redirect-style 3xx codes count as success here and return whatever body they carry.
			if (response.getStatusLine().getStatusCode() < 400) {
				// A reply without a body, such as 204, has no entity and gives "".
				entityStr = response.getEntity() == null ? "" : EntityUtils.toString(response.getEntity());
			} else if (response.getStatusLine() != null) {
				logger.error("HttpClient get failed , statusCode:{},url:{} , resp: {}.",
						response.getStatusLine().getStatusCode(), url, EntityUtils.toString(response.getEntity()));
			}
		} catch (SocketTimeoutException | ConnectTimeoutException ex) {
			logger.error(String.format("接口调用失败%n url:%s %n header:%s %n params:%s %n response:%s", url, headers,
					params, response), ex);
			throw ex;
		} catch (Exception e) {
			logger.error(String.format("接口调用失败%n url:%s %n header:%s %n params:%s %n response:%s", url, headers,
					params, response), e);
		} finally {
			// Runs on every path, so the pooled connection and the client are freed even when the
			// body was not read.
			httpGet.releaseConnection();
			HttpClientUtils.closeQuietly(client);
		}
		// Measured after the finally block, so the time includes reading the body and closing the
		// client.
		long time = System.currentTimeMillis() - start;
		if (time > 500) {
			String realUrl = getRealUrl(url);
			logger.warn(String.format("接口调用耗时超过500ms;实际耗时：%s ms; %n url:%s %n header:%s %n params:%s %n response:%s", time,
					realUrl, headers, params, response));
		}
		return entityStr;
	}

	private static String getRealUrl(String url) {
		if (!url.contains("?")) {
			return url;
		}
		return url.substring(0, url.indexOf("?"));
	}

	/**
	 * headerMap must not be null, because it is iterated without a check and the resulting
	 * NullPointerException is not among the caught types. The encode name is used for both the
	 * form body and the response decoding. An unknown name raises an IOException subtype, which is
	 * logged, and the method returns null. The status code is never checked.
	 */
	public static String put(String url, Map<String, String> headerMap, Map<String, Object> body, String encode) {
		CloseableHttpClient client = HttpClientBuilder.create().build();
		String entityStr = null;
		HttpPut httpPut = new HttpPut(url);
		try {
			// set timeout
			RequestConfig requestConfig = RequestConfig.custom().setSocketTimeout(getDefaultReadtimeout())
					.setConnectionRequestTimeout(getDefaultConnectiontimeout())
					.setConnectTimeout(getDefaultConnectiontimeout()).build();
			httpPut.setConfig(requestConfig);
			for (Map.Entry<String, String> header : headerMap.entrySet()) {
				httpPut.addHeader(header.getKey(), header.getValue());
			}
			List<NameValuePair> paramList = new ArrayList<>(8);
			// A null or empty body still sends a form entity, just an empty one.
			if (body != null && body.size() > 0) {
				for (Map.Entry<String, Object> entry : body.entrySet()) {
					paramList.add(new BasicNameValuePair(entry.getKey(), String.valueOf(entry.getValue())));
				}
			}
			httpPut.setEntity(new UrlEncodedFormEntity(paramList, encode));
			HttpResponse response = client.execute(httpPut);
			HttpEntity httpEntity = response.getEntity();
			// Set only after a successful read, so any caught failure leaves the result null.
			entityStr = httpEntity == null ? "" : EntityUtils.toString(httpEntity, encode);

		} catch (ClientProtocolException e) {
			logger.error("Http协议出现问题", e);
		} catch (ParseException e) {
			logger.error("解析错误", e);
		} catch (IOException e) {
			logger.error("IO异常", e);
		} finally {
			httpPut.releaseConnection();
			HttpClientUtils.closeQuietly(client);
		}
		return entityStr;
	}

	/**
	 * 使用httpclient, 以PUT方式发送json字符串
	 */
	public static String putJson(String url, Map<String, String> headerMap,
			String json) {
		// Unlike put, headers may be null, and a null json sends the request with no body.
		CloseableHttpClient client = HttpClientBuilder.create().build();
		String entityStr = null;
		HttpPut httpPut = new HttpPut(url);
		try {
			// set timeout
			RequestConfig requestConfig = RequestConfig.custom()
					.setSocketTimeout(getDefaultReadtimeout())
					.setConnectionRequestTimeout(getDefaultConnectiontimeout())
					.setConnectTimeout(getDefaultConnectiontimeout())
					.build();
			httpPut.setConfig(requestConfig);
			if (headerMap != null) {
				for (Map.Entry<String, String> header : headerMap.entrySet()) {
					httpPut.addHeader(header.getKey(), header.getValue());
				}
			}
			if (json != null) {
				// ContentType.APPLICATION_JSON encodes the string as UTF-8. The next line replaces
				// only the header text, dropping the charset parameter, while the bytes stay
				// UTF-8.
				StringEntity se = new StringEntity(json, ContentType.APPLICATION_JSON);
				se.setContentType("application/json");
				httpPut.setEntity(se);
			}
			HttpResponse response = client.execute(httpPut);
			HttpEntity httpEntity = response.getEntity();
			// Read before the status check, so error responses are both logged and returned to the
			// caller.
			entityStr = httpEntity == null ? "" : EntityUtils.toString(httpEntity, "UTF-8");
			if (response.getStatusLine().getStatusCode() >= 400) {
				logger.error(
						"HttpClient putJson failed , statusCode:{},url:{},header:{} ,params:{}, resp: {}.",
						response.getStatusLine().getStatusCode(), url, headerMap, json, entityStr);
			}
		} catch (ClientProtocolException e) {
			logger.error("Http协议出现问题", e);
		} catch (ParseException e) {
			logger.error("解析错误", e);
		} catch (IOException e) {
			logger.error("IO异常", e);
		} finally {
			httpPut.releaseConnection();
			HttpClientUtils.closeQuietly(client);
		}
		return entityStr;
	}

	/**
	 * Delegates with the 5000 ms defaults.
	 */
	public static String post(String url, Map<String, String> header, Map<String, Object> body) throws Exception {
		return HttpClientUtil.post(url, header, body, getDefaultConnectiontimeout(), getDefaultReadtimeout());
	}

	/**
	 * The result starts as "" and stays so when the reply has no entity or a failure occurs before
	 * the body is read. Error statuses are logged, but their body is still returned.
	 */
	public static String post(String url, Map<String, String> header, Map<String, Object> body, int connectionTimeout,
			int readTimeout) throws Exception {
		CloseableHttpClient client = HttpClientBuilder.create().build();
		HttpPost post = new HttpPost(url);
		String data = "";
		long start = System.currentTimeMillis();
		try {
			if (header != null) {
				for (Map.Entry<String, String> entry : header.entrySet()) {
					post.setHeader(entry.getKey(), entry.getValue());
				}
			}
			if (body != null) {
				ArrayList<NameValuePair> params = new ArrayList<>(8);
				for (Map.Entry<String, Object> entry : body.entrySet()) {
					params.add(new BasicNameValuePair(entry.getKey(), String.valueOf(entry.getValue())));
				}
				// Always UTF-8 here, unlike put, which takes the charset from its caller.
				UrlEncodedFormEntity entity = new UrlEncodedFormEntity(params, "UTF-8");
				post.setEntity(entity);
			}
			// set timeout
			RequestConfig requestConfig = RequestConfig.custom().setSocketTimeout(readTimeout)
					.setConnectTimeout(connectionTimeout).setConnectionRequestTimeout(connectionTimeout).build();
			post.setConfig(requestConfig);
			HttpResponse response = client.execute(post);

			HttpEntity resEntity = response.getEntity();
			// The manual gzip branch runs only when the entity itself reports gzip or x-gzip
			// content encoding; any other entity is read as text with EntityUtils.
			Header respHeader = resEntity == null ? null : resEntity.getContentEncoding();
			if (respHeader != null
					&& ("gzip".equalsIgnoreCase(respHeader.getValue()) || "x-gzip".equalsIgnoreCase(respHeader.getValue()))) {

				GzipDecompressingEntity gzipEntity = new GzipDecompressingEntity(resEntity);
				InputStream in = gzipEntity.getContent();
				// Goes through getHTMLContent, which drops line breaks and decodes with the
				// platform default charset, so gzip and plain bodies can differ in form.
				data = getHTMLContent(in);
			} else if (resEntity != null) {
				data = EntityUtils.toString(resEntity);
			}
			if (response.getStatusLine().getStatusCode() >= 400) {
				logger.error("HttpClient post failed , statusCode:{},url:{},header:{} ,params:{}, resp: {}.",
						response.getStatusLine().getStatusCode(), url, header, body, data);
			}
		} catch (SocketTimeoutException | ConnectTimeoutException e) {
			// Unlike the GET methods, timeouts are rethrown here without a log entry.
			throw e;
		} catch (Exception e) {
			logger.error(String.format("接口调用失败%n url:%s %n header:%s %n params:%s %n response:%s", url, header, body, data),
					e);
		} finally {
			post.releaseConnection();
			HttpClientUtils.closeQuietly(client);
		}
		long time = System.currentTimeMillis() - start;
		if (time > 500) {
			String realUrl = getRealUrl(url);
			logger.warn(String.format("接口调用耗时超过500ms; 实际耗时：%s ms; %n url:%s %n header:%s %n params:%s %n response:%s", time,
					realUrl, header, body, data));
		}
		return data;
	}

	/**
	 * Declares only the two timeout exceptions; other IOExceptions are swallowed.
	 */
	public static String postJson(String url, Map<String, String> header, String json)
			throws SocketTimeoutException, ConnectTimeoutException {

		return HttpClientUtil.postJson(url, header, json, getDefaultConnectiontimeout(), getDefaultReadtimeout());
	}

	public static String postJson(String url, Map<String, String> header, String json, int connectionTimeout,
			int readTimeout) throws SocketTimeoutException, ConnectTimeoutException {
		CloseableHttpClient client = HttpClientBuilder.create().build();
		HttpPost post = new HttpPost(url);
		String data = "";
		long start = System.currentTimeMillis();
		try {
			// An empty header map is skipped the same way as a null one.
			if (header != null && header.size() != 0) {
				for (Map.Entry<String, String> entry : header.entrySet()) {
					post.setHeader(entry.getKey(), entry.getValue());
				}
			}
			if (json != null) {
				StringEntity se = new StringEntity(json, ContentType.APPLICATION_JSON);
				se.setContentType("application/json");
				post.setEntity(se);
			}
			RequestConfig requestConfig = RequestConfig.custom().setSocketTimeout(readTimeout)
					.setConnectTimeout(connectionTimeout).setConnectionRequestTimeout(connectionTimeout).build();
			post.setConfig(requestConfig);
			HttpResponse response = client.execute(post);
			HttpEntity resEntity = response.getEntity();
			Header respHeader = resEntity == null ? null : resEntity.getContentEncoding();
			if (respHeader != null
					&& ("gzip".equalsIgnoreCase(respHeader.getValue()) || "x-gzip".equalsIgnoreCase(respHeader.getValue()))) {
				GzipDecompressingEntity gzipEntity = new GzipDecompressingEntity(resEntity);
				InputStream in = gzipEntity.getContent();
				data = getHTMLContent(in);
			} else if (resEntity != null) {
				data = EntityUtils.toString(resEntity);
			}
			if (response.getStatusLine().getStatusCode() >= 400) {
				logger.error("HttpClient postjson failed , statusCode:{},url:{} ,header:{},params:{}, resp: {}.",
						response.getStatusLine().getStatusCode(), url, header, json, data);

			}
		} catch (SocketTimeoutException | ConnectTimeoutException ex) {
			logger.error(String.format("接口调用失败%n url:%s %n header:%s %n params:%s %n response:%s", url, header, json, data),
					ex);
			throw ex;

		} catch (IOException e) {
			logger.error(String.format("接口调用失败%n url:%s %n header:%s %n params:%s %n response:%s", url, header, json, data),
					e);
		} finally {
			post.releaseConnection();
			HttpClientUtils.closeQuietly(client);
		}
		long time = System.currentTimeMillis() - start;
		if (time > 500) {
			String realUrl = getRealUrl(url);
			// This warning leaves out the response, unlike the other slow-call logs.
			logger.warn(String.format("接口调用耗时超过500ms;实际耗时：%s ms; %n url:%s %n header:%s %n params:%s %n ", time, realUrl,
					header, json));
		}
		return data;
	}

	/**
	 * Joins lines with no separator, so a body of "a\nb" comes back as "ab". A read error is
	 * logged, and whatever was read so far is returned.
	 */
	private static String getHTMLContent(InputStream in) {
		StringBuilder sb = new StringBuilder();
		BufferedReader br = new BufferedReader(new InputStreamReader(in));
		String line;
		try {
			while ((line = br.readLine()) != null) {
				sb.append(line);
			}
		} catch (
				IOException e) {
			logger.error("getHTMLContent error", e);
		} finally {
			try {
				// Closing the reader also closes the wrapped stream, which for the gzip path is
				// the decompressing content stream.
				br.close();
			} catch (IOException e) {
				logger.error("getHTMLContent error", e);
			}
		}
		return sb.toString();
	}

}
