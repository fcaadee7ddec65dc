// Stand-in for the maker's server, for tests and runs: on 127.0.0.1 it serves the in-app prices,
// the offers list with its icons, and the server's time, from the data files in stubs/test/server.
package com.briletia.SniperAttack;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Date;

public class MakerServer {
	static final Path DATA = Paths.get("stubs/test/server");
	private final HttpServer server;

	public MakerServer() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/inapp-android/script-app-inapps.php", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				send(exchange, Files.readAllBytes(DATA.resolve("prices.json")));
			}
		});
		server.createContext("/kindle_fl/sniper-android.json", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				String offers = new String(Files.readAllBytes(DATA.resolve("offers.json")), StandardCharsets.UTF_8);
				send(exchange, offers.replace("SERVER", url()).getBytes(StandardCharsets.UTF_8));
			}
		});
		server.createContext("/datetb.php", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				send(exchange, new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()).getBytes(StandardCharsets.UTF_8));
			}
		});
		server.createContext("/icons/", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				Path icon = DATA.resolve(exchange.getRequestURI().getPath().substring(1)).normalize();
				if (icon.startsWith(DATA.resolve("icons")) && Files.isRegularFile(icon)) {
					send(exchange, Files.readAllBytes(icon));
				} else {
					exchange.sendResponseHeaders(404, -1);
					exchange.close();
				}
			}
		});
		server.start();
	}

	/** The address to store under the "server" preference. */
	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	private static void send(HttpExchange exchange, byte[] body) throws IOException {
		exchange.sendResponseHeaders(200, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}
}
