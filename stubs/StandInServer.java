// Stand-in for the two outside servers of the app, for runs on this machine only: the score update
// host behind AppConfig's dnfilelink, and the tweet search behind TweetSearcher. It serves the files
// of a folder, and answers GET /search?q=WORDS with {"results": [{"text": "..."}]}: the lines of a
// tweets file (one tweet a line) that hold every word of the query, in any case.
// Start: java stubs/StandInServer.java FOLDER TWEETS_FILE [PORT, default 8765]
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Locale;

public class StandInServer {

	public static void main(String[] args) throws IOException {
		File folder = new File(args[0]);
		File tweets = new File(args[1]);
		int port = args.length > 2 ? Integer.parseInt(args[2]) : 8765;
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		server.createContext("/", exchange -> {
			File file = new File(folder, exchange.getRequestURI().getPath());
			if (file.isFile())
				send(exchange, 200, Files.readAllBytes(file.toPath()));
			else
				send(exchange, 404, "Not found".getBytes(StandardCharsets.UTF_8));
		});
		server.createContext("/search", exchange -> {
			String query = exchange.getRequestURI().getRawQuery();
			String[] words = query == null || !query.startsWith("q=") ? new String[0]
					: URLDecoder.decode(query.substring(2), StandardCharsets.UTF_8).toLowerCase(Locale.ROOT).split("\\s+");
			StringBuilder json = new StringBuilder("{\"results\": [");
			String sep = "";
			for (String tweet : Files.readAllLines(tweets.toPath(), StandardCharsets.UTF_8)) {
				boolean found = !tweet.isBlank();
				for (String word : words)
					found &= tweet.toLowerCase(Locale.ROOT).contains(word);
				if (found) {
					json.append(sep).append("{\"text\": \"").append(escape(tweet)).append("\"}");
					sep = ", ";
				}
			}
			send(exchange, 200, json.append("]}").toString().getBytes(StandardCharsets.UTF_8));
		});
		server.start();
		System.out.println("Stand-in serving " + folder + " and searching " + tweets + " on http://localhost:" + port + "/");
	}

	private static String escape(String s) {
		StringBuilder out = new StringBuilder();
		for (char c : s.toCharArray()) {
			if (c == '"' || c == '\\')
				out.append('\\').append(c);
			else if (c < 0x20)
				out.append(String.format("\\u%04x", (int) c));
			else
				out.append(c);
		}
		return out.toString();
	}

	private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
		exchange.sendResponseHeaders(status, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
