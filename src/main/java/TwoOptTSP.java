/*
 * Improves a tour with 2-opt: starting from a greedy or shuffled route, it tries reversing every
 * section that leaves the start in place and keeps any reversal that shortens the closed tour. A
 * whole pass is repeated until it finds no gain, and each candidate is scored by recomputing its
 * full length.
 */
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TwoOptTSP extends BaseTSP {
    @Override
    public Route calculateRoute(Location start) {
        GreedyTSP greedy = new GreedyTSP(distanceMatrix);
        Route route = greedy.calculateRoute(start);
        return calculateRouteFromRoute(start, route);
    }

    public TwoOptTSP(DistanceMatrix distanceMatrix) {
        super(distanceMatrix);
    }
    public Route calculateRouteFromRandom(Location start) {
        // Shuffles all locations but start, then puts start first.
        ArrayList<Location> routeVertices = new ArrayList<Location>(distanceMatrix.getLocations());
        routeVertices.remove(start);
        Collections.shuffle(routeVertices);
        routeVertices.add(0, start);
        return calculateRouteFromRoute(start, new Route(distanceMatrix, routeVertices));
    }
    public Route calculateRouteFromRoute(Location start, Route route) {
        // 2-opt: reverse route sections until no reversal shortens the route
        int size = distanceMatrix.getLocations().size();

        while (true) {
            boolean foundImprovement = false;

            // Accepted swaps replace the route mid-pass, so later candidates are built from the
            // improved route.
            double best_distance = route.getTotalDistance();

            // i starts at 1, so the start keeps the first position. The tour is closed, so a
            // reversal that takes in position 0 has a twin among these.
            for (int i = 1 ; i < size - 1; i++) {
                for (int k = i + 1 ; k < size; k++) {

                    Route new_route = swap(i, k, route);
                    double new_distance = new_route.getTotalDistance();

                    // Gains of 0.0001 or less are ignored so that floating-point noise cannot keep
                    // the loop running.
                    if (best_distance - new_distance > 0.0001) {
                        System.err.println("Found improvement of " + (best_distance - new_distance));
                        foundImprovement = true;
                        route = new_route;
                        best_distance = new_distance;
                    }
                }
            }
            if (!foundImprovement) {
                break;
            }
        }

        return route;
    }

    public Route swap(int i, int k, Route route) {
        int size = route.getLocations().size();

        Route new_route = new Route(distanceMatrix);

        // Keeps positions before i, reverses i to k and keeps the rest: for [S,A,B,C,D], swap(1,3)
        // gives [S,C,B,A,D].
        new_route.getLocations().addAll(route.getLocations().subList(0, i));

        List<Location> reverseSection = route.getLocations().subList(i, k + 1);
        ArrayList<Location> reverseSectionArrayList = new ArrayList<Location>(reverseSection);
        Collections.reverse(reverseSectionArrayList);

        new_route.getLocations().addAll(reverseSectionArrayList);

        // When k is the last index, nothing follows the reversed section.
        if (k + 1 < size) {
            new_route.getLocations().addAll(route.getLocations().subList(k + 1, size));
        }

        return new_route;
    }

}
