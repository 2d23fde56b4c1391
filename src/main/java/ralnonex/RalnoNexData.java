package ralnonex;

/**
 * Level map and sprite frame indices for RalnoNexMain.
 *
 * Every number is a frame of the sprite sheet /Sprites.png (88x88 frames side by side, frame n at
 * x = n * 88). Frames 0 to 7 are the helicopter, 8 the marker under it and 31 to 60 the ground
 * strip; the rest are placed so that no two uses overlap. Tile ids are positive and all differ,
 * because 0 is an empty cell and the placement rules tell the tiles apart by id.
 */
public class RalnoNexData
{
    // The map grid, gridSize * laneCount cells (cell = row * 5 + lane)
    public static int[] tileMap = new int[RalnoNexMain.gridSize * RalnoNexMain.laneCount];

    // Special tiles use frames ID to ID + 4 (row / 3)
    public static int obstacleTile = 9;
    /**
     * Each special id is 5 above the last, because each uses five frames: 9-13, 14-18, 19-23 and
     * 24-28.
     */
    public static int baseTile = 14;
    public static int survivorTile = 19;
    public static int fuelTile = 24;

    // Cargo on the hook, one frame each
    public static int carriedSurvivorSprite = 29;
    /**
     * Frame 31 begins the ground strip, so the cargo frames stop at 30.
     */
    public static int carriedFuelSprite = 30;

    // Scatter tiles use frames ID to ID + 14 (row)
    public static int scatterTile = 61;
    /**
     * This is 61 + 15, because the first scatter range ends at frame 75.
     */
    public static int altScatterTile = 76;

    // Passengers unloading, one frame per passenger of a trip
    public static int unloadSprite = 91;

    // The crash fall and the wreck, one frame each
    public static int fallingHeliSprite = 94;
    /**
     * The frame after 94, so 91-93 stay free for unloadSprite's three passengers, since a trip is
     * full at three.
     */
    public static int wreckedHeliSprite = 95;
}
