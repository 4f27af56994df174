-- Schema for the tables that DatabaseService uses; safe to run again.
CREATE TABLE IF NOT EXISTS z_AssetRouteMatrix (
    AssetRouteMatrixID INT PRIMARY KEY,
    RouteMatrix VARCHAR(MAX)
);

-- Row 1 holds the stored matrix, empty until saveDistanceMatrix overwrites it.
INSERT INTO z_AssetRouteMatrix (AssetRouteMatrixID, RouteMatrix)
SELECT 1, '{}' WHERE NOT EXISTS (SELECT 1 FROM z_AssetRouteMatrix WHERE AssetRouteMatrixID = 1);

CREATE TABLE IF NOT EXISTS z_AssetRouteTesting (
    Latitude DECIMAL(9, 6),
    Longitude DECIMAL(9, 6),
    MapGrid VARCHAR(50),
    RouteOrder INT
);
