/*
 * Keeps a position along a route polyline, snaps a reported point onto that polyline, and answers
 * turn queries from the tracked position. Road vertices are held as flat x, y, z triples loaded by
 * updateRoadVertices, and segment i runs from vertex i to vertex i + 1. currentPosition holds the
 * tracked segment and previousLength the projection length last accepted on it.
 * getSnapToRoadCoordinate projects the point onto the tracked segment; when the point falls past
 * either end, or behind the previous projection, it walks to neighbouring segments, and it runs a
 * full nearest-segment search whenever currentPosition is -1. The distance and direction queries
 * read currentPosition together with the shared Global turning, instruction and routing lists, so
 * updateRoadVertices must run before any method that reads the vertex array.
 */
package map;

import v3.h2g.Global;

public class RoutePositionHandler {

    /**
     * Index of the tracked segment; -1 means none is tracked and makes the next snap run a full
     * search.
     */
    protected static int currentPosition = -1;
    /**
     * Projection length t, measured along the tracked segment from its start, at the last accepted
     * snap; a later point on the same segment snaps directly only if its t is not smaller.
     */
    protected static double previousLength;
    /**
     * Flat array of x, y, z per vertex; z is never read here, so length / 3 is the vertex count
     * and length / 3 - 1 the segment count.
     */
    protected static float[] roadVertices;

    public static void updateRoadVertices() {
        // currentPosition and previousLength are left as they are, so they keep indexing into
        // whatever array is now loaded.
        roadVertices = VGoPolyline.getRoadVertices();
    }

