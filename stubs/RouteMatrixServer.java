/*
 * Stand-in for the route-matrix web service, for runs and tests on this machine. It answers the
 * POST that DistanceMatrix.generate() sends, {"locations": ["lat, lng", ...]} with index 0 the
 * origin, with {"distance": [...], "locations": [{"latLng": {"lat": ..., "lng": ...}}, ...]} in
 * the same order: the great-circle distance in miles from the origin to each location.
 *
 * Start: java -cp target/routing.jar stubs/RouteMatrixServer.java <port>
 */
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.json.JSONArray;
import org.json.JSONObject;

public class RouteMatrixServer {
    private static final double EARTH_RADIUS_MILES = 3958.8;

    public static void main(String[] args) throws IOException {
        HttpServer server = start(Integer.parseInt(args[0]));
        System.out.println("Route-matrix stand-in on http://127.0.0.1:" + server.getAddress().getPort() + "/");
    }

    /**
     * Starts the server on 127.0.0.1; port 0 takes any free port.
     */
    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            String request = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            JSONArray requested = new JSONObject(request).getJSONArray("locations");

            JSONArray distances = new JSONArray();
            JSONArray locations = new JSONArray();
            double[] origin = parse(requested.getString(0));
            for (int i = 0; i < requested.length(); i++) {
                double[] latLng = parse(requested.getString(i));
                distances.put(greatCircleMiles(origin, latLng));
                locations.put(new JSONObject().put("latLng", new JSONObject().put("lat", latLng[0]).put("lng", latLng[1])));
            }

            byte[] response = new JSONObject().put("distance", distances).put("locations", locations)
                    .toString().getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, response.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(response);
            }
        });
        server.start();
        return server;
    }

    private static double[] parse(String latLng) {
        String[] parts = latLng.split(",");
        return new double[] {Double.parseDouble(parts[0].trim()), Double.parseDouble(parts[1].trim())};
    }

    private static double greatCircleMiles(double[] from, double[] to) {
        double dLat = Math.toRadians(to[0] - from[0]);
        double dLng = Math.toRadians(to[1] - from[1]);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(from[0])) * Math.cos(Math.toRadians(to[0])) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * EARTH_RADIUS_MILES * Math.asin(Math.sqrt(a));
    }
}
