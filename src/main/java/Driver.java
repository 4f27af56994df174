import com.google.gson.Gson;
import com.mashape.unirest.http.Unirest;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;

import org.json.JSONArray;

public class  Driver {
    /**
     * Expects args[0] as "routes~" followed by a JSON array of locations. The first location
     * becomes the route start, and the result prints as {"routes": [...]}.
     */
    public static void main(String[] args) {
        // Input has the form "<format>~<json>"
        String inputString = args[0];
        // Input without "~" makes inputData[1] throw. Only the first "~" splits, so the JSON may hold
        // more.
        String[] inputData = inputString.split("~", 2);
        String dataFormat = inputData[0];
        String dataJson = inputData[1];

        if (dataFormat.equals("routes")) {

            Gson gson = new Gson();
            JSONArray jsonarray = new JSONArray(dataJson);

            ArrayList<Location> locations = new ArrayList<Location>();

            for (int i = 0; i < jsonarray.length(); i++) {
                // Gson sets the fields directly, so each Location is built again to round its
                // coordinates to 6 decimals like every other Location.
                Location loc = gson.fromJson(jsonarray.getJSONObject(i).toString(), Location.class);
                locations.add(new Location(loc.getUid(), loc.getLatitude(), loc.getLongitude()));
            }
            DistanceMatrix matrix = new DistanceMatrix(locations);
            matrix.generate();
            TwoOptTSP twoOptTSP = new TwoOptTSP(matrix);
            Route twoOptRoute = twoOptTSP.calculateRoute(matrix.getLocations().get(0));

            System.out.println("{\"routes\": " + gson.toJson(twoOptRoute.getLocations()) + "}");
        }

        try {
            DatabaseService.loadDistanceMatrix();
        } catch (SQLException e) {
            e.printStackTrace();
        }

        try {
            // Stops Unirest's worker threads so the JVM can exit.
            Unirest.shutdown();
        } catch (IOException ioe) { ioe.printStackTrace(); }
    }

}
