/*
 * Stand-in for the passport service (another app on the TV): the UserInfo binder the market binds
 * with com.selnolix.passport.service.USERINFO_SERVICE. It sends each action to the market server
 * (stand-in: MarketServer) over HTTP and hands the reply back in the xmlData.
 *
 * Base URL: system property market.server, else http://tv.appstore.example/ (with :port when
 * market.port is set and not 80). SendNetRequest GETs base + action; SendNetRequestWithFile POSTs
 * the file's content to base + action. The reply body (UTF-8) goes into data.SetXmlData.
 *
 * Return codes (the portal codes the market knows, Portal.getErrorDescription):
 *   0    success
 *   200  the server cannot be reached (connect or read failure)
 *   201  the server answered an HTTP error without a portal code, or an unknown code
 *   210  unknown request          (the server's <errorcode>, passed on as it is)
 *   211  missing or bad parameter
 *   212  unknown app id, package or APK
 *   213  unknown entry page, category or sort
 *   214  unknown special
 *   215  unknown ranking
 *   216  no or bad package list posted for upgrade info
 *   217  the file to post cannot be read
 */
package com.selnolix.host;

import com.selnolix.passport.service.UserInfo;
import com.selnolix.passport.service.xmlData;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Passport extends UserInfo.Stub {
	private static final Pattern ERROR = Pattern.compile("<errorcode>\\s*(\\d+)\\s*</errorcode>");

	@Override
	public int SendNetRequest(String action, int type, int version, xmlData data) {
		return send(action, null, data);
	}

	@Override
	public int SendNetRequestWithFile(String action, int type, int version, xmlData data, String file) {
		byte[] body;
		try {
			body = Files.readAllBytes(Paths.get(file));
		} catch (Exception e) {
			return 217;
		}
		return send(action, body, data);
	}

	public static String baseUrl() {
		String s = System.getProperty("market.server");
		if (s == null) {
			String port = System.getProperty("market.port");
			s = "http://tv.appstore.example" + (port == null || port.equals("80") ? "" : ":" + port) + "/";
		}
		return s.endsWith("/") ? s : s + "/";
	}

	private static int send(String action, byte[] post, xmlData data) {
		if (action == null) return 211;
		int status;
		String reply;
		try {
			HttpURLConnection c = (HttpURLConnection) new URL(baseUrl() + encode(action)).openConnection(Proxy.NO_PROXY);
			c.setConnectTimeout(5000);
			c.setReadTimeout(20000);
			if (post != null) {
				c.setDoOutput(true);
				c.setRequestMethod("POST");
				c.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
				try (OutputStream out = c.getOutputStream()) {
					out.write(post);
				}
			}
			status = c.getResponseCode();
			InputStream in = status < 400 ? c.getInputStream() : c.getErrorStream();
			reply = in == null ? "" : new String(in.readAllBytes(), StandardCharsets.UTF_8);
			if (in != null) in.close();
		} catch (IOException e) {
			return 200;
		}
		data.SetXmlData(reply);
		if (reply.contains("<successful>false</successful>")) {
			Matcher m = ERROR.matcher(reply);
			int code = m.find() ? Integer.parseInt(m.group(1)) : 201;
			return code >= 200 && code <= 278 ? code : 201;
		}
		return status == 200 ? 0 : 201;
	}

	/** Percent-encodes (UTF-8) what a URL cannot carry as it is: spaces, non-ASCII text, quotes... */
	private static String encode(String action) {
		StringBuilder sb = new StringBuilder();
		for (byte b : action.getBytes(StandardCharsets.UTF_8)) {
			int c = b & 0xff;
			if (c > 0x20 && c < 0x7f && "\"<>\\^`{|}#".indexOf(c) < 0) sb.append((char) c);
			else sb.append('%').append(String.format("%02X", c));
		}
		return sb.toString();
	}
}
