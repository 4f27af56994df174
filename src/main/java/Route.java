/*
 * An ordered list of locations treated as a closed tour, whose length is measured with the shared
 * distance matrix.
 */
import java.util.ArrayList;

public class Route {
    private ArrayList<Location> locations;
    private DistanceMatrix distanceMatrix;

    public Route(DistanceMatrix distanceMatrix) {
        this.locations = new ArrayList<Location>();
        this.distanceMatrix = distanceMatrix;
    }

    public Route(DistanceMatrix distanceMatrix, ArrayList<Location> locations) {
        this.locations = locations;
        this.distanceMatrix = distanceMatrix;
    }

    public ArrayList<Location> getLocations() {
        // Returns the list itself, so callers such as TwoOptTSP.swap() fill a new route by adding
        // to it.
        return this.locations;
    }

    public void setLocations(ArrayList<Location> locations) {
        this.locations = locations;
    }

    public double getTotalDistance() {
        double totalDistance = 0.0;
        Location previousLocation = null;
        Location startLocation = null;

        for (Location selectedLocation : locations) {
            if (previousLocation != null) {
                totalDistance += distanceMatrix.distanceBetween(previousLocation, selectedLocation);
            } else {
                startLocation = selectedLocation;
            }

            previousLocation = selectedLocation;
        }

        // Closes the loop back to the first location: for A, B, C the total is d(A,B) + d(B,C) +
        // d(C,A). An empty route passes nulls here, which the matrix rejects by throwing.
        totalDistance += distanceMatrix.distanceBetween(previousLocation, startLocation);

        return totalDistance;
    }

    public String toString() {
        String output = "";
        for (Location location : locations) {
            output += location + "\n";
        }
        return output;
    }
}