    /**
     * Returns the snapped point in the same frame as lon and lat, or null when no segment within
     * snapRadius accepts it. Vertices are compared after adding cameraX and cameraY to the input,
     * and the result is shifted back by subtracting them.
     */
    public static float[] getSnapToRoadCoordinate(float lon, float lat, float cameraX, float cameraY, int zoom) {

        float[] ret = new float[2];

        // The snap radius scales with zoom, so each extra zoom level doubles it.
        float snapRadius = (float) (V3GoConstants.DEFAULT_ROAD_SNAP_RADIUS / (V3GoConstants.METER_TO_PIXEL_CONSTANT / Math.pow(2.0, zoom)));

        if (currentPosition < 0) {
            //find the nearest road's current position
            currentPosition = determineCurrentSegment(lon, lat, cameraX, cameraY, zoom);
        }

        // Still -1 when determineCurrentSegment finds nothing within snapRadius; the method then
        // returns null without touching previousLength.
        if (currentPosition >= 0) {
            // Length of the tracked segment; t below is the scalar projection of the shifted point
            // onto it, measured from the segment start in the same units.
            double magnitude = getMagnitude((roadVertices[((currentPosition + 1) * 3)] - roadVertices[(currentPosition * 3)]), (roadVertices[((currentPosition + 1) * 3) + 1] - roadVertices[(currentPosition * 3) + 1]), 0);

            // For a segment from (0,0) to (4,0) and a shifted point (1,3), magnitude is 4 and the
            // dot product is 4, so t is 1; any t in 0..magnitude means the foot of the
            // perpendicular lies on this segment.
            double t = getDotProduct((lon + cameraX - roadVertices[(currentPosition * 3)]), (lat + cameraY - roadVertices[(currentPosition * 3) + 1]), 0, (roadVertices[((currentPosition + 1) * 3)] - roadVertices[(currentPosition * 3)]), (roadVertices[((currentPosition + 1) * 3) + 1] - roadVertices[(currentPosition * 3) + 1]), 0) / magnitude;

            // A negative t means the point is behind the segment start, so earlier segments are
            // tried; a t above magnitude sends the search forward instead.
            if (t < 0) {
                //look back
                for (int i = 1; i < (roadVertices.length / 3) - 1; i++) {
                    // Zeroed before each candidate, so on a newly tried segment any t from 0 to
                    // magnitude passes the ordering test.
                    previousLength = 0;
                    int checkIndex = currentPosition - i;
                    // These index checks keep the walk within segments 0 to length / 3 - 2.
                    if (checkIndex < 0) {
                        break;
                    } else if (checkIndex >= (roadVertices.length / 3) - 1) {
                        i = (roadVertices.length / 3);
                        break;
                    }
                    //find magnitude of difference vector and segment vector
                    magnitude = getMagnitude((roadVertices[((checkIndex + 1) * 3)] - roadVertices[(checkIndex * 3)]), (roadVertices[((checkIndex + 1) * 3) + 1] - roadVertices[(checkIndex * 3) + 1]), 0);

                    t = getDotProduct((lon + cameraX - roadVertices[(checkIndex * 3)]), (lat + cameraY - roadVertices[(checkIndex * 3) + 1]), 0, (roadVertices[((checkIndex + 1) * 3)] - roadVertices[(checkIndex * 3)]), (roadVertices[((checkIndex + 1) * 3) + 1] - roadVertices[(checkIndex * 3) + 1]), 0) / magnitude;

                    // A zero-length segment yields a NaN or infinite t from the division, so
                    // magnitude != 0 keeps it out; t must also lie within the segment.
                    if (magnitude != 0 && !(t < 0) && !(t > magnitude) && previousLength <= t) {
                        // Foot of the perpendicular, shifted back by cameraX/cameraY so it is
                        // comparable with lon/lat. In the example above this is (1,0), at distance 3.
                        ret[0] = roadVertices[(checkIndex * 3)] - cameraX + (float) ((roadVertices[((checkIndex + 1) * 3)] - roadVertices[(checkIndex * 3)]) / magnitude * t);
                        ret[1] = roadVertices[(checkIndex * 3) + 1] - cameraY + (float) ((roadVertices[((checkIndex + 1) * 3) + 1] - roadVertices[(checkIndex * 3) + 1]) / magnitude * t);

                        // The distance from the input to the foot is logged for every candidate
                        // tried, whether it snaps or not.
                        VGoDummyDataCreator.writeLogData("" + getMagnitude((ret[0] - lon), (ret[1] - lat), 0));
                        // Snaps only when the foot is closer than snapRadius. Otherwise the search
                        // moves on to the next segment.
                        if (getMagnitude((ret[0] - lon), (ret[1] - lat), 0) < snapRadius) {
                            VGoDummyDataCreator.writeLogData("snapping! " + checkIndex);
                            // Adopting the matched segment makes the next call start from it, and
                            // previousLength records how far along it the point was.
                            setCurrentPosition(checkIndex);
                            previousLength = t;
                            return ret;
                        }
                        VGoDummyDataCreator.writeLogData("not snapping! " + checkIndex);
                    }

                    // Ends the walk once segment 0 or the last segment has been tried, even if the
                    // loop counter would allow more passes.
                    if (checkIndex == 0 || checkIndex == (roadVertices.length / 3) - 2) {
                        break;
                    }
                }

                //not found
                currentPosition = -1;

            } else if (t > magnitude) {
                //t > magnitude
                //look ahead
                for (int i = 1; i < (roadVertices.length / 3) - 1; i++) {
                    // Mirrors the backward walk, starting at currentPosition + 1 and stopping
                    // after the last segment.
                    previousLength = 0;
                    int checkIndex = currentPosition + i;
                    if (checkIndex < 0) {
                        break;
                    } else if (checkIndex >= (roadVertices.length / 3) - 1) {
                        i = (roadVertices.length / 3);
                        break;
                    }
                    //find magnitude of difference vector and segment vector
                    magnitude = getMagnitude((roadVertices[((checkIndex + 1) * 3)] - roadVertices[(checkIndex * 3)]), (roadVertices[((checkIndex + 1) * 3) + 1] - roadVertices[(checkIndex * 3) + 1]), 0);

                    t = getDotProduct((lon + cameraX - roadVertices[(checkIndex * 3)]), (lat + cameraY - roadVertices[(checkIndex * 3) + 1]), 0, (roadVertices[((checkIndex + 1) * 3)] - roadVertices[(checkIndex * 3)]), (roadVertices[((checkIndex + 1) * 3) + 1] - roadVertices[(checkIndex * 3) + 1]), 0) / magnitude;

                    if (magnitude != 0 && !(t < 0) && !(t > magnitude) && previousLength <= t) {
                        ret[0] = roadVertices[(checkIndex * 3)] - cameraX + (float) ((roadVertices[((checkIndex + 1) * 3)] - roadVertices[(checkIndex * 3)]) / magnitude * t);
                        ret[1] = roadVertices[(checkIndex * 3) + 1] - cameraY + (float) ((roadVertices[((checkIndex + 1) * 3) + 1] - roadVertices[(checkIndex * 3) + 1]) / magnitude * t);

                        VGoDummyDataCreator.writeLogData("" + getMagnitude((ret[0] - lon), (ret[1] - lat), 0));
                        // Same snap test as in the backward walk; on success the tracked segment
                        // moves forward to checkIndex.
                        if (getMagnitude((ret[0] - lon), (ret[1] - lat), 0) < snapRadius) {
                            VGoDummyDataCreator.writeLogData("snapping! " + checkIndex);
                            setCurrentPosition(checkIndex);
                            previousLength = t;
                            return ret;
                        }
                        VGoDummyDataCreator.writeLogData("not snapping! " + checkIndex);
                    }
                    if (checkIndex == 0 || checkIndex == (roadVertices.length / 3) - 2) {
                        break;
                    }
                }
                //not found
                currentPosition = -1;
            } else {
                //check if t >= previous t
                if ((previousLength <= t)) {
                    // The foot lies on the tracked segment: its start vertex plus the unit
                    // direction times t, minus the camera offset.
                    ret[0] = roadVertices[(currentPosition * 3)] - cameraX + (float) ((roadVertices[((currentPosition + 1) * 3)] - roadVertices[(currentPosition * 3)]) / magnitude * t);
                    ret[1] = roadVertices[(currentPosition * 3) + 1] - cameraY + (float) ((roadVertices[((currentPosition + 1) * 3) + 1] - roadVertices[(currentPosition * 3) + 1]) / magnitude * t);

                    //compare with lon, lat to find whether it is really on road?
                    VGoDummyDataCreator.writeLogData("" + getMagnitude((ret[0] - lon), (ret[1] - lat), 0));
                    // currentPosition is unchanged here; only previousLength advances to the new
                    // t.
                    if (getMagnitude((ret[0] - lon), (ret[1] - lat), 0) < snapRadius) {
                        VGoDummyDataCreator.writeLogData("snapping! " + currentPosition);
                        previousLength = t;
                        return ret;
                    }
                    VGoDummyDataCreator.writeLogData("not snapping! " + currentPosition);

                } else {
                    // t fell behind previousLength on the tracked segment, so rather than accept a
                    // backward step the search moves forward from the next segment.
                    for (int i = 1; i < (roadVertices.length / 3) - 1; i++) {
                        previousLength = 0;
                        int checkIndex = currentPosition + i;
                        if (checkIndex < 0) {
                            break;
                        } else if (checkIndex >= (roadVertices.length / 3) - 1) {
                            i = (roadVertices.length / 3);
                            break;
                        }
                        //find magnitude of difference vector and segment vector
                        magnitude = getMagnitude((roadVertices[((checkIndex + 1) * 3)] - roadVertices[(checkIndex * 3)]), (roadVertices[((checkIndex + 1) * 3) + 1] - roadVertices[(checkIndex * 3) + 1]), 0);

                        t = getDotProduct((lon + cameraX - roadVertices[(checkIndex * 3)]), (lat + cameraY - roadVertices[(checkIndex * 3) + 1]), 0, (roadVertices[((checkIndex + 1) * 3)] - roadVertices[(checkIndex * 3)]), (roadVertices[((checkIndex + 1) * 3) + 1] - roadVertices[(checkIndex * 3) + 1]), 0) / magnitude;

                        if (magnitude != 0 && !(t < 0) && !(t > magnitude) && previousLength <= t) {
                            ret[0] = roadVertices[(checkIndex * 3)] - cameraX + (float) ((roadVertices[((checkIndex + 1) * 3)] - roadVertices[(checkIndex * 3)]) / magnitude * t);
                            ret[1] = roadVertices[(checkIndex * 3) + 1] - cameraY + (float) ((roadVertices[((checkIndex + 1) * 3) + 1] - roadVertices[(checkIndex * 3) + 1]) / magnitude * t);

                            VGoDummyDataCreator.writeLogData("" + getMagnitude((ret[0] - lon), (ret[1] - lat), 0));
                            if (getMagnitude((ret[0] - lon), (ret[1] - lat), 0) < snapRadius) {
                                VGoDummyDataCreator.writeLogData("snapping! " + checkIndex);
                                setCurrentPosition(checkIndex);
                                previousLength = t;
                                return ret;
                            }
                            VGoDummyDataCreator.writeLogData("not snapping! " + checkIndex);
                        }
                        if (checkIndex == 0 || checkIndex == (roadVertices.length / 3) - 2) {
                            break;
                        }

                    }

                    // No forward segment accepted the point; -1 forces a full search on the next
                    // call.
                    currentPosition = -1;

                }

            }
        }
        // Also reached when the current segment's foot lies outside snapRadius. currentPosition is
        // kept in that case, so the next call tests the same segment first.
        return null;
    }

