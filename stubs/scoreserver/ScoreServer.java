// Stand-in for the game's score server at www.reefsoft.example, which can't be had here.
// It keeps the scores submitted to it in memory and answers the game's two requests:
//   /backend/scoresubmission.asp?...&name=..&score=..   keeps the name and score, answers 200
//   /backend/globalhighscore.asp?...&top=N              the N best so far: name~~score~~name~~score
// Start it with `java stubs/scoreserver/ScoreServer.java PORT`; the emulator reaches it as its
// HTTP proxy (-Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=PORT).
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ScoreServer
{
	private static final List<String[]> scores = new ArrayList<>();

	public static void main(String[] args) throws IOException
	{
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
		server.createContext("/backend/scoresubmission.asp", exchange -> {
			Map<String, String> query = query(exchange);
			int score = Integer.parseInt(query.get("score"));
			int i = 0;
			while(i < scores.size() && Integer.parseInt(scores.get(i)[1]) >= score) i++;
			scores.add(i, new String[]{query.get("name"), "" + score});
			answer(exchange, "OK");
		});
		server.createContext("/backend/globalhighscore.asp", exchange -> {
			int top = Integer.parseInt(query(exchange).get("top"));
			StringBuilder body = new StringBuilder();
			for(int i = 0; i < Math.min(top, scores.size()); i++)
				body.append(i > 0 ? "~~" : "").append(scores.get(i)[0]).append("~~").append(scores.get(i)[1]);
			answer(exchange, body.toString());
		});
		server.start();
		System.out.println("Score server stand-in on port " + args[0]);
	}

	private static Map<String, String> query(HttpExchange exchange)
	{
		Map<String, String> query = new HashMap<>();
		for(String pair : exchange.getRequestURI().getRawQuery().split("&"))
		{
			int equals = pair.indexOf('=');
			query.put(URLDecoder.decode(pair.substring(0, equals), StandardCharsets.UTF_8), URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8));
		}
		return query;
	}

	private static void answer(HttpExchange exchange, String body) throws IOException
	{
		byte[] bytes = body.getBytes(StandardCharsets.ISO_8859_1);
		exchange.sendResponseHeaders(200, bytes.length);
		try(OutputStream out = exchange.getResponseBody()){ out.write(bytes); }
	}
}
