/*
 * A coordinate pair with an optional uid, where both coordinates are rounded to 6 decimals on
 * every set so that values from different sources compare equal. Equality and hashing use only the
 * rounded coordinates, and toString() and fromString() convert to and from the "lat, lng" text
 * used as JSON keys.
 */
import java.math.BigDecimal;
import java.math.RoundingMode;

public class Location {
    private String uid;
    private double latitude;
    private double longitude;

    public Location(String uid, double latitude, double longitude) {
        this.uid = uid;
        setLatitude(latitude);
        setLongitude(longitude);
    }
    public Location(double latitude, double longitude) {
        setLatitude(latitude);
        setLongitude(longitude);
    }

    public String getUid() {
        return uid;
    }

    public double getLatitude() {
        return latitude;
    }
    public void setLatitude(double latitude) {
        // BigDecimal rounds the double half-up to 6 decimals, so -79.38318432 is stored as
        // -79.383184.
        BigDecimal bd = new BigDecimal(latitude).setScale(6, RoundingMode.HALF_UP);
        this.latitude = bd.doubleValue();
    }

    public double getLongitude() {
        return longitude;
    }
    public void setLongitude(double longitude) {
        BigDecimal bd = new BigDecimal(longitude).setScale(6, RoundingMode.HALF_UP);
        this.longitude = bd.doubleValue();
    }

    /* Behind the scenes - latitude and longitude are rounded to 6 decimal places by their setters */

    @Override
    public boolean equals(Object obj) {
        // The uid is ignored, so two locations with equal rounded coordinates are equal.
        if (!(obj instanceof Location)) return false;

        Location objL = (Location) obj;

        boolean latitudeEqual = objL.getLatitude() == this.getLatitude();
        boolean longitudeEqual = objL.getLongitude() == this.getLongitude();

        return latitudeEqual && longitudeEqual;
    }

    @Override
    public String toString() {
        return latitude + ", " + longitude;
    }

    /**
     * Expects the "lat, lng" form of toString(); text without ", " throws
     * ArrayIndexOutOfBoundsException, and bad numbers throw NumberFormatException.
     */
    public static Location fromString(String source) throws NumberFormatException {
        String[] parts = source.split(", ");

        double latitude = Double.parseDouble(parts[0]);
        double longitude = Double.parseDouble(parts[1]);

        return new Location(latitude, longitude);
    }

    @Override
    public int hashCode() {
        int hashCode = 0;

        // Built only from the rounded coordinates, so equal locations get equal hash codes; the
        // sum is computed as a double and cast to int.
        if (latitude > longitude) hashCode += 1000000000;
        else hashCode -= 1000000000;

        double lat_long_hash = (latitude + longitude * 37) * 10000000;

        hashCode = (int) (hashCode + lat_long_hash);

        return hashCode;
    }
}
