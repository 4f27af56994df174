import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class DatabaseService {

    private static Connection connection = null;

    /**
     * Reuses the shared static connection while it is open and opens a new one only when none is.
     */
    public static void connect() throws SQLException {
        if (!isConnected()) {
            // TODO better code security
            connection = DriverManager.getConnection(System.getProperty("db.url", "jdbc:sqlserver://db.example;databaseName=routing_db"), "DB_USER", "DB_PASSWORD");
        }
    }

    /**
     * A failure while checking counts as not connected, so callers will reconnect.
     */
    public static boolean isConnected() {
        try {
            return connection != null && !connection.isClosed();
        } catch (SQLException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Overwrites the stored matrix in row 1 with the JSON form. Its keys are Location strings such
     * as "45.1, -75.2", which loadDistanceMatrix parses back with Location.fromString.
     */
    public static boolean saveDistanceMatrix(DistanceMatrix toSave) throws SQLException {
        if (!isConnected()) {
            connect();
        }

        JSONObject jsonObj = toSave.getJSONObject();

        String sql = "UPDATE z_AssetRouteMatrix SET RouteMatrix=? WHERE AssetRouteMatrixID=?";

        try (PreparedStatement statement = connection.prepareStatement(sql)) {
            statement.setString(1, jsonObj.toString());
            System.out.println(jsonObj.toString());
            statement.setInt(2, 1);

            // True when the update wrote the row.
            return statement.executeUpdate() > 0;
        }
    }


    /**
     * Loads and creates a new distance matrix with locations loaded from assets
     *
     * @return distance matrix loaded with assets as locations and distances between those assets filled in
     * @throws SQLException
     */
    public static DistanceMatrix loadDistanceMatrix() throws SQLException {
        // Locations come from the asset table and distances from the stored JSON. distanceBetween
        // throws for any asset that is absent from the stored matrix.
        ArrayList<Location> locations = loadAssets();
        return loadDistanceMatrix(locations);
    }

    /**
     * Loads the distance matrix stored in the database and pairs it with the given locations.
     *
     * @return DistanceMatrix loaded from database
     */
    private static DistanceMatrix loadDistanceMatrix(ArrayList<Location> locations) throws SQLException {
        if (!isConnected()) {
            connect();
        }

        String sql = "SELECT RouteMatrix FROM z_AssetRouteMatrix WHERE AssetRouteMatrixID=?";

        String jsonString;
        try (PreparedStatement statement = connection.prepareStatement(sql)) {
            statement.setInt(1, 1);

            // Closing the statement closes this result set too.
            ResultSet resultSet = statement.executeQuery();
            // Moves onto the row with ID 1. If that row is missing, the getString call below throws
            // SQLException.
            resultSet.next();

            jsonString = resultSet.getString("RouteMatrix");
        }

        HashMap<Location, HashMap<Location, Double>> matrixMap = new HashMap<>();

        JSONObject jsonObject = new JSONObject(jsonString);
        // keySet gives no names for an empty stored matrix {}, which loads as an empty matrix.
        String[] rowLocationStrings = jsonObject.keySet().toArray(new String[0]);

        for (String rowLocationString : rowLocationStrings) {
            // fromString rounds to 6 decimals like every Location, so these keys equal asset
            // Locations that have the same rounded coordinates.
            Location rowLocation = Location.fromString(rowLocationString);
            // Two key strings that round to the same Location share one row map, so the later key
            // does not replace the earlier one.
            if (!matrixMap.containsKey(rowLocation)) {
                matrixMap.put(rowLocation, new HashMap<Location, Double>());
            }

            JSONObject rowElement = jsonObject.getJSONObject(rowLocationString);
            String[] columnLocationStrings = JSONObject.getNames(rowElement);
            for (String columnLocationString : columnLocationStrings) {
                Location columnLocation = Location.fromString(columnLocationString);
                double distance = rowElement.getDouble(columnLocationString);

                matrixMap.get(rowLocation).put(columnLocation, distance);
            }
        }

        return new DistanceMatrix(locations, matrixMap);
    }

    /**
     * Returns one Location per distinct coordinate text in the grid. No ORDER BY is given, so the
     * list order follows the database.
     */
    public static ArrayList<Location> loadAssets() throws SQLException {
        if (!isConnected()) {
            connect();
        }

        ArrayList<Location> locations = new ArrayList<Location>();
        try (PreparedStatement statement = connection.prepareStatement("SELECT DISTINCT (cast (Latitude as varchar(10)) + ' | ' + cast (Longitude as varchar(10))), Latitude, Longitude FROM z_AssetRouteTesting WHERE MapGrid='5C120-C'"
        ); ResultSet resultSet = statement.executeQuery()) {

            // TODO merge similar assets using hook from location

            while (resultSet.next()) {
                Location rowLocation = new Location(resultSet.getDouble("Latitude"), resultSet.getDouble("Longitude"));
                locations.add(rowLocation);
            }
        }

        return locations;
    }

    /**
     * Sets RouteOrder to each location's 1-based position for rows in mapGrid, and to -1 for rows
     * matching no route location. For example, a route A, B, C gives A=1, B=2 and C=3.
     */
    public static boolean saveRoute(Route toSave, String mapGrid) throws SQLException {
        if (!isConnected()) {
            connect();
        }

        // TODO update route
        String sql = "UPDATE Z_AssetRouteTesting SET RouteOrder=CASE \n";
        int count = 1;
        for (Location location : toSave.getLocations()) {
            // Adds one WHEN branch per location. CASE takes the first match, so a repeated
            // coordinate keeps its earlier position.
            sql += "WHEN Latitude='" + location.getLatitude() + "' AND Longitude='" + location.getLongitude() + "' THEN " + count + " \n";
            count++;
        }
        sql += "ELSE -1 END \n";
        sql += "WHERE MapGrid=?";

        try (PreparedStatement statement = connection.prepareStatement(sql)) {
            statement.setString(1, mapGrid);
            return statement.executeUpdate() > 0;
        }
    }

    /**
     * To be called when this object is deleted from memory
     */
    @Override
    public void finalize() {
        // The connection is static, so collecting any instance closes it for every caller.
        try {
            connection.close();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
}