    /**
     * Returns the segment whose in-range foot is nearest and within snapRadius, or -1 if there is
     * none. On equal distances, the earlier segment wins.
     */
    private static int determineCurrentSegment(float lon, float lat, float cameraX, float cameraY, int zoom) {
        double magnitude = 0;
        double t = -1;
        float[] ret = new float[2];
        float snapRadius = (float) (V3GoConstants.DEFAULT_ROAD_SNAP_RADIUS / (V3GoConstants.METER_TO_PIXEL_CONSTANT / Math.pow(2.0, zoom)));
        float currentMagnitude = 0;
        // smallest distance found so far, valid once checkIndex is set
        float minMagnitude = 0;

        // Stays -1 when no in-range foot lies within snapRadius, and that is what the method then
        // returns.
        int checkIndex = -1;
        // Scores every segment on its own, with no ordering test against previousLength, unlike
        // the walks in getSnapToRoadCoordinate.
        for (int i = 0; i < (roadVertices.length / 3) - 1; i++) {
            //find magnitude of difference vector and segment vector
            magnitude = getMagnitude((roadVertices[((i + 1) * 3)] - roadVertices[(i * 3)]), (roadVertices[((i + 1) * 3) + 1] - roadVertices[(i * 3) + 1]), 0);

            t = getDotProduct((lon + cameraX - roadVertices[(i * 3)]), (lat + cameraY - roadVertices[(i * 3) + 1]), 0, (roadVertices[((i + 1) * 3)] - roadVertices[(i * 3)]), (roadVertices[((i + 1) * 3) + 1] - roadVertices[(i * 3) + 1]), 0) / magnitude;

            if (magnitude != 0 && !(t < 0) && !(t > magnitude)) {
                ret[0] = roadVertices[(i * 3)] - cameraX + (float) ((roadVertices[((i + 1) * 3)] - roadVertices[(i * 3)]) / magnitude * t);
                ret[1] = roadVertices[(i * 3) + 1] - cameraY + (float) ((roadVertices[((i + 1) * 3) + 1] - roadVertices[(i * 3) + 1]) / magnitude * t);

                currentMagnitude = getMagnitude((ret[0] - lon), (ret[1] - lat), 0);
                // checkIndex < 0 accepts the first in-radius candidate regardless of the
                // placeholder minMagnitude of 0; after that, only a strictly smaller distance
                // replaces it.
                if (currentMagnitude < snapRadius && (checkIndex < 0 || currentMagnitude < minMagnitude)) {
                    minMagnitude = currentMagnitude;
                    checkIndex = i;
                }

            }

        }
        return checkIndex;
    }

