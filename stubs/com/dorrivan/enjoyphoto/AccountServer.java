package com.dorrivan.enjoyphoto;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * Replacement for the backend that keeps the devices' push tokens (POST /GoogleGap/addaccount with
 * the form fields dtk and appid), which can't be had here. Reached directly or as the app's HTTP proxy.
 * Run: java stubs/com/dorrivan/enjoyphoto/AccountServer.java [port, 8080 by default]
 */
public class AccountServer {
	/** The tokens kept, by app id. */
	public final Map<String, Set<String>> accounts = new ConcurrentHashMap<>();
	public final HttpServer server;

	public AccountServer(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/GoogleGap/addaccount", this::addAccount);
		server.start();
	}
	public static void main(String[] args) throws IOException {
		new AccountServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
	}
	private void addAccount(HttpExchange exchange) throws IOException {
		Map<String, String> form = new HashMap<>();
		for (String pair : new String(exchange.getRequestBody().readAllBytes(), UTF_8).split("&")) {
			String[] kv = pair.split("=", 2);
			if (kv.length == 2) form.put(URLDecoder.decode(kv[0], UTF_8), URLDecoder.decode(kv[1], UTF_8));
		}
		String token = form.get("dtk");
		int status = !"POST".equals(exchange.getRequestMethod()) ? 405 : token == null ? 400 : 200;
		if (status == 200) {
			String appId = form.getOrDefault("appid", "");
			accounts.computeIfAbsent(appId, k -> ConcurrentHashMap.newKeySet()).add(token);
			System.out.println("account: appid=" + appId + " dtk=" + token);
		}
		byte[] body = (status == 200 ? "OK" : "refused").getBytes(UTF_8);
		exchange.sendResponseHeaders(status, body.length);
		exchange.getResponseBody().write(body);
		exchange.close();
	}
}
