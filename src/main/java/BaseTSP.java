/**
 * The base class that most other TSP solvers should inherit from
 */
public abstract class BaseTSP {

    DistanceMatrix distanceMatrix;
    public BaseTSP(DistanceMatrix distanceMatrix) {
        this.distanceMatrix = distanceMatrix;
    }

    /**
     * Subclasses build a route over the matrix locations that begins at start.
     */
    public abstract Route calculateRoute(Location start);
}
