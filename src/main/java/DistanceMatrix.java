/*
 * Holds directional distances between locations in a nested map keyed by origin and then
 * destination, filled either from a ready map or by querying a route-matrix web service.
 * generate() sends one asynchronous POST per origin and per batch of up to 99 destinations.
 * Callbacks on client threads write rows under a lock on this object and bump completedCount,
 * while the calling thread polls until every request sent has completed. distanceBetween() and
 * getJSONObject() run generate() first while no matrix is marked present, so the first lookup can
 * block on network calls.
 */
import com.mashape.unirest.http.HttpResponse;
import com.mashape.unirest.http.JsonNode;
import com.mashape.unirest.http.Unirest;
import com.mashape.unirest.http.async.Callback;
import com.mashape.unirest.http.exceptions.UnirestException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.Future;

import org.json.JSONArray;
import org.json.JSONObject;

public class DistanceMatrix {
    // TODO opportunity to optimize the structure here, possibly using arrays, but just use maps for clarity for now
    private HashMap<Location, HashMap<Location, Double>> matrix;
    private final String URL = System.getProperty("mapquest.url", "http://www.mapquestapi.com/directions/v2/routematrix?key=YOUR_API_KEY");
    /**
     * Set by generate() or by the constructor taking a ready map; while false, the first lookup
     * triggers generate().
     */
    private boolean matrixGenerated = false;
    private ArrayList<Location> locations;
    public ArrayList<Location> getLocations() {
        return locations;
    }
    /**
     * Incremented by callback threads inside the lock; generate() compares it with the number of
     * requests sent.
     */
    public volatile int completedCount = 0;

    public DistanceMatrix() {
        // TODO import matrix from SQL
        // TODO reimplement range method (by geographic!!)
        matrix = new HashMap<Location, HashMap<Location, Double>>();
    }

    /**
     * Creates a new matrix filled with the given locations, but with the distances between those locations not
     * calculated yet. The distances are fetched by generate(), which is also called on first use if needed.
     * The other option is to load an existing matrix.
     *
     * @param locations an array of all the locations that will exist in this matrix
     */
    public DistanceMatrix(ArrayList<Location> locations) {
        // Starts empty, so the first lookup fetches every distance.
        matrix = new HashMap<Location, HashMap<Location, Double>>();
        this.locations = locations;
    }

    /**
     * The map is taken as complete, so no request is ever sent, and a pair missing from it makes
     * distanceBetween() throw.
     */
    public DistanceMatrix(ArrayList<Location> locations, HashMap<Location, HashMap<Location, Double>> map) {
        this.locations = locations;
        matrix = map;
        matrixGenerated = true;
    }

    /**
     * Lookup is directional, row v1 then column v2, so a missing reverse entry throws even when
     * the forward one exists.
     */
    public double distanceBetween(Location v1, Location v2) {
        if (!matrixGenerated) {
            generate();
        }

        if (matrix.containsKey(v1) && matrix.get(v1).containsKey(v2)) {
            return matrix.get(v1).get(v2);
        } else {
            throw new IllegalArgumentException("The matrix does not contain one or more of the location arguments");
        }
    }

    public void generate() {
        Unirest.setConcurrency(15, 15);
        Unirest.setTimeouts(0, 0);

        int sentCount = 0;

        ArrayList<Future<HttpResponse<JsonNode>>> futureList = new ArrayList<>();

        // With n locations this sends n times ceil(n/99) requests; for 150 locations that is 2 per
        // origin and 300 in all, the second batch holding destinations 99 to 149.
        for (int i = 0; i < locations.size(); i++) {
            // Each request holds the origin plus up to 99 destinations
            for (int j = 0; j < locations.size(); j += 99) {
                JSONObject body = new JSONObject();
                body.put("locations", new JSONArray());

                // Slot 0 is always the origin; the batch fills slots 1 to 99, and the origin also
                // appears among them when its index falls in the batch.
                body.getJSONArray("locations").put(0, locations.get(i));

                for (int k = 0; k + j < locations.size() && k < 99; k++) {
                    body.getJSONArray("locations").put(k + 1, locations.get(k + j));
                }

                Future<HttpResponse<JsonNode>> future = Unirest.post(URL)
                        .header("Content-Type", "application/json")
                        .body(body).asJsonAsync(new Callback<JsonNode>() {

                    // Anonymous classes take no constructor arguments, so init() stores the owning
                    // matrix and returns the callback for inline use.
                    private DistanceMatrix distanceMatrix;
                    private Callback<JsonNode> init(DistanceMatrix distanceMatrix) {
                        this.distanceMatrix = distanceMatrix;
                        return this;
                    }

                    @Override
                    public void completed(HttpResponse<JsonNode> response) {
                        JSONArray distanceArray = response.getBody().getObject().getJSONArray("distance");
                        JSONArray locationArray = response.getBody().getObject().getJSONArray("locations");

                        JSONObject startLocationLatLng = locationArray.getJSONObject(0).getJSONObject("latLng");
                        // Keys are rebuilt from the coordinates echoed in the response, rounded
                        // like every Location, and lookups find them only when they equal the
                        // given locations.
                        Location startLocation = new Location(startLocationLatLng.getDouble("lat"), startLocationLatLng.getDouble("lng"));

                        // HashMap is not thread-safe and callbacks run at once on client threads,
                        // so row writes and the counter update all happen under this lock.
                        synchronized (distanceMatrix) {
                            if (!matrix.containsKey(startLocation)) {
                                matrix.put(startLocation, new HashMap<Location, Double>());
                            }

                            // Starts at 1 to skip slot 0, the origin; a pair seen again overwrites
                            // its stored distance.
                            for (int i = 1; i < distanceArray.length(); i++) {
                                JSONObject ithLocationLatLng = locationArray.getJSONObject(i).getJSONObject("latLng");
                                Location ithLocation = new Location(ithLocationLatLng.getDouble("lat"), ithLocationLatLng.getDouble("lng"));
                                matrix.get(startLocation).put(ithLocation, distanceArray.getDouble(i));
                            }

                            distanceMatrix.completedCount++;

                            if (distanceMatrix.completedCount % 30 == 0) {
                                System.err.println(distanceMatrix.completedCount + " completed calls");
                            }
                        }
                    }

                    @Override
                    public void failed(UnirestException e) {
                        // A failed request ends the whole process with status -1, so generate()
                        // never returns a partial matrix.
                        System.err.println("Matrix generation HTTP call failed. Handling ungracefully: shutting down now.");
                        e.printStackTrace();

                        try {
                            Unirest.shutdown();
                        } catch (IOException ioe) {
                            ioe.printStackTrace();
                        }

                        System.exit(-1);
                    }

                    @Override
                    public void cancelled() {

                    }
                 }.init(this));
                futureList.add(future);
                sentCount++;
            }
        }

        // Polls every 5 ms until completedCount reaches sentCount; an interrupt is printed and the
        // wait goes on.
        while (completedCount < sentCount) {
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        matrixGenerated = true;
    }

    public JSONObject getJSONObject() {
        if (!matrixGenerated) generate();

        // Location keys become strings via toString(), as "lat, lng", which Location.fromString()
        // parses back; rows become nested objects.
        return new JSONObject(matrix);
    }

    public String toString() {
        String response = "";

        for (Location l : matrix.keySet()) {
            response += l + "\n";
            for (Location l2 : matrix.get(l).keySet()) {
                response += "\t\t" + l2 + "\t" + matrix.get(l).get(l2) + "\n";
            }
        }
        return response;
    }
}
