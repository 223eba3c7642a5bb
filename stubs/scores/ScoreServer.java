import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Stand-in for the game's score server, which is not to be had here: it keeps the submitted
 * scores in memory and answers the top scores of a game and series. Run it with
 * {@code java stubs/scores/ScoreServer.java PORT}; the emulator's JVM reaches it as its HTTP proxy.
 */
public final class ScoreServer {

    /**
     * The submissions, each a map of the submitted parameters.
     */
    private final List<Map<String, String>> scores = new ArrayList<Map<String, String>>();

    /**
     * The HTTP server answering the two backend pages.
     */
    private final HttpServer server;

    /**
     * Creates and starts a score server on the provided port of this machine.
     *
     * @param port The port to listen on; 0 picks a free one.
     *
     * @throws IOException When the port can't be bound.
     */
    public ScoreServer(final int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/backend/scoresubmission.asp", exchange -> answer(exchange, true));
        server.createContext("/backend/globalhighscore.asp", exchange -> answer(exchange, false));
        server.start();
    }

    /**
     * Gets the port the server listens on.
     *
     * @return The port.
     */
    public int getPort(){
        return server.getAddress().getPort();
    }

    /**
     * Stops the server.
     */
    public void stop(){
        server.stop(0);
    }

    /**
     * Answers one request; one with a bad number gets 400.
     */
    private void answer(final HttpExchange exchange, final boolean submission) throws IOException {
        String body;
        int status = 200;
        try{
            final Map<String, String> query = parse(exchange);
            body = submission ? submit(query) : top(query);
        } catch(final RuntimeException e){
            body = "bad request: " + e;
            status = 400;
        }
        final byte[] data = body.getBytes("UTF-8");
        exchange.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
        final OutputStream out = exchange.getResponseBody();
        out.write(data);
        out.close();
    }

    /**
     * Records one submission: game, series, name, score, email and country.
     */
    private String submit(final Map<String, String> query){
        Integer.parseInt(query.get("score"));
        synchronized(scores){
            scores.add(query);
        }
        return "OK";
    }

    /**
     * Answers the {@code top} best scores of the game and series, highest first, as
     * {@code name~~score~~}; the country is not filtered on.
     */
    private String top(final Map<String, String> query){
        final List<Map<String, String>> found = new ArrayList<Map<String, String>>();
        synchronized(scores){
            for(final Map<String, String> score : scores){
                if(score.get("game").equals(query.get("game"))
                    && score.get("series").equals(query.get("series"))){
                    found.add(score);
                }
            }
        }
        found.sort((a, b) -> Integer.parseInt(b.get("score")) - Integer.parseInt(a.get("score")));
        final StringBuilder body = new StringBuilder();
        for(int i = 0; i < found.size() && i < Integer.parseInt(query.get("top")); i++){
            body.append(found.get(i).get("name")).append("~~").append(found.get(i).get("score")).append("~~");
        }
        return body.toString();
    }

    /**
     * Reads the query parameters of a request.
     */
    private static Map<String, String> parse(final HttpExchange exchange) throws IOException {
        final Map<String, String> query = new HashMap<String, String>();
        final String raw = exchange.getRequestURI().getRawQuery();
        for(final String pair : raw == null ? new String[0] : raw.split("&")){
            final int eq = pair.indexOf('=');
            query.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
                eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return query;
    }

    /**
     * Starts the server on the port given as the first argument.
     *
     * @param args The port.
     *
     * @throws IOException When the port can't be bound.
     */
    public static void main(final String[] args) throws IOException {
        System.out.println("score server on port " + new ScoreServer(Integer.parseInt(args[0])).getPort());
    }
}
