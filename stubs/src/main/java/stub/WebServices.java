// Stand-in for the proxycheck.io and Mojang profile web services.
package stub;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.*;
import java.util.*;

import com.sun.net.httpserver.*;

public class WebServices {

	public static HttpServer start(int port, List<String> vpns, List<String> profileLines) throws IOException {
		Map<String, String> profiles = new HashMap<>();
		for (String line : profileLines) {
			String[] p = line.split(" ");
			profiles.put(p[0].toLowerCase(), "{\"id\":\"" + p[1].replace("-", "") + "\"}");
		}
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/v2/", x -> {
			String ip = x.getRequestURI().getPath().substring(4);
			// Query flags are ignored and only the proxy field is returned, whereas proxycheck.io
			// also reports a status and honours flags such as vpn.
			reply(x, "{ \"" + ip + "\": { \"proxy\": \"" + (vpns.contains(ip) ? "yes" : "no") + "\" } }");
		});
		server.createContext("/users/profiles/minecraft/", x -> reply(x, profiles.getOrDefault(x.getRequestURI().getPath().substring(26).toLowerCase(), "")));
		server.start();
		return server;
	}

	private static void reply(HttpExchange x, String body) throws IOException {
		x.sendResponseHeaders(body.isEmpty() ? 204 : 200, body.isEmpty() ? -1 : body.length());
		x.getResponseBody().write(body.getBytes());
		x.close();
	}

	public static void main(String[] args) throws IOException {
		start(Integer.parseInt(args[0]), Files.readAllLines(Path.of(args[1])), Files.readAllLines(Path.of(args[2])));
	}
}
