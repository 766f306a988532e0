/*
 * Turns a centre tile into the ordered list of tile coordinates to load, and builds the address of
 * each tile. getVisibleMapTile walks outward from the centre in a spiral over a grid sized by the
 * static xTile and yTile. getBigVisibleMapTile and getSmallVisibleMapTile overwrite those statics
 * before calling it, so the last one called also sets the size for later direct calls. getCenter
 * and getBackGroundCenter turn pixel positions into tile indices.
 */
package map;

public class MapTileRenderHelper
{
    /**
     * Shared mutable grid size; visibleMapTileCount must be recomputed whenever xTile or yTile
     * changes.
     */
    private static int xTile = V3GoConstants.VISIBLE_X_TILE;
    private static int yTile = V3GoConstants.VISIBLE_Y_TILE;
    private static int visibleMapTileCount = xTile * yTile;

    /**
     * Builds a PNG address on a fixed server path in zoom/x/y order, with no range check on the
     * numbers.
     */
    public static String getVisibleMapTileURL(int x, int y, int zoom)
    {
        return "https://map.tileserver.example/v3_tms/" + String.valueOf(zoom) + "/" + String.valueOf(x) + "/" + String.valueOf(y) + ".png";
    }

    // Fills x/y tile pairs spiralling outward from the centre tile
    public static int[] getVisibleMapTile(int x, int y, float mapScaleX, int mapZoom)
    {
        // Output is flat pairs, centre first: tiles[2k] is the x and tiles[2k+1] the y of the k-th
        // tile.
        int[] tiles = new int[visibleMapTileCount * 2];

        tiles[0] = x;
        tiles[1] = y;
        // direction 0 steps x down then y down, and direction 1 steps x up then y up.
        // currentCalWidth and currentCalHeight are the run lengths, each growing by one after its
        // run.
        int direction = 0;
        int currentCalWidth = 1;
        int currentCalHeight = 1;
        // Example, a 3x3 grid around (0,0): left to (-1,0), up to (-1,-1), right to (0,-1),(1,-1),
        // down to (1,0),(1,1), then left to (0,1),(-1,1), filling all 9 pairs.
        for (int i = 2; i < visibleMapTileCount * 2; )
        {
            if (direction == 0)
            {
                if (currentCalWidth < xTile)
                {
                    for (int j = 0; j < currentCalWidth; j ++)
                    {
                        // This bound stops a run part-way once the array is full.
                        if (i < visibleMapTileCount * 2)
                        {
                            tiles[i] = tiles[i - 2] - 1;
                            tiles[i + 1] = tiles[i - 1];
                            i += 2;
                        }
                    }
                }
                else if (currentCalWidth == xTile)
                {
                    // At the grid width only xTile - 1 steps are taken, because the run's start
                    // tile already sits in that row.
                    for (int j = 1; j < xTile; j ++)
                    {
                        if (i < visibleMapTileCount * 2)
                        {
                            tiles[i] = tiles[i - 2] - 1;
                            tiles[i + 1] = tiles[i - 1];
                            i += 2;
                        }
                    }
                }
                else
                {
                    // Past the grid width the square is complete, so each run is a whole new row.
                    // It jumps from the end of the previous row to the opposite side, then takes
                    // xTile - 1 steps. With xTile 3 and yTile 5, the 3x3 square gains row y = -2
                    // from the matching branch in direction 1, then row y = 2 from here.
                    tiles[i] = tiles[i - 2];
                    tiles[i + 1] = tiles[i - 1] + currentCalWidth - 1;
                    i += 2;
                    for (int j = 1; j < xTile; j ++)
                    {
                        if (i < visibleMapTileCount * 2)
                        {
                            tiles[i] = tiles[i - 2] - 1;
                            tiles[i + 1] = tiles[i - 1];
                            i += 2;
                        }
                    }
                }
                currentCalWidth ++;

                // Vertical runs stop growing once currentCalHeight reaches xTile. When
                // currentCalWidth has passed yTile, a whole column is added instead: a jump of
                // currentCalHeight in x, then yTile - 1 steps.
                if (currentCalHeight < xTile)
                {
                    if (currentCalWidth <= yTile)
                    {
                        for (int j = 0; j < currentCalHeight; j ++)
                        {
                            if (i < visibleMapTileCount * 2)
                            {
                                tiles[i] = tiles[i - 2];
                                tiles[i + 1] = tiles[i - 1] - 1;
                                i += 2;
                            }
                        }
                    }
                    else
                    {
                        tiles[i] = tiles[i - 2] + currentCalHeight;
                        tiles[i + 1] = tiles[i - 1];
                        i += 2;
                        for (int j = 1; j < yTile; j ++)
                        {
                            if (i < visibleMapTileCount * 2)
                            {
                                tiles[i] = tiles[i - 2];
                                tiles[i + 1] = tiles[i - 1] - 1;
                                i += 2;
                            }
                        }
                    }
                    currentCalHeight ++;
                }
                direction = 1;
            }
            else
            {
                if (currentCalWidth < xTile)
                {
                    for (int j = 0; j < currentCalWidth; j ++)
                    {
                        if (i < visibleMapTileCount * 2)
                        {
                            tiles[i] = tiles[i - 2] + 1;
                            tiles[i + 1] = tiles[i - 1];
                            i += 2;
                        }
                    }
                }
                else if (currentCalWidth == xTile)
                {
                    for (int j = 0; j < xTile; j ++)
                    {
                        if (i < visibleMapTileCount * 2)
                        {
                            tiles[i] = tiles[i - 2] + 1;
                            tiles[i + 1] = tiles[i - 1];
                            i += 2;
                        }
                    }
                }
                else
                {
                    // Mirror of the row jump above: y moves back by currentCalWidth - 1 before
                    // stepping right.
                    tiles[i] = tiles[i - 2];
                    tiles[i + 1] = tiles[i - 1] - currentCalWidth + 1;
                    i += 2;
                    for (int j = 1; j < xTile; j ++)
                    {
                        if (i < visibleMapTileCount * 2)
                        {
                            tiles[i] = tiles[i - 2] + 1;
                            tiles[i + 1] = tiles[i - 1];
                            i += 2;
                        }
                    }
                }
                currentCalWidth ++;

                if (currentCalHeight < xTile)
                {
                    if (currentCalWidth <= yTile)
                    {
                        for (int j = 0; j < currentCalHeight; j ++)
                        {
                            if (i < visibleMapTileCount * 2)
                            {
                                tiles[i] = tiles[i - 2];
                                tiles[i + 1] = tiles[i - 1] + 1;
                                i += 2;
                            }
                        }
                    }
                    else
                    {
                        tiles[i] = tiles[i - 2] - currentCalHeight;
                        tiles[i + 1] = tiles[i - 1];
                        i += 2;
                        for (int j = 1; j < yTile; j ++)
                        {
                            if (i < visibleMapTileCount * 2)
                            {
                                tiles[i] = tiles[i - 2];
                                tiles[i + 1] = tiles[i - 1] + 1;
                                i += 2;
                            }
                        }
                    }
                    currentCalHeight ++;
                }
                direction = 0;
            }
        }
        return tiles;
    }

