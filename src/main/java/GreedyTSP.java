/*
 * Builds a tour by nearest-neighbour search: starting from the given location, it repeatedly
 * appends the unvisited location with the smallest matrix distance from the current one until none
 * remain. Each step scans all remaining locations, so lookups grow with the square of the location
 * count.
 */
import java.util.ArrayList;
import java.util.Iterator;

/**
 * A greedy implementation of the TSP algorithm. Started from the starting location, a route is constructed by adding whatever next unvisited
 * location is closest to the current location.
 */
public class GreedyTSP extends BaseTSP {

    public GreedyTSP(DistanceMatrix distanceMatrix) {
        super(distanceMatrix);
    }

    public Route calculateRoute(Location start) {
        // Works on a copy so the matrix's list stays unchanged; remove() drops only the first
        // entry equal to start.
        ArrayList<Location> unvisitedVertices = (ArrayList<Location>) distanceMatrix.getLocations().clone();
        ArrayList<Location> routeVertices = new ArrayList<Location>();

        unvisitedVertices.remove(start);
        routeVertices.add(start);

        Location currentLocation = start;

        while (!unvisitedVertices.isEmpty()) {
            Iterator<Location> it = unvisitedVertices.iterator();

            Location closestLocation = null;
            double closestDistance = Double.MAX_VALUE;

            while (it.hasNext()) {
                Location selectedLocation = it.next();
                double distanceSelectedLocToCurrentLoc = distanceMatrix.distanceBetween(currentLocation, selectedLocation);

                // Strict less-than keeps the earliest of tied candidates, and the null check still
                // picks one when every distance is Double.MAX_VALUE. From S with A at 5 and B at
                // 3, B is appended next.
                if (closestLocation == null || distanceSelectedLocToCurrentLoc < closestDistance) {
                    closestLocation = selectedLocation;
                    closestDistance = distanceSelectedLocToCurrentLoc;
                }
            }

            routeVertices.add(closestLocation);
            unvisitedVertices.remove(closestLocation);
            currentLocation = closestLocation;
        }

        return new Route(distanceMatrix, routeVertices);
    }


}