    /**
     * Euclidean length in float arithmetic; every call in this class passes 0 for z, so it acts as
     * a 2D distance.
     */
    public static float getMagnitude(float xVec, float yVec, float zVec) {

        return (float) Math.sqrt((xVec * xVec + yVec * yVec + zVec * zVec));
    }

    /**
     * Shifts the tracked segment and clamps it to 0..segments-1. With 5 vertices, 3 + 2 becomes 3.
     * The projection length starts again from the new segment's start.
     */
    public static void updateCurrentPosition(int diffPosition) {
        currentPosition += diffPosition;
        previousLength = 0;
        if (currentPosition < 0) {
            currentPosition = 0;
        }
        // With fewer than two vertices this clamp leaves a negative value, which the next snap
        // treats as no tracked segment.
        if (currentPosition >= (roadVertices.length / 3) - 1) {
            currentPosition = (roadVertices.length / 3) - 2;
        }
    }

    /**
     * Sets the index without bounds checks and without resetting previousLength, unlike
     * updateCurrentPosition.
     */
    public static void setCurrentPosition(int index) {
        currentPosition = index;
    }

    /**
     * Returns the raw x, y of the tracked segment's end vertex, without the camera offset that the
     * snapped point has subtracted; currentPosition must be a valid segment.
     */
    public static float[] getRoadEndCoord() {
        float[] ret = new float[2];
        ret[0] = roadVertices[(((currentPosition + 1) * 3))];
        ret[1] = roadVertices[(((currentPosition + 1) * 3)) + 1];
        return ret;
    }

