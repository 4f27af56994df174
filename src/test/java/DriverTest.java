/*
 * Runs Driver.main and DistanceMatrix.generate against a local RouteMatrixServer. The server is
 * started once for the class, and its URL is set in the mapquest.url system property before any
 * test runs. The first test captures standard output and parses it as JSON to check the printed
 * route. The second test builds a 120-location matrix and checks its count, symmetry, zero
 * diagonal, a worked distance and the error for a foreign location.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

public class DriverTest {
    private static HttpServer server;

    @BeforeAll
    public static void startRouteMatrixServer() throws Exception {
        // Port 0 takes any free port, so the real port is read back from getAddress for the URL.
        server = RouteMatrixServer.start(0);
        System.setProperty("mapquest.url", "http://127.0.0.1:" + server.getAddress().getPort() + "/");
    }

    @AfterAll
    public static void stopRouteMatrixServer() {
        server.stop(0);
    }

    @Test
    public void printsEachInputLocationOnceStartingWithTheFirst() {
        // A "~" in a uid and coordinates with more than 6 decimals must both still route.
        String input = "routes~[{\"uid\":\"a~1\",\"latitude\":45.4215296,\"longitude\":-75.6971931},"
                + "{\"uid\":\"b\",\"latitude\":45.3,\"longitude\":-75.4},"
                + "{\"uid\":\"c\",\"latitude\":45.5,\"longitude\":-75.9},"
                + "{\"uid\":\"d\",\"latitude\":45.35,\"longitude\":-75.8}]";

        // System.out is saved here and restored in the finally block, so a failing main does not
        // leave later output going into the buffer.
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed));
        try {
            // The single argument is the word routes, a "~", then a JSON array of objects with
            // uid, latitude and longitude.
            Driver.main(new String[] {input});
        } finally {
            System.setOut(out);
        }

        // Standard output holds the JSON alone, though 2-opt improves this greedy route.
        JSONArray routes = new JSONObject(printed.toString()).getJSONArray("routes");
        List<String> uids = new ArrayList<>();
        for (int i = 0; i < routes.length(); i++) {
            uids.add(routes.getJSONObject(i).getString("uid"));
        }
        // Only the first position is fixed, so the remaining uids are compared after sorting.
        assertEquals("a~1", uids.get(0));
        assertEquals(List.of("a~1", "b", "c", "d"), uids.stream().sorted().toList());
    }

    @Test
    public void generateFillsEveryOrderedPairBeyondOneRequestBlock() {
        ArrayList<Location> locations = new ArrayList<>();
        for (int i = 0; i < 120; i++) {
            // The latitude step of 0.001 keeps all 120 points distinct, while the longitude cycles
            // through 7 values.
            locations.add(new Location("p" + i, 45 + i * 0.001, -75 - (i % 7) * 0.01));
        }
        DistanceMatrix matrix = new DistanceMatrix(locations);
        matrix.generate();

        // The expected count is 240, twice the number of locations.
        assertEquals(240, matrix.completedCount);
        for (Location from : locations) {
            for (Location to : locations) {
                // The server's great-circle distance is symmetric, so both directions must match.
                assertEquals(matrix.distanceBetween(from, to), matrix.distanceBetween(to, from), 1e-9);
            }
            assertEquals(0.0, matrix.distanceBetween(from, from));
        }
        // 0.007 degrees of latitude, at 69.09 miles a degree
        assertEquals(0.484, matrix.distanceBetween(locations.get(0), locations.get(7)), 0.001);
        // A location outside the matrix must raise an error rather than yield a default distance.
        assertThrows(IllegalArgumentException.class, () -> matrix.distanceBetween(locations.get(0), new Location(10, 10)));
    }
}
