// Stand-in for the ad SDKs' servers (ad, report, tracker, LBS, config and material hosts): a plain
// HTTP server on loopback at a free port. Each path answers what its caller gave it (200 with an
// empty body otherwise), and every request is recorded as "METHOD /path?query body".
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

public class StandInServer {
	private static final class Answer {
		final int status;
		final Map<String, String> headers;
		final byte[] body;

		Answer(int status, Map<String, String> headers, byte[] body) {
			this.status = status;
			this.headers = headers;
			this.body = body;
		}
	}

	private final HttpServer server;
	private final Map<String, Answer> answers = new ConcurrentHashMap<>();
	public final List<String> requests = Collections.synchronizedList(new ArrayList<>());

	public StandInServer() throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", this::handle);
		server.setExecutor(Executors.newCachedThreadPool());
		server.start();
	}

	public String url(String path) {
		return "http://127.0.0.1:" + server.getAddress().getPort() + path;
	}

	public void answer(String path, int status, Map<String, String> headers, byte[] body) {
		answers.put(path, new Answer(status, headers, body));
	}

	public void answer(String path, byte[] body) {
		answer(path, 200, Map.of(), body);
	}

	public void answer(String path, String body) {
		answer(path, body.getBytes(StandardCharsets.UTF_8));
	}

	/** The first recorded request that starts with the prefix, or null. */
	public String find(String prefix) {
		synchronized (requests) {
			for (String request : requests)
				if (request.startsWith(prefix))
					return request;
		}
		return null;
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		try (InputStream in = exchange.getRequestBody()) {
			in.transferTo(body);
		}
		requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " "
				+ body.toString(StandardCharsets.UTF_8));
		Answer answer = answers.getOrDefault(exchange.getRequestURI().getPath(), new Answer(200, Map.of(), new byte[0]));
		answer.headers.forEach(exchange.getResponseHeaders()::set);
		exchange.sendResponseHeaders(answer.status, answer.body.length == 0 ? -1 : answer.body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(answer.body);
		}
	}
}