    /**
     * Start-vertex counterpart of getRoadEndCoord; with currentPosition at -1 the index is -3 and
     * the array access throws ArrayIndexOutOfBoundsException.
     */
    public static float[] getRoadStartCoord() {
        float[] ret = new float[2];
        ret[0] = roadVertices[((currentPosition * 3))];
        ret[1] = roadVertices[((currentPosition * 3)) + 1];
        return ret;
    }

    /**
     * Adds the distance from (lon, lat) to route point currentPosition + 1 to each route leg up to
     * the turn. With currentPosition 2 and the turn at index 5, the sum is d(pos, p3) + d(p3, p4)
     * + d(p4, p5); 0 is returned when no turn lies beyond currentPosition.
     */
    public static double getDistanceToNextInstruction(double lon, double lat) {
        //accumulate distance from current
        //to the turn point.

        for (int i = 0; i < Global.turning.size(); i++) {
            int index = Global.turning.get(i).getIndex();
            // Turns are scanned in stored order and the first entry past currentPosition is used,
            // so the list's order decides which turn counts.
            if (index > currentPosition) {
                // currentPosition indexes Global.routing here, the same index it has in
                // roadVertices; coordinates are stored as strings and parsed on every call.
                double sum = CalculateDistance.getDistance(lon, lat, Double.parseDouble(Global.routing.get(currentPosition + 1).getLongitude()), Double.parseDouble(Global.routing.get(currentPosition + 1).getLatitude()));
                for (int j = currentPosition + 1; j < index; j++) {
                    sum += CalculateDistance.getDistance(Double.parseDouble(Global.routing.get(j).getLongitude()), Double.parseDouble(Global.routing.get(j).getLatitude()), Double.parseDouble(Global.routing.get(j + 1).getLongitude()), Double.parseDouble(Global.routing.get(j + 1).getLatitude()));
                }
                return sum;
            }
        }
        return 0;
    }

    /**
     * Works out the next turn's direction from road geometry rather than from Global.instruction,
     * returning the same codes that getNextInstructionIndex uses; 5 is returned when no turn lies
     * ahead.
     */
    public static int getNextDirection() {

        //triple point which are next inst. pos - first direction use to assume that first coord is this point - next inst. point &  next inst. point - last point/ last
        for (int i = 0; i < Global.turning.size(); i++) {
            int index = Global.turning.get(i).getIndex();
            // Uses >=, so a turn at the tracked segment's own index still counts, whereas
            // getDistanceToNextInstruction needs an index strictly greater.
            if (index >= currentPosition) {
                int first = index;
                // stays 0 when every following vertex equals the turn point
                int last = 0;
                int j = index;

                // Walks back past vertices equal to the turn point to find a distinct earlier one;
                // if it reaches vertex 0 without finding one, vertex 0 is used as it is.
                for (first = index; first > 0; first--) {
                    if (roadVertices[(first * 3)] != roadVertices[(index * 3)] || roadVertices[(first * 3) + 1] != roadVertices[(index * 3) + 1]) {
                        break;
                    }
                }
                // Walks forward in the same way to the first vertex that differs from the turn
                // point, so repeated vertices at a turn do not give a zero-length arm.
                for (j = index; j < roadVertices.length / 3; j++) {
                    if (roadVertices[(j * 3)] != roadVertices[(index * 3)] || roadVertices[(j * 3) + 1] != roadVertices[(index * 3) + 1]) {
                        last = j;
                        break;
                    }
                }
                // None differs: the turn point ends the route, so no turn lies ahead.
                if (last == 0) {
                    return 5;
                }
                // The angle at the turn point between the arriving and leaving arms is mapped to
                // an instruction code.
                return getInstructionIndexFromAngle(getAngleFromThreePoints(roadVertices[(first * 3)], roadVertices[(first * 3) + 1], roadVertices[(index * 3)], roadVertices[(index * 3) + 1], roadVertices[(last * 3)], roadVertices[(last * 3) + 1]));
            }
        }

        return 5;
    }

