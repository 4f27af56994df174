/*
 * Tests DatabaseService's saving and loading of the distance matrix and its saving of a route,
 * against the database named by the db.url system property. Before each test, fillAssets opens a
 * new connection and resets the shared tables to a known state. The asset table gets four rows in
 * grid 5C120-C, covering three distinct points (one is duplicated), plus one row in grid OTHER.
 * The stored matrix row is reset to an empty JSON object. The connection is closed after each
 * test.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Runs against the H2 stand-in that the build's db.url setting names. */
public class DatabaseServiceTest {
    /**
     * These match the three distinct 5C120-C points inserted in fillAssets, so loaded locations
     * compare equal to them.
     */
    private static final Location FIRST = new Location(45.1, -75.1);
    private static final Location SECOND = new Location(45.2, -75.3);
    private static final Location THIRD = new Location(45.3, -75.2);

    private Connection connection;

    @BeforeEach
    public void fillAssets() throws Exception {
        connection = DriverManager.getConnection(System.getProperty("db.url"), "DB_USER", "DB_PASSWORD");
        Statement statement = connection.createStatement();
        // The delete runs before the insert so that no rows from an earlier test survive,
        // including RouteOrder values rewritten by saveRoute.
        statement.execute("DELETE FROM z_AssetRouteTesting");
        // emptyStoredMatrixLoadsAsAnEmptyMatrix relies on row 1 holding "{}" when it starts.
        statement.execute("UPDATE z_AssetRouteMatrix SET RouteMatrix='{}' WHERE AssetRouteMatrixID=1");
        // The duplicated (45.1, -75.1) row tests that duplicates collapse. The OTHER row, with
        // RouteOrder 7, tests that other grids are left untouched.
        statement.execute("INSERT INTO z_AssetRouteTesting (Latitude, Longitude, MapGrid, RouteOrder) VALUES "
                + "(45.1, -75.1, '5C120-C', 0), (45.1, -75.1, '5C120-C', 0), (45.2, -75.3, '5C120-C', 0), "
                + "(45.3, -75.2, '5C120-C', 0), (46.0, -76.0, 'OTHER', 7)");
    }

    @AfterEach
    public void close() throws Exception {
        connection.close();
    }

    @Test
    public void savedMatrixLoadsBackOverTheGridsDistinctAssets() throws Exception {
        ArrayList<Location> locations = new ArrayList<>(List.of(FIRST, SECOND, THIRD));
        HashMap<Location, HashMap<Location, Double>> map = new HashMap<>();
        for (Location from : locations) {
            map.put(from, new HashMap<>());
            for (Location to : locations) {
                // The value from.lat*10 + to.lat is different for each ordered pair. FIRST→SECOND
                // is 451+45.2 = 496.2 and SECOND→FIRST is 452+45.1 = 497.1, so a transposed or
                // shuffled load fails.
                map.get(from).put(to, from.getLatitude() * 10 + to.getLatitude());
            }
        }
        assertTrue(DatabaseService.saveDistanceMatrix(new DistanceMatrix(locations, map)));

        DistanceMatrix loaded = DatabaseService.loadDistanceMatrix();

        // Five asset rows reduce to 3: the duplicate is merged and the OTHER row lies outside the
        // grid.
        assertEquals(3, loaded.getLocations().size());
        assertEquals(new HashSet<>(locations), new HashSet<>(loaded.getLocations()));
        for (Location from : locations) {
            for (Location to : locations) {
                // The 1e-9 tolerance allows for rounding when the doubles pass through storage.
                assertEquals(map.get(from).get(to), loaded.distanceBetween(from, to), 1e-9);
            }
        }
    }

    @Test
    public void emptyStoredMatrixLoadsAsAnEmptyMatrix() throws Exception {
        DistanceMatrix loaded = DatabaseService.loadDistanceMatrix();

        // The locations still come from the three distinct grid assets while the stored "{}"
        // yields a JSON object with no keys.
        assertEquals(3, loaded.getLocations().size());
        assertEquals(0, loaded.getJSONObject().length());
    }

    @Test
    public void saveRouteWritesEachAssetsPositionAndMinusOneOffTheRoute() throws Exception {
        // A null matrix is enough here because the test only needs the order THIRD, then FIRST.
        Route route = new Route(null, new ArrayList<>(List.of(THIRD, FIRST)));

        assertTrue(DatabaseService.saveRoute(route, "5C120-C"));

        Set<String> rows = new HashSet<>();
        ResultSet resultSet = connection.createStatement().executeQuery("SELECT Latitude, MapGrid, RouteOrder FROM z_AssetRouteTesting");
        while (resultSet.next()) {
            rows.add(resultSet.getDouble(1) + " " + resultSet.getString(2) + " " + resultSet.getInt(3));
        }
        // Positions are 1-based: THIRD is 1 and FIRST is 2. Both 45.1 rows must agree to collapse
        // into the single string "45.1 5C120-C 2". SECOND is off the route, so it gets -1, and the
        // OTHER row keeps 7.
        assertEquals(Set.of("45.1 5C120-C 2", "45.2 5C120-C -1", "45.3 5C120-C 1", "46.0 OTHER 7"), rows);
    }
}
