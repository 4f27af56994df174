/*
 * Tests GreedyTSP, TwoOptTSP and Route on hand-built matrices of straight-line distances, so each
 * expected tour and length can be worked out by hand. A route's total distance includes the leg
 * back to its first location.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import org.junit.jupiter.api.Test;

public class RouteSolverTest {
    /**
     * A, B, C, D are the corners of a unit square; visiting them in order traces the perimeter,
     * whose length is 4.
     */
    private static final Location A = new Location(0, 0);
    private static final Location B = new Location(1, 0);
    private static final Location C = new Location(1, 1);
    private static final Location D = new Location(0, 1);

    /** A matrix of straight-line distances between the given locations. */
    private static DistanceMatrix straightLineMatrix(List<Location> locations) {
        HashMap<Location, HashMap<Location, Double>> map = new HashMap<>();
        for (Location from : locations) {
            map.put(from, new HashMap<>());
            for (Location to : locations) {
                // Latitude and longitude are treated as plane coordinates, and each location's
                // distance to itself is 0.
                map.get(from).put(to, Math.hypot(from.getLatitude() - to.getLatitude(), from.getLongitude() - to.getLongitude()));
            }
        }
        return new DistanceMatrix(new ArrayList<>(locations), map);
    }

    @Test
    public void greedyTakesTheLocationNearestTheCurrentOne() {
        Location near = new Location(1, 0);
        Location nearNear = new Location(2, 0.5);
        Location farSide = new Location(-1.5, 0);
        DistanceMatrix matrix = straightLineMatrix(List.of(farSide, nearNear, A, near));

        Route route = new GreedyTSP(matrix).calculateRoute(A);

        // After near, nearNear is closer (1.118) than farSide (2.5). Ordering by distance from A
        // alone would put farSide (1.5) before nearNear (2.06), so this order shows the choice is
        // made from the current location.
        assertEquals(List.of(A, near, nearNear, farSide), route.getLocations());
    }

    @Test
    public void twoOptRemovesACrossingAndKeepsTheStartFirst() {
        DistanceMatrix matrix = straightLineMatrix(List.of(A, B, C, D));
        TwoOptTSP twoOpt = new TwoOptTSP(matrix);

        // B→D and C→A are both diagonals, giving 2 + 2√2 ≈ 4.83, against 4 for the uncrossed
        // square.
        Route crossing = new Route(matrix, new ArrayList<>(List.of(A, B, D, C)));
        assertEquals(List.of(A, B, C, D), twoOpt.calculateRouteFromRoute(A, crossing).getLocations());

        Route route = twoOpt.calculateRoute(C);
        assertEquals(C, route.getLocations().get(0));
        assertEquals(4.0, route.getTotalDistance(), 1e-9);
    }

    @Test
    public void swapReversesPositionsIToKAndLeavesItsInputAlone() {
        Location e = new Location(2, 2);
        DistanceMatrix matrix = straightLineMatrix(List.of(A, B, C, D, e));
        TwoOptTSP twoOpt = new TwoOptTSP(matrix);
        Route route = new Route(matrix, new ArrayList<>(List.of(A, B, C, D, e)));

        // swap(1, 3) reverses B, C, D into D, C, B, and swap(2, 4) reverses C, D, e into e, D, C.
        assertEquals(List.of(A, D, C, B, e), twoOpt.swap(1, 3, route).getLocations());
        assertEquals(List.of(A, B, e, D, C), twoOpt.swap(2, 4, route).getLocations());
        // The source route is unchanged, so swap must build a new list.
        assertEquals(List.of(A, B, C, D, e), route.getLocations());
    }

    @Test
    public void randomStartEndsOnTheBestTourOfConvexPoints() {
        List<Location> circle = new ArrayList<>();
        for (int i = 0; i < 9; i++) {
            // The nine points lie on a circle in angle order, a convex polygon, so this listed
            // order is the shortest tour.
            circle.add(new Location(Math.cos(i * 2 * Math.PI / 9), Math.sin(i * 2 * Math.PI / 9)));
        }
        DistanceMatrix matrix = straightLineMatrix(circle);
        double bestLength = new Route(matrix, new ArrayList<>(circle)).getTotalDistance();

        // The start is random, so several runs are made. Each run must still begin at
        // circle.get(4) and reach the best length.
        for (int run = 0; run < 5; run++) {
            Route route = new TwoOptTSP(matrix).calculateRouteFromRandom(circle.get(4));

            assertEquals(circle.get(4), route.getLocations().get(0));
            assertEquals(9, route.getLocations().size());
            assertEquals(new HashSet<>(circle), new HashSet<>(route.getLocations()));
            assertEquals(bestLength, route.getTotalDistance(), 1e-6);
        }
    }

    @Test
    public void totalDistanceCountsTheLegBackToTheStart() {
        Location b = new Location(3, 0);
        Location c = new Location(3, 4);
        Route route = new Route(straightLineMatrix(List.of(A, b, c)), new ArrayList<>(List.of(A, b, c)));

        // The legs are 3 and 4, and the closing leg back to A is 5 (a 3-4-5 triangle), for a total
        // of 12.
        assertEquals(3 + 4 + 5, route.getTotalDistance(), 1e-9);
        // Each location is printed on its own line, and the start is not repeated at the end.
        assertEquals("0.0, 0.0\n3.0, 0.0\n3.0, 4.0\n", route.toString());
    }
}