    /**
     * Returns the direction from end to mid minus the direction from start to mid, in degrees. For
     * (0,0), (1,0), (2,0) this is 180 - 0 = 180; ending at (1,1) instead gives -90, ending at
     * (1,-1) gives 90, and ending back at (0,0) gives 0.
     */
    private static double getAngleFromThreePoints(double startX, double startY, double midX, double midY, double endX, double endY) {
        double result = ((Math.atan2(midY - endY, midX - endX) - Math.atan2(midY - startY, midX - startX)) * 180) / Math.PI;
        // Each atan2 lies within -180..180 degrees, so the raw difference lies within ±360 and a
        // single shift of 360 brings it back into range.
        if (result > 180) {
            return result - 360;
        } else if (result < -180) {
            return result + 360;
        } else {
            return result;
        }
    }

    /**
     * Returns the code for the first turn, in list order, at or beyond currentPosition whose
     * instruction text is recognised, or -1 if there is none. Global.instruction is read at the
     * same index as Global.turning, and a turn with unrecognised text is passed over while the
     * scan continues.
     */
    public static int getNextInstructionIndex() {
        VGoDummyDataCreator.writeLogData("Current position : " + currentPosition);
        for (int i = 0; i < Global.turning.size(); i++) {
            if (Global.turning.get(i).getIndex() >= currentPosition) {
                if (Global.instruction.get(i).equals("SharpLeft")) {
                    return 0;
                } else if (Global.instruction.get(i).equals("SlightLeft")) {
                    return 1;
                } else if (Global.instruction.get(i).equals("SlightRight")) {
                    return 2;
                } else if (Global.instruction.get(i).equals("SharpRight")) {
                    return 3;
                } else if (Global.instruction.get(i).equals("UTurn")) {
                    return 4;
                } else if (Global.instruction.get(i).equals("Continue on")) {
                    return 5;
                } else if (Global.instruction.get(i).equals("ExitExpressway") || Global.instruction.get(i).equals("EnterExpressway")) {
                    return 6;
                }
            }
        }
        return -1;
    }

    /**
     * A plain three-component dot product; every caller here passes 0 for both z terms.
     */
    private static float getDotProduct(float v0x, float v0y, float v0z, float v1x, float v1y, float v1z) {

        return ((v0x * v1x) + (v0y * v1y) + (v0z * v1z));
    }

    /**
     * An angle near ±180 means the path goes straight on (5), and one near 0 means it doubles back
     * (4). With the examples in getAngleFromThreePoints, -90 gives 0 and 90 gives 3, matching the
     * codes in getNextInstructionIndex.
     */
    private static int getInstructionIndexFromAngle(double angle) {

        if ((angle >= 150 && angle <= 180) || (angle <= -150 && angle >= -180)) {
            return 5;
        } else if (angle > 120 && angle < 150) {
            return 2;
        } else if (angle >= 30 && angle <= 120) {
            return 3;
        } else if (angle <= -30 && angle >= -120) {
            return 0;
        } else if ((angle < -120 && angle > -150)) {
            return 1;
        } else if ((angle > -30 && angle <= 0) || (angle < 30 && angle >= 0)) {
            return 4;
        }
        // Every finite angle from getAngleFromThreePoints lies within -180..180, which the ranges
        // above cover without gaps, so this is reached only for NaN.
        return 6;

    }

}
