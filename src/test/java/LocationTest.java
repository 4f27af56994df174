/*
 * Checks that Location rounds its coordinates to six decimals, that equality and hash code depend
 * on coordinates and not on the uid, and that toString round-trips through fromString.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import org.junit.jupiter.api.Test;

public class LocationTest {

    @Test
    public void roundsToSixDecimalsAndIsEqualByCoordinatesThroughItsText() {
        Location location = new Location("a", 45.1234567, -75.1234564);
        // 45.1234567 rounds up to 45.123457, while -75.1234564 rounds to -75.123456.
        assertEquals(45.123457, location.getLatitude());
        assertEquals(-75.123456, location.getLongitude());

        Location sameCoordinates = new Location("b", 45.123457, -75.123456);
        assertEquals(location, sameCoordinates);
        assertEquals(location.hashCode(), sameCoordinates.hashCode());
        // A difference of one in the sixth decimal is enough to make two locations unequal.
        assertNotEquals(location, new Location(45.123458, -75.123456));

        assertEquals("45.123457, -75.123456", location.toString());
        assertEquals(location, Location.fromString(location.toString()));
    }
}