    public static int[] getBigVisibleMapTile(int x, int y, float mapScaleX, int mapZoom)
    {
        // Sets an 11 by 15 grid, that is 165 tiles or 330 ints, and leaves it set for later calls.
        xTile = 11;
        yTile = 15;
        visibleMapTileCount = xTile * yTile;
        return getVisibleMapTile(x, y, mapScaleX, mapZoom);
    }

    public static int[] getSmallVisibleMapTile(int x, int y, float mapScaleX, int mapZoom)
    {
        // Restores the grid size from V3GoConstants.
        xTile = V3GoConstants.VISIBLE_X_TILE;
        yTile = V3GoConstants.VISIBLE_Y_TILE;
        visibleMapTileCount = xTile * yTile;
        return getVisibleMapTile(x, y, mapScaleX, mapZoom);
    }

    public static int[] getBackGroundCenter(float x, float y)
    {
        // The int cast truncates toward zero, so (1300, -100) becomes (2.54, -0.195) and then (2,
        // 0); positions just below zero share tile 0.
        x = x / 512;
        y = y / 512;
        return new int[]{(int) x, (int) y};
    }

    public static int[] getCenter(float mapCenterX, float mapCenterY)
    {
        // Same truncation as getBackGroundCenter, dividing by MAPTILE_SIZE instead of 512.
        mapCenterX = mapCenterX / V3GoConstants.MAPTILE_SIZE;
        mapCenterY = mapCenterY / V3GoConstants.MAPTILE_SIZE;
        return new int[]{(int) mapCenterX, (int) mapCenterY};
    }
}
