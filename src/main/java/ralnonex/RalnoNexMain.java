package ralnonex;

import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * RalnoNexMain is the core game engine for a mobile helicopter rescue game.
 * It manages level generation, obstacle and base placement, helicopter movement,
 * rotor animation, rendering of tiled terrain, and crash detection.
 *
 * - The view shows a 15-row window of the tile grid, tracked by the row that is
 *   at the bottom of the viewport (scrollCol).
 * - All gameplay state is held in public static fields.
 */
public class RalnoNexMain
{
    // Backdrop image, loaded at level start
    public static Image backdropImage = null;

    // Sprite sheet containing all 88x88 tiles, helicopter frames and cargo frames
    public static Image spriteSheet = null;

    // One-dimensional grid (gridSize rows × 5 lanes) storing tile IDs for all map tiles
    public static int[] tileGrid = null;
    // Cell index in tileGrid where the next placement scan starts
    public static int scanPos = 0;

    // Integer fields not used by this class
    public static int spareTimer = 0;
    public static int spareCounter = 0;
    public static int spareDelay = 0;
    public static int spareLevel = 0;
    public static int spareScore = 0;

    // Set when paint runs outside the play state or without the sprite sheet
    public static boolean unsupported = false;
    // Set when the next level has been started
    public static boolean levelLoaded = false;
    // Flag that signals a fuel depot has been picked up and helicopter refueled
    public static boolean cargoDelivered = false;
    // Set when the fuel runs out; reset at level start
    public static boolean outOfFuel = false;
    // Set when the helicopter hits an obstacle
    public static boolean helicopterDown = false;
    // Set when the helicopter is full or the last passenger has been picked up
    public static boolean returnToBase = false;
    // Set when the hook reaches a passenger tile while the helicopter is full
    public static boolean maximumLoad = false;
    // Flag that signals all levels have been cleared (game won)
    public static boolean allLevelsClear = false;

    // Random number generator used for randomized tile placement
    public static Random random = new Random();

    // Base sprite index of the ground strip
    public static int scrollTile = 0;
    // Frame offset added to scrollTile for the ground strip; steps by 2 and wraps past 28
    public static int scrollPixel = 0;

    // Number of tile rows visible at once, also the row unit of the placement zones
    public static int columns = 15;
    // Number of map rows in the tile grid
    public static int gridSize = 15 * columns;
    // Number of horizontal screen lanes the tile grid is divided into
    public static int laneCount = 5;
    // Row index of the tile that is currently at the bottom of the viewport; increments to scroll forward
    public static int scrollCol = 0;
    // The tile ID read from the grid for the tile currently being considered
    public static int currentTile = 0;
    // Counter cycled by advanceRotor()
    public static int animPhase = 0;
    // Set when the map may scroll one row on the next frame
    public static boolean scrollPending = false;
    // Helicopter's current screen X position (pixels)
    public static int heliX = 0;
    // Helicopter's current screen Y position (pixels)
    public static int heliY = 0;
    // Set to 14 at level start; not read in this class
    public static int landingY = 0;
    // Base sprite index for the helicopter frame
    public static int rotorBase = 0;
    // Index of the current step within the active rotor frame sequence
    public static int animStep = 0;
    // Sprite sheet frame index of the currently displayed rotor frame
    public static int rotorFrame = 0;
    // Selects the rotor frame sequence:
    //   0, 1 = two-frame loops, 2, 3 = four-frame transitions that fall back to 0 and 1
    public static int animState = 0;
    // Vertical pixel offset used to create the up/down bob effect
    public static int rotorOffsetY = 0;
    // Index into bobOffsets array; advances each frame to animate the hovering bob
    public static int bobIndex = 0;
    // Cable extension below the helicopter; range 0..77
    public static int swingOffset = 0;
    // True while the cable is extending (or ready to extend)
    public static boolean swingExtending = false;
    // True while the cable is moving
    public static boolean swingActive = false;
    // True when the cable has reached its full extension
    public static boolean swingPeakReached = false;
    // Helicopter X recorded while drawing; used as the hook X at pickup time
    public static int prevX = 0;
    // Ground line Y; lowest point of the drop-off descent
    public static int dropLimitY = 0;
    // X position of the hook
    public static int hookX = 0;
    // Y position of the hook
    public static int hookY = 0;
    // Type of cargo currently carried on the hook (0 = none, passenger or fuel crate sprite otherwise)
    public static int carriedType = 0;
    // Number of obstacle tiles placed on the current level
    public static int spawnedObstacles = 0;
    // Number of base tiles placed on the current level
    public static int placedBases = 0;
    // Number of passenger tiles placed on the current level (equals passengersLeft at level start)
    public static int placedPassengers = 0;
    // Number of fuel depot tiles placed on the current level
    public static int placedFuelDepots = 0;
    // Remaining fuel; refilled by fuel pickups
    public static int fuel = 0;
    // Maximum fuel capacity; also drives fuel bar pixel width
    public static int maxFuel = 80;
    // Pixel distance the helicopter drops per frame when falling after a crash
    public static int descentStep = 8;
    // Accumulated downward pixel offset used to animate the crash descent
    public static int dropDelay =0;
    // Number of passengers still stranded on the map waiting to be picked up
    public static int passengersLeft = 0;
    // Number of passengers rescued so far on the current trip (resets after drop-off)
    public static int rescuedCount = 0;
    // Number of passengers the helicopter can carry at once
    public static int passengersPerTrip = 3;
    // True once the helicopter is full and must drop off its passengers
    public static boolean carrying = false;
    // True while descending to the ground to drop off passengers
    public static boolean descending = false;
    // True while rising back up after the drop-off
    public static boolean unloading = false;

    // Table of vertical pixel offsets used to simulate the hovering bob
    public static int[] bobOffsets = {-3, -2, -1, 0, 1, 2, 3, 3, 2, 1, 0, -1, -2, -3};
    // Frame sequence for animState 0
    public static int[] frameSeqA = {0, 1};
    // Frame sequence for animState 1
    public static int[] frameSeqB = {6, 7};
    // Frame sequence for animState 2
    public static int[] frameSeqC = {5, 4, 3, 2};
    // Frame sequence for animState 3
    public static int[] frameSeqD = {2, 3, 4, 5};

    private int savedX = 0;
    private int savedY = 0;

    // Temporary range cap used by randomBelow() calls during tile placement (set before each call)
    public static int scratchRange = 0;
    // Cached result of the most recent randomBelow() call
    public static int randomValue = 0;

    // General-purpose draw coordinate X used by paint()
    public static int drawX = 0;
    // General-purpose draw coordinate Y used by paint()
    public static int drawY = 0;

    /**
     * Runs once when the class is loaded. If loading fails, spriteSheet stays null and paint()
     * only ever draws the red fallback screen.
     */
    static
    {
        try
        {
            spriteSheet = Image.createImage("/Sprites.png");
        }
        catch (IOException e)
        {
            System.out.println("Not Supported");
        }
    }

    /**
     * Initializes and resets all game-state for the start of a level.
     * If all levels were cleared, the level counter first goes back to the first level.
     */
    public static void startLevel()
    {
        // The level counter goes back to defaultLevel even when screenState is not 2. Only the reset
        // below depends on the play state.
        if (allLevelsClear)
        {
            RalnoNexCanvas.level = RalnoNexCanvas.defaultLevel;
        }

        // Only run the full init block if the game is in the "playing" state
        if (RalnoNexCanvas.screenState == 2)
        {
            // The map is built before the flags are cleared. generateLevel() also sets
            // passengersLeft for the new level.
            loadBackdrop();
            generateLevel();

            // Clear all transient boolean game-state flags
            unsupported = false;
            outOfFuel = false;
            helicopterDown = false;
            returnToBase = false;
            maximumLoad = false;
            allLevelsClear = false;
            RalnoNexCanvas.paused = false;
            RalnoNexCanvas.menuShown = false;
            RalnoNexCanvas.quitPrompt = false;

            // Restart the banner timer for the level intro
            RalnoNexCanvas.messageFrames = RalnoNexCanvas.messageLength;
            // Reset both input direction flags so no spurious movement on level re-entry
            RalnoNexCanvas.pendingAction = 0;
            RalnoNexCanvas.pendingSide = 0;

            // Reset scroll position to the bottom of the map
            scrollPixel = 0;
            scrollCol = 0;
            currentTile = 0;

            RalnoNexCanvas.pendingAction = 0;
            RalnoNexCanvas.savedAction = 0;

            // Lets the first scroll step happen without waiting for advanceRotor().
            scrollPending = true;

            // Reset helicopter position and all rotor/swing animation state
            heliX = 44;
            // 22 is also the height where the ascent after a drop-off stops, so every level starts
            // at normal flying height.
            heliY = 22;
            landingY = 14;
            rotorBase = 0;
            animStep = 0;
            rotorFrame = 0;
            animState = 0;
            rotorOffsetY = 0;
            bobIndex = 0;

            // Start with the cable retracted
            swingOffset = 0;
            // swingExtending true with swingActive false is the retracted, ready-to-extend state
            // that every cable cycle returns to.
            swingExtending = true;
            swingActive = false;
            swingPeakReached = false;

            // Clear any cargo and fill the tank
            carriedType = 0;
            fuel = maxFuel;
            // dropDelay 0 means the normal helicopter, cable and cargo are drawn. Any other value
            // belongs to the crash fall.
            dropDelay = 0;
            rescuedCount = 0;

            carrying = false;
            descending = false;
            unloading = false;
        }
    }

    /**
     * Loads the backdrop image from the application JAR.
     */
    public static void loadBackdrop()
    {
        // Cleared first so that a failed load leaves null rather than the previous image.
        backdropImage = null;
        try
        {
            backdropImage = Image.createImage("/Backdrop.png");
        }
        catch (IOException e)
        {
            System.out.println("Load Error 3");
        }
    }

    /**
     * Populates the tile grid with obstacles, bases, passengers, and fuel depots
     * according to the current level. Each case block represents one level and
     * differs only in the placement counts passed to each placement method.
     *
     * scrollTile is set to 31 for every level. Each cell first gets a random scatter
     * check: scratchRange = 40, a draw equal to (scratchRange>>1)=20 or (scratchRange>>2)=10
     * places one of two scatter tiles, each with a chance of about 1 in 41.
     */
    public static void generateLevel()
    {
        // Point tileGrid to the array stored in RalnoNexData
        tileGrid = RalnoNexData.tileMap;

        // Clear the entire tile grid before generating a fresh level layout
        for (int i = 0; i < gridSize * laneCount; i++)
        {
            // tileGrid is the same array as RalnoNexData.tileMap, so this clears the shared map.
            // It must hold at least gridSize * laneCount = 225 * 5 = 1125 cells, and the cell
            // index is row * 5 + lane.
            tileGrid[i] = 0;
        }

        // A level outside 1..10 matches no case. The grid then stays empty, and scrollTile and the
        // placement counters, including passengersLeft, keep their previous values.
        switch (RalnoNexCanvas.level)
        {
            case 1:
                // Level 1: 5 obstacles, 1 base, 4 passengers, 1 fuel depot
                scrollTile = 31;
                for (int i = 0; i < gridSize * laneCount; i++)
                {
                    scratchRange = 40;
                    // randomBelow(41) yields 0..40; for example nextInt() -1 becomes 2147483647,
                    // which gives 38. 20 and 10 differ, so a cell gets at most one scatter tile.
                    randomValue = randomBelow(scratchRange + 1);
                    // ~1-in-41 chance for the first scatter tile (scratchRange >> 1 = 20)
                    if (randomValue == scratchRange >> 1) tileGrid[i] = RalnoNexData.scatterTile;
                    // ~1-in-41 chance for the second scatter tile (scratchRange >> 2 = 10)
                    if (randomValue == scratchRange >> 2) tileGrid[i] = RalnoNexData.altScatterTile;
                }
                // Order matters. Each later placement refuses the tile types placed before it,
                // while obstacles only avoid other obstacles and may overwrite scatter tiles.
                placeObstacles(5);
                placeBases(1);
                placePassengers(4);
                placeFuelDepots(1);
                break;
            case 2:
                // Level 2: 7 obstacles, 1 base, 5 passengers, 2 fuel depots
                scrollTile = 31;
                for (int i = 0; i < gridSize * laneCount; i++)
                {
                    scratchRange = 40;
                    randomValue = randomBelow(scratchRange + 1);
                    // ~1-in-41 chance for the first scatter tile (scratchRange >> 1 = 20)
                    if (randomValue == scratchRange >> 1) tileGrid[i] = RalnoNexData.scatterTile;
                    // ~1-in-41 chance for the second scatter tile (scratchRange >> 2 = 10)
                    if (randomValue == scratchRange >> 2) tileGrid[i] = RalnoNexData.altScatterTile;
                }
                placeObstacles(7);
                placeBases(1);
                placePassengers(5);
                placeFuelDepots(2);
                break;
            case 3:
                // Level 3: 9 obstacles, 1 base, 7 passengers, 3 fuel depots
                scrollTile = 31;
                for (int i = 0; i < gridSize * laneCount; i++)
                {
                    scratchRange = 40;
                    randomValue = randomBelow(scratchRange + 1);
                    // ~1-in-41 chance for the first scatter tile (scratchRange >> 1 = 20)
                    if (randomValue == scratchRange >> 1) tileGrid[i] = RalnoNexData.scatterTile;
                    // ~1-in-41 chance for the second scatter tile (scratchRange >> 2 = 10)
                    if (randomValue == scratchRange >> 2) tileGrid[i] = RalnoNexData.altScatterTile;
                }
                placeObstacles(9);
                placeBases(1);
                placePassengers(7);
                placeFuelDepots(3);
                break;
            case 4:
                // Level 4: 10 obstacles, 1 base, 8 passengers, 3 fuel depots
                scrollTile = 31;
                for (int i = 0; i < gridSize * laneCount; i++)
                {
                    scratchRange = 40;
                    randomValue = randomBelow(scratchRange + 1);
                    // ~1-in-41 chance for the first scatter tile (scratchRange >> 1 = 20)
                    if (randomValue == scratchRange >> 1) tileGrid[i] = RalnoNexData.scatterTile;
                    // ~1-in-41 chance for the second scatter tile (scratchRange >> 2 = 10)
                    if (randomValue == scratchRange >> 2) tileGrid[i] = RalnoNexData.altScatterTile;
                }
                placeObstacles(10);
                placeBases(1);
                placePassengers(8);
                placeFuelDepots(3);
                break;
            case 5:
                // Level 5: 11 obstacles, 1 base, 9 passengers, 3 fuel depots
                scrollTile = 31;
                for (int i = 0; i < gridSize * laneCount; i++)
                {
                    scratchRange = 40;
                    randomValue = randomBelow(scratchRange + 1);
                    // ~1-in-41 chance for the first scatter tile (scratchRange >> 1 = 20)
                    if (randomValue == scratchRange >> 1) tileGrid[i] = RalnoNexData.scatterTile;
                    // ~1-in-41 chance for the second scatter tile (scratchRange >> 2 = 10)
                    if (randomValue == scratchRange >> 2) tileGrid[i] = RalnoNexData.altScatterTile;
                }
                placeObstacles(11);
                placeBases(1);
                placePassengers(9);
                placeFuelDepots(3);
                break;
            case 6:
                // Level 6: 12 obstacles, 1 base, 10 passengers, 4 fuel depots
                scrollTile = 31;
                for (int i = 0; i < gridSize * laneCount; i++)
                {
                    scratchRange = 40;
                    randomValue = randomBelow(scratchRange + 1);
                    // ~1-in-41 chance for the first scatter tile (scratchRange >> 1 = 20)
                    if (randomValue == scratchRange >> 1) tileGrid[i] = RalnoNexData.scatterTile;
                    // ~1-in-41 chance for the second scatter tile (scratchRange >> 2 = 10)
                    if (randomValue == scratchRange >> 2) tileGrid[i] = RalnoNexData.altScatterTile;
                }
                placeObstacles(12);
                placeBases(1);
                placePassengers(10);
                placeFuelDepots(4);
                break;
            case 7:
                // Level 7: 13 obstacles, 1 base, 12 passengers, 4 fuel depots
                scrollTile = 31;
                for (int i = 0; i < gridSize * laneCount; i++)
                {
                    scratchRange = 40;
                    randomValue = randomBelow(scratchRange + 1);
                    // ~1-in-41 chance for the first scatter tile (scratchRange >> 1 = 20)
                    if (randomValue == scratchRange >> 1) tileGrid[i] = RalnoNexData.scatterTile;
                    // ~1-in-41 chance for the second scatter tile (scratchRange >> 2 = 10)
                    if (randomValue == scratchRange >> 2) tileGrid[i] = RalnoNexData.altScatterTile;
                }
                placeObstacles(13);
                placeBases(1);
                placePassengers(12);
                placeFuelDepots(4);
                break;
            case 8:
                // Level 8: 14 obstacles, 1 base, 13 passengers, 4 fuel depots
                scrollTile = 31;
                for (int i = 0; i < gridSize * laneCount; i++)
                {
                    scratchRange = 40;
                    randomValue = randomBelow(scratchRange + 1);
                    // ~1-in-41 chance for the first scatter tile (scratchRange >> 1 = 20)
                    if (randomValue == scratchRange >> 1) tileGrid[i] = RalnoNexData.scatterTile;
                    // ~1-in-41 chance for the second scatter tile (scratchRange >> 2 = 10)
                    if (randomValue == scratchRange >> 2) tileGrid[i] = RalnoNexData.altScatterTile;
                }
                placeObstacles(14);
                placeBases(1);
                placePassengers(13);
                placeFuelDepots(4);
                break;
            case 9:
                // Level 9: 15 obstacles, 1 base, 14 passengers, 5 fuel depots
                scrollTile = 31;
                for (int i = 0; i < gridSize * laneCount; i++)
                {
                    scratchRange = 40;
                    randomValue = randomBelow(scratchRange + 1);
                    // ~1-in-41 chance for the first scatter tile (scratchRange >> 1 = 20)
                    if (randomValue == scratchRange >> 1) tileGrid[i] = RalnoNexData.scatterTile;
                    // ~1-in-41 chance for the second scatter tile (scratchRange >> 2 = 10)
                    if (randomValue == scratchRange >> 2) tileGrid[i] = RalnoNexData.altScatterTile;
                }
                placeObstacles(15);
                placeBases(1);
                placePassengers(14);
                placeFuelDepots(5);
                break;
            case 10:
                // Level 10: 15 obstacles, 1 base, 15 passengers, 5 fuel depots
                scrollTile = 31;
                for (int i = 0; i < gridSize * laneCount; i++)
                {
                    scratchRange = 40;
                    randomValue = randomBelow(scratchRange + 1);
                    // ~1-in-41 chance for the first scatter tile (scratchRange >> 1 = 20)
                    if (randomValue == scratchRange >> 1) tileGrid[i] = RalnoNexData.scatterTile;
                    // ~1-in-41 chance for the second scatter tile (scratchRange >> 2 = 10)
                    if (randomValue == scratchRange >> 2) tileGrid[i] = RalnoNexData.altScatterTile;
                }
                placeObstacles(15);
                placeBases(1);
                placePassengers(15);
                placeFuelDepots(5);
                break;
        }
    }

    /**
     * Places obstacle tiles into the grid, skipping exclusion zones at the
     * start and end of the map.
     *
     * The start zone depends on the current level, shrinking as the level advances.
     *
     * @param count Number of obstacle tiles to place for this level
     */
    public static void placeObstacles(int count)
    {
        spawnedObstacles = 0;
        // The first pass scans from cell 0 upward, and exclusion-zone cells are skipped.
        scanPos = 0;
        // Size of the start exclusion zone in units of 'columns' rows (shrinks as the level rises)
        int startRow = (RalnoNexCanvas.lastLevel + 1) - RalnoNexCanvas.level;
        // Size of the end exclusion zone in units of 'columns' rows
        int endRow = 1;
        // startRow = lastLevel + 1 - level, so the start zone shrinks by one 15-row block per
        // level. For example, with lastLevel 10, level 1 keeps cells 0..750 (rows 0..150) clear,
        // while level 10 keeps only cells 0..75. startRow must stay below 15, because at 15 the
        // restart bound is 0 and the modulo in randomBelow() throws ArithmeticException. The loop
        // ends only once count obstacles exist, so count must not exceed the free cells in the
        // zone.
        while (spawnedObstacles < count)
        {
            // scan from scanPos to the end of the grid
            for (int pos = scanPos; pos < gridSize * laneCount; pos++)
            {
                // Only consider this cell if it is between the exclusion zones
                if (pos <= (RalnoNexMain.columns * laneCount * startRow)) continue;
                // 75 * (15 - 1) = 1050, so cells 1050..1124 (rows 210..224, the last screen) never
                // receive a placement.
                if (pos >= (RalnoNexMain.columns * laneCount * (RalnoNexMain.columns - endRow))) continue;

                // ~1-in-61 chance check
                scratchRange = 60;
                // randomBelow(61) yields 0..60. Only the middle value 30 places a tile, so each
                // eligible cell has a 1-in-61 chance per pass.
                randomValue = randomBelow(scratchRange + 1);
                if (randomValue == scratchRange >> 1) // >> 1 is 30
                {
                    // Don't place an obstacle on an existing obstacle
                    if (tileGrid[pos] != RalnoNexData.obstacleTile)
                    {
                        tileGrid[pos] = RalnoNexData.obstacleTile; // place an obstacle here
                        spawnedObstacles++;                           // increment counter
                        // Record the position so the next placement resumes from here
                        scanPos = pos;
                        // The restart below replaces scanPos with a random block whenever more
                        // obstacles are still needed. The saved position only survives after the
                        // last placement.
                        break;
                    }
                }
            }

            // random restart
            if (spawnedObstacles < count)
            {
                // jump scanPos to a random row block between the exclusion zones
                scanPos = RalnoNexMain.columns * laneCount * (RalnoNexMain.columns - randomBelow((RalnoNexMain.columns - (startRow + endRow)) + 1));
            }
        }
    }

    /**
     * Places base tiles into the grid using the same exclusion-zone
     * logic as placeObstacles(), but only on cells not already holding an
     * obstacle or base tile.
     *
     * @param count Number of base tiles to place for this level
     */
    public static void placeBases(int count)
    {
        placedBases = 0;
        scanPos = 0;
        // Start exclusion zone for bases
        int startRow = 1;
        // End exclusion zone for bases
        int endRow = 1;
        while (placedBases < count)
        {
            for (int pos = scanPos; pos < gridSize * laneCount; pos++)
            {
                // Only consider this cell if it is between the exclusion zones
                if (pos <= (RalnoNexMain.columns * laneCount * startRow)) continue;
                if (pos >= (RalnoNexMain.columns * laneCount * (RalnoNexMain.columns - endRow))) continue;

                // ~1-in-61 chance check
                scratchRange = 60;
                randomValue = randomBelow(scratchRange + 1);
                if (randomValue == scratchRange >> 1) // 30
                {
                    // Don't overwrite obstacles or already-placed bases
                    if ((tileGrid[pos] != RalnoNexData.obstacleTile) && (tileGrid[pos] != RalnoNexData.baseTile))
                    {
                        tileGrid[pos] = RalnoNexData.baseTile; // place a base here
                        placedBases++;                            // increment counter
                        // Save scan position for the next placement resumption
                        scanPos = pos;
                        break;
                    }
                }
            }

            // random restart using the same jump formula as placeObstacles()
            if (placedBases < count)
            {
                // randomBelow(14) gives 0..13, so scanPos lands on a block start from 75 * 2 = 150
                // up to 75 * 15 = 1125. At 1125 the for loop does not run and another restart is
                // drawn. In general the range is 75 * (startRow + endRow) to 1125.
                scanPos = RalnoNexMain.columns * laneCount * (RalnoNexMain.columns - randomBelow((RalnoNexMain.columns - (startRow + endRow)) + 1));
            }
        }
    }

    /**
     * Places passenger tiles into the grid.
     * The start exclusion zone is wider here than for bases.
     *
     * Also sets passengersLeft = count.
     *
     * @param count Number of passenger tiles to place
     */
    public static void placePassengers(int count)
    {
        // The loop below ends only once count passengers are placed, so this matches the number on
        // the map.
        passengersLeft = count;
        placedPassengers = 0;
        scanPos = 0;
        // Start exclusion zone for passengers
        int startRow = 2;
        // End exclusion zone
        int endRow = 1;
        while (placedPassengers < count)
        {
            for (int pos = scanPos; pos < gridSize * laneCount; pos++)
            {
                // Only consider this cell if it is between the exclusion zones
                if (pos <= RalnoNexMain.columns * laneCount * startRow) continue;
                if (pos >= RalnoNexMain.columns * laneCount * (RalnoNexMain.columns - endRow)) continue;

                // ~1-in-61 chance check
                scratchRange = 60;
                randomValue = randomBelow(scratchRange + 1);
                if (randomValue == scratchRange >> 1) // 30
                {
                    // Don't overwrite obstacles, bases, or another passenger
                    if ((tileGrid[pos] != RalnoNexData.obstacleTile) && (tileGrid[pos] != RalnoNexData.baseTile) && (tileGrid[pos] != RalnoNexData.survivorTile))
                    {
                        tileGrid[pos] = RalnoNexData.survivorTile; // place a passenger here
                        placedPassengers++;
                        scanPos = pos;
                        break;
                    }
                }
            }

            // random restart using the same jump formula as placeBases()
            if (placedPassengers < count)
            {
                // With startRow 2 and endRow 1, the restart lands on a block start between 75 * 3
                // = 225 and 1125.
                scanPos = RalnoNexMain.columns * laneCount * (RalnoNexMain.columns - randomBelow((RalnoNexMain.columns - (startRow + endRow)) + 1));
            }
        }
    }

    /**
     * Places fuel depot tiles into the grid.
     * Uses the same exclusion zones as passengers.
     *
     * @param count Number of fuel depot tiles to place
     */
    public static void placeFuelDepots(int count)
    {
        placedFuelDepots = 0;
        scanPos = 0;
        // Start exclusion zone for fuel depots
        int startRow = 2;
        int endRow = 1;
        while (placedFuelDepots < count)
        {
            for (int pos = scanPos; pos < gridSize * laneCount; pos++)
            {
                // Only consider this cell if it is between the exclusion zones
                if (pos <= RalnoNexMain.columns * laneCount * startRow) continue;
                if (pos >= RalnoNexMain.columns * laneCount * (RalnoNexMain.columns - endRow)) continue;

                // ~1-in-61 chance check
                scratchRange = 60;
                randomValue = randomBelow(scratchRange + 1);
                if (randomValue == scratchRange >> 1) // 30
                {
                    // Don't overwrite obstacles, bases, passengers, or another fuel depot
                    if ((tileGrid[pos] != RalnoNexData.obstacleTile) && (tileGrid[pos] != RalnoNexData.baseTile) && (tileGrid[pos] != RalnoNexData.survivorTile) && (tileGrid[pos] != RalnoNexData.fuelTile))
                    {
                        tileGrid[pos] = RalnoNexData.fuelTile; // place a fuel drop here
                        placedFuelDepots++;
                        scanPos = pos;
                        break;
                    }
                }
            }

            // random restart using the same jump formula as placeBases()
            if (placedFuelDepots < count)
            {
                scanPos = RalnoNexMain.columns * laneCount * (RalnoNexMain.columns - randomBelow((RalnoNexMain.columns - (startRow + endRow)) + 1));
            }
        }
    }

    /**
     * Returns a non-negative random integer strictly less than bound,
     * clearing the sign bit before %, which avoids the negative results
     * that plain (random.nextInt() % bound) can give.
     *
     * @param bound Upper exclusive bound for the random range
     * @return A random integer in the range [0, bound)
     */
    public static int randomBelow(int bound)
    {
        // << 1 drops the sign bit and >>> 1 shifts back with a zero in its place,
        // leaving the value non-negative before the modulo
        return (((random.nextInt()) << 1) >>> 1) % bound;
    }

    /**
     * Advances to the next rotor animation frame.
     * Behavior depends on the current animState:
     *   State 0 or 1: 2 steps per cycle.
     *   State 2 or 3: 4 steps per cycle; animState drops by 2 when
     *                 a full cycle completes to fall back to state 0/1.
     */
    public static void advanceRotor()
    {
        // States 0 and 1 loop two frames and allow scrolling on every step. States 2 and 3 keep
        // scrolling off until all four steps are done.
        if (animState <= 1)
        {
            animStep++;
            // Wrap animStep after the 2-frame sequence completes
            if (animStep > 1)
            {
                animStep = 0;
            }

            // Allow the map to scroll on the next frame
            scrollPending = true;
        }
        else
        {
            animStep++;
            // Wrap animStep after the 4-frame sequence completes
            if (animStep > 3)
            {
                animStep = 0;
                scrollPending = true;
                // Pull animState back to the two-frame variant (2→0, 3→1)
                animState = animState - 2;
            }
        }

        // animStep runs 0..1 in states 0 and 1 and 0..3 in states 2 and 3, matching the array
        // lengths, so any state change must reset animStep to 0. State 2 plays frames 5,4,3,2 and
        // settles in state 0 (frames 0,1). State 3 plays 2,3,4,5 and settles in state 1 (frames
        // 6,7).
        switch (animState)
        {
            case 0:
                rotorFrame = frameSeqA[animStep];
                break;
            case 1:
                rotorFrame = frameSeqB[animStep];
                break;
            case 2:
                rotorFrame = frameSeqC[animStep];
                break;
            case 3:
                rotorFrame = frameSeqD[animStep];
                break;
        }

        // animPhase cycles through 1 and 2
        if (animPhase > 1)
        {
            // Starting from 0, animPhase takes the values 1, 2, 1, 2, and so on.
            animPhase = 0;
        }
        animPhase++;
    }

    /**
     * Main render method: draws the fuel/passenger HUD, the two ground strips,
     * the tile grid, the cable and carried cargo, and the helicopter.
     * Also runs per-frame game logic (movement, scrolling, descent for drop-off,
     * ascent afterwards) and the pickup and crash checks before returning.
     *
     * Terrain tiles are drawn from farthest (top, row 14) to nearest (bottom, row 0).
     *
     * @param g Graphics context provided by the MIDlet's paint cycle
     */
    public void paint(Graphics g)
    {
        // Only proceed if the game is in the active-play state AND the sprite sheet loaded OK
        if ((RalnoNexCanvas.screenState == 2) && (spriteSheet != null))
        {
            // Don't process flight inputs if out of fuel, crashed, descending, or unloading
            if ((fuel > 0) && !helicopterDown && !descending && !unloading)
            {
                // Start the four-frame transition when the back key is pressed in state 0
                if ((RalnoNexCanvas.pendingAction == 2) && (animState == 0))
                {
                    // Pressing back in state 0 first plays the state 3 turn. No backward scroll
                    // happens until advanceRotor() ends that turn in state 1.
                    animStep = 0;
                    animState = 3;
                    scrollPending = false;
                }

                // Start the four-frame transition when the forward key is pressed in state 1
                if ((RalnoNexCanvas.pendingAction == 1) && (animState == 1))
                {
                    // Pressing forward in state 1 first plays the state 2 turn, which ends in
                    // state 0.
                    animStep = 0;
                    animState = 2;
                    scrollPending = false;
                }

                // Advance scrollCol (which row of the map is at the viewport bottom)
                if (scrollPending)
                {
                    // scrollCol can go up to gridSize - 15 = 210. The top visible row is then 224,
                    // the last map row, and the highest index read, 224 * 5 + 4 = 1124, stays
                    // inside the grid. scrollPending is not cleared here, so a held key scrolls
                    // one row per frame.
                    if (((animState <= 1) && (scrollCol < (RalnoNexMain.gridSize - 15))) && (RalnoNexCanvas.pendingAction == 1))
                    {
                        // Moving forward: advance the ground strip frame
                        scrollPixel = scrollPixel + 2;
                        if (scrollPixel > 28)
                        {
                            scrollPixel = 0;
                        }
                        scrollCol++;
                        // Clamp to prevent scrolling past the last row of the map
                        if (scrollCol >= (RalnoNexMain.gridSize - 15))
                        {
                            scrollCol = RalnoNexMain.gridSize - 15;
                        }
                        // A forward step leaves state 0 and a backward step leaves state 1. This
                        // decides which turn the opposite key starts next.
                        animState = 0;
                    }
                    else if (((animState <= 1) && (scrollCol > 0)) && (RalnoNexCanvas.pendingAction == 2))
                    {
                        // Moving backward: step the ground strip frame back
                        scrollPixel = scrollPixel - 2;
                        if (scrollPixel < 0)
                        {
                            scrollPixel = 28;
                        }
                        scrollCol--;
                        // Clamp to prevent scrolling before row 0 (bottom of map)
                        if (scrollCol <= 0)
                        {
                            scrollCol = 0;
                        }
                        animState = 1;
                    }
                }

                // Apply horizontal movement and cable motion unless paused or all levels are cleared
                if (!RalnoNexCanvas.paused && !allLevelsClear)
                {
                    // Move left by 4 px/frame when the left direction key is held
                    if ((heliX > -22) && (RalnoNexCanvas.pendingSide == 1))
                    {
                        // heliX starts at 44 and moves in steps of 4, so it stays between -24 and
                        // 112.
                        heliX = heliX - 4;
                    }
                    // Move right by 4 px/frame when the right direction key is held
                    if ((heliX < 110) && (RalnoNexCanvas.pendingSide == 2))
                    {
                        heliX = heliX + 4;
                    }

                    // Advance the bob index (0..13) to cycle through bobOffsets for the hover effect
                    bobIndex++;
                    // The wrap must stay at 13 because bobOffsets holds 14 entries.
                    if (bobIndex > 13)
                    {
                        bobIndex = 0;
                    }
                    rotorOffsetY = bobOffsets[bobIndex];

                    // Cable extending (+2 px/frame)
                    if (swingActive && swingExtending)
                    {
                        // From 0 in steps of 2, the cable reaches 76 and then 78, which is clamped
                        // to 77, after 39 frames. Retracting from 77 takes another 39 frames.
                        swingOffset = swingOffset + 2;
                        if (swingOffset >= 77)
                        {
                            swingOffset = 77;
                            swingExtending = false;   // Reverse direction: start retracting
                            swingPeakReached = true;  // Signal checkPickup() to evaluate the tile
                        }
                    }
                    // Cable retracting (-2 px/frame)
                    else if (swingActive && !swingExtending)
                    {
                        swingOffset = swingOffset - 2;
                        if (swingOffset <= 0)
                        {
                            swingOffset = 0;
                            swingExtending = true;    // Reset to "ready to extend" state
                            swingActive = false;      // Cable cycle complete
                            // A passenger counts only while the helicopter is not full. Fuel is
                            // accepted in either case.
                            if ((!carrying) && (carriedType == RalnoNexData.carriedSurvivorSprite))
                            {
                                // Passenger hauled aboard
                                passengersLeft--;
                                rescuedCount++;
                                // With passengersPerTrip 3, the third passenger, or the last one
                                // on the map, makes the helicopter full. Passenger pickups then
                                // stop until the drop-off.
                                if ((rescuedCount == passengersPerTrip) || (passengersLeft == 0))
                                {
                                    // Capacity full or all passengers rescued: must drop them off
                                    returnToBase = true;
                                    RalnoNexCanvas.messageFrames = RalnoNexCanvas.messageLength;
                                    carrying = true;
                                    maximumLoad = false;
                                }
                            }
                            else if (carriedType == RalnoNexData.carriedFuelSprite)
                            {
                                // Fuel hauled aboard: refill tank
                                fuel = maxFuel;
                                cargoDelivered = true;
                                RalnoNexCanvas.messageFrames = RalnoNexCanvas.messageLength;
                            }
                            // Clear the hook regardless of cargo type
                            carriedType = 0;
                        }
                    }
                }
            }

            if (!RalnoNexCanvas.paused)
            {
                // Drop-off descent: move downward 2 px/frame until the helicopter reaches the ground line
                if (descending)
                {
                    // Holding dropDelay at 0 keeps the normal helicopter, cable and cargo drawn
                    // during the drop-off.
                    dropDelay = 0;
                    heliY = heliY + 2;
                    // From 22 in steps of 2, heliY reaches the ground line at 88 after 33 frames.
                    // The ascent below takes 33 frames back to 22.
                    if (heliY >= dropLimitY)
                    {
                        // Reached the ground line; switch to unloading mode
                        heliY = dropLimitY;
                        // carrying is cleared at the bottom, so checkBaseAhead() cannot start
                        // another descent during the ascent.
                        carrying = false;
                        descending = false;
                        unloading = true;
                    }
                    // Keep bobbing and retract the cable
                    settleSwing();
                }

                // Ascent after the drop-off: move upward 2 px/frame
                if (unloading)
                {
                    dropDelay = 0;
                    heliY = heliY - 2;
                    if (heliY <= 22)
                    {
                        // Back at flying height; reset for the next trip
                        rescuedCount = 0;
                        unloading = false;
                        // Clearing the keys keeps input held before the drop-off from moving the
                        // helicopter as soon as the ascent ends.
                        RalnoNexCanvas.pendingAction = 0;
                        RalnoNexCanvas.pendingSide = 0;

                        // If no passengers remain anywhere, advance to the next level
                        if (passengersLeft == 0)
                        {
                            // nextLevel() may call startLevel(), which resets the map, position
                            // and flags while this paint() call is still running. All drawing
                            // below then uses the new level's state.
                            nextLevel();
                        }
                    }
                    // Keep bobbing and retract the cable
                    settleSwing();
                }
            }

            // --- Draw the fuel gauge bar in the upper-left corner of the HUD ---
            drawFuelBar(g);
            // --- Draw one red tick per passenger still on the map in the HUD ---
            drawPassengerCount(g);

            // --- Draw the two ground strips ---

            // Left strip at X=0, Y=88 with a 88x88 clip window
            drawX = 0;
            drawY = 88;
            // Clipping to one 88x88 cell and shifting the sheet left by frame * 88 shows only that
            // frame. Every sprite in this method is drawn this way.
            g.setClip(drawX, drawY, 88, 88);
            // (scrollTile + scrollPixel) selects the strip frame
            g.drawImage(spriteSheet, (drawX - ((scrollTile + scrollPixel) * 88)), drawY, Graphics.TOP | Graphics.LEFT);

            // Right strip at X=88, using the next frame
            drawX = 88;
            g.setClip(drawX, drawY, 88, 88);
            // The right strip always uses the frame after the left one.
            g.drawImage(spriteSheet, (drawX - ((scrollTile + scrollPixel + 1) * 88)), drawY, Graphics.TOP | Graphics.LEFT);

            // Record the helicopter X and ground line Y for the hook
            drawX = heliX;
            drawY = 88;
            prevX = drawX;
            // The ground line is fixed at Y 88. It is the drop-off target, the hook start on
            // pickup and the reference for the crash fall.
            dropLimitY = drawY;

            // Draw sprite frame 8 on the ground line below the helicopter
            g.setClip(drawX, drawY, 88, 88);
            // 704 = 8 * 88, so this draws sheet frame 8.
            g.drawImage(spriteSheet, (drawX - 704), drawY, Graphics.TOP | Graphics.LEFT);

            // Draw the white cable only when not in the crash descent (dropDelay == 0)
            if (dropDelay == 0)
            {
                // The tiles drawn next may cover this first cable pass, so the cable is drawn
                // again after them.
                g.setColor((255 << 16) | (255 << 8) | 255);
                // Cable runs from the bottom-center of the helicopter sprite down to the hook,
                // offset horizontally by rotorOffsetY*2 to match the bob
                g.drawLine(heliX + 44, (heliY + 44) + 11, (heliX + 44 + (rotorOffsetY << 1)), (heliY + 44) + swingOffset + rotorOffsetY);
            }

            // Terrain tile rendering loop
            // row=14 is the top of the visible viewport (farthest from camera), row=0 is the bottom (nearest)
            // We draw far rows first so nearer rows overlap them
            for (int row = 14; row >= 0; row--)
            {
                // Five lanes per row: each lane has a slight horizontal perspective offset
                for (int col = 0; col < laneCount; col++)
                {
                    // Fetch the tile ID for this (row, col) position in the currently visible map window
                    currentTile = tileGrid[((scrollCol + row) * 5) + col];
                    // Tile ID 0 is empty and draws nothing. Special tiles use frames ID..ID+4 (row
                    // / 3 for rows 0..14), and plain tiles use frames ID..ID+14.
                    if (currentTile > 0)
                    {
                        // Calculate horizontal base X for this lane, then apply perspective skew
                        drawX = col * (176 / laneCount) - 22;
                        // Rows sit 3 px apart, so row 0 draws at Y 77 and row 14 at Y 35. Lane X
                        // is col * 35 - 22, giving -22, 13, 48, 83 and 118.
                        drawY = 88 - (row * 3) - 11;

                        // Apply per-column perspective offset (lanes converge toward the center as rows go away)
                        switch (col)
                        {
                            case 0:
                                // Outer lanes shift 2 px per row and inner lanes 1 px, toward the
                                // center. At row 14, lane 0 moves right by 28 and lane 4 moves
                                // left by 28.
                                drawX = drawX + (row << 1);
                                break;
                            case 1:
                                drawX = drawX + row;
                                break;
                            case 2:
                                // Center lane draws straight
                                drawX = drawX;
                                break;
                            case 3:
                                drawX = drawX - row;
                                break;
                            case 4:
                                drawX = drawX - (row << 1);
                                break;
                        }

                        // Apply clipping for the standard 88x88 tile size
                        g.setClip(drawX, drawY, 88, 88);

                        // Plain tile or one of the special tiles (obstacle, base, passenger, fuel)
                        if ((currentTile == RalnoNexData.obstacleTile) || (currentTile == RalnoNexData.baseTile) || (currentTile == RalnoNexData.survivorTile) || (currentTile == RalnoNexData.fuelTile))
                        {
                            // Special tiles use a frame offset of row/3
                            if (currentTile == RalnoNexData.obstacleTile)
                            {
                                // Obstacle tile: tall sprite drawn in two 88px parts
                                g.setClip(drawX, drawY - 88, 88, 88);
                                // Both draws show the same sheet cell, one directly above the
                                // other, so the obstacle appears two cells tall.
                                g.drawImage(spriteSheet, (drawX - ((currentTile + (row / 3)) * 88)), drawY - 88, Graphics.TOP | Graphics.LEFT);                             // Draw top half
                                g.setClip(drawX, drawY, 88, 88);
                                g.drawImage(spriteSheet, (drawX - ((currentTile + (row / 3)) * 88)), drawY, Graphics.TOP | Graphics.LEFT);                             // Draw bottom half
                            }
                            else
                            {
                                // Base, passenger, or fuel: single tile with frame offset row/3
                                g.drawImage(spriteSheet, (drawX - ((currentTile + (row / 3)) * 88)), drawY, Graphics.TOP | Graphics.LEFT);
                            }
                        }
                        else
                        {
                            // Plain tile: frame offset by the row index
                            g.drawImage(spriteSheet, drawX - ((currentTile + row) * 88), drawY, Graphics.TOP | Graphics.LEFT);
                        }
                    }
                }
            }

            // When not in the crash descent, redraw the cable over the tiles and draw the cargo on the hook
            if (dropDelay == 0)
            {
                g.setColor((255 << 16) | (255 << 8) | 255);
                g.drawLine(heliX + 44, (heliY + 44) + 11, heliX + 44 + (rotorOffsetY << 1), (heliY + 44) + swingOffset + rotorOffsetY);

                // When cargo is held, move the hook along with the cable end
                if (carriedType > 0)
                {
                    // hookY follows the cable only while cargo is held. Otherwise it keeps the
                    // ground-line value set by checkPickup().
                    hookY = (heliY >> 1) + 11 + swingOffset + rotorOffsetY;
                }
                // prevX holds the same frame's heliX, so this agrees with the hookX that
                // checkPickup() sets.
                hookX = heliX;

                // Draw the passenger or fuel crate icon on the hook
                drawX = hookX + (rotorOffsetY << 1);
                drawY = hookY;
                g.setClip(drawX, drawY, 88, 88);
                // Nothing is drawn unless carriedType matches one of the two cargo sprites.
                if (carriedType == RalnoNexData.carriedSurvivorSprite)
                {
                    g.drawImage(spriteSheet, drawX - (RalnoNexData.carriedSurvivorSprite * 88), drawY, Graphics.TOP | Graphics.LEFT);                   // Passenger on hook
                }
                if (carriedType == RalnoNexData.carriedFuelSprite)
                {
                    g.drawImage(spriteSheet, drawX - (RalnoNexData.carriedFuelSprite * 88), drawY, Graphics.TOP | Graphics.LEFT);                   // Fuel crate on hook
                }
            }

            // Draw the unloaded passengers on the ground during the ascent after drop-off
            if (unloading)
            {
                // rescuedCount is at least 1 here, because carrying only starts right after a
                // rescue. With passengersPerTrip 3, the frame is unloadSprite to unloadSprite + 2.
                drawX = heliX;
                drawY = dropLimitY;
                g.setClip(drawX, drawY, 88, 88);
                // Frame index starts at the unload sprite and increases by 1 for each rescued passenger
                g.drawImage(spriteSheet, drawX - ((RalnoNexData.unloadSprite + (rescuedCount - 1)) * 88), drawY, Graphics.TOP | Graphics.LEFT);
            }

            // Draw the helicopter body (normal sprite or crash sprites depending on state)
            if ((fuel > 0) && !helicopterDown)
            {
                drawX = heliX;
                drawY = heliY;
                // Apply the bob only when not descending or unloading
                if (!descending && !unloading)
                {
                    // During the drop-off the body moves only in the 2 px descent and ascent
                    // steps, with no bob.
                    drawY = drawY + rotorOffsetY;
                }
                g.setClip(drawX, drawY, 88, 88);
                // rotorBase + rotorFrame selects the helicopter frame in the sprite sheet
                g.drawImage(spriteSheet, drawX - ((rotorBase + rotorFrame) * 88), drawY, Graphics.TOP | Graphics.LEFT);
            }
            else if (dropDelay < (dropLimitY - (descentStep * 3)))
            {
                // Out of fuel or crashed: accumulate drop offset and draw the falling helicopter
                dropDelay += descentStep;
                drawX = heliX;
                // heliY + dropDelay: the sprite falls progressively
                drawY = heliY + dropDelay;
                g.setClip(drawX, drawY, 88, 88);
                g.drawImage(spriteSheet, drawX - (RalnoNexData.fallingHeliSprite * 88), drawY, Graphics.TOP | Graphics.LEFT);
            }
            else
            {
                // Fall done: pin helicopter near the ground line and draw the wreck sprite
                heliY = dropLimitY - (descentStep << 1);
                drawX = heliX;
                drawY = heliY;
                g.setClip(drawX, drawY, 88, 88);
                g.drawImage(spriteSheet, drawX - (RalnoNexData.wreckedHeliSprite * 88), drawY, Graphics.TOP | Graphics.LEFT);
            }

            // Run per-frame checks after all rendering
            checkPickup();
            checkBaseAhead();
            // This runs every frame, even after a crash, so the banner timer restarts for as long as
            // an obstacle stays in the lane.
            checkCrash();
        }
        else
        {
            // Not in the play state or sprites missing: fill the screen red
            unsupported = true;
            // The fallback fills the whole 176x220 screen.
            g.setColor((255 << 16) | (0 << 8) | 0);
            g.fillRect(0, 0, 176, 220);
        }
    }

    /**
     * Retracts the cable to 0 and resets it to the ready state.
     * Used by the drop-off descent and the ascent after it.
     *
     * Also advances the bob index so the hover remains visually smooth.
     */
    private static void settleSwing()
    {
        // Same 14-entry wrap as in paint().
        bobIndex++;
        if (bobIndex > 13)
        {
            bobIndex = 0;
        }
        rotorOffsetY = bobOffsets[bobIndex];
        if (swingOffset > 0)
        {
            // At 4 px per frame, a fully extended 77 px cable is back in 20 frames.
            swingOffset = swingOffset - 4; // Retracts faster than the normal cable motion
        }
        if (swingOffset <= 0)
        {
            swingOffset = 0;
            swingExtending = true;
            swingActive = false;
        }
    }

    /**
     * Paints the fuel gauge onto the HUD.
     *
     * Layout:
     *   Black background bar:  starts at (1,1), width = maxFuel + 2, height = 5
     *   Dark yellow fill bar:  starts at (2,2), width = current fuel, height = 3
     *   White highlight strip: starts at (2,3), width = fuel, height = 1
     *
     * @param g Graphics context
     */
    private static void drawFuelBar(Graphics g)
    {
        // Black border/background of the fuel gauge
        g.setColor((0 << 16) | (0 << 8) | 0);
        // The border is maxFuel + 2 = 82 px wide, so the fill fits inside it only while fuel stays
        // between 0 and maxFuel.
        g.fillRect(1, 1, maxFuel + 2, 5);

        // Dark yellow fill representing current fuel level
        g.setColor((170 << 16) | (170 << 8) | 0);
        // A fuel of 0 or less gives a width of zero or less, and MIDP fillRect draws nothing for
        // that.
        g.fillRect(2, 2, fuel, 3);

        // White 1-pixel highlight strip
        g.setColor((255 << 16) | (255 << 8) | 255);
        g.fillRect(2, 3, fuel, 1);
    }

    /**
     * Draws one red rectangle per passenger remaining on the map.
     *
     * @param g Graphics context
     */
    private static void drawPassengerCount(Graphics g)
    {
        for (int i = 0; i < passengersLeft; i++)
        {
            g.setColor((255 << 16) | (0 << 8) | 0); // Red
            // The 15th tick covers X 57..59.
            g.fillRect(1 + i * 4, 7, 3, 5);          // Spaced 4 px apart
        }
    }

    /**
     * Evaluates the tiles under the helicopter once the cable has reached
     * full extension (swingPeakReached == true).
     *
     * The lane is computed from the helicopter center (heliX + 44 - 8).
     * A passenger tile is cleared and the passenger is put on the hook, unless
     * the helicopter is already full, in which case maximumLoad is set.
     * A fuel tile is cleared and the fuel crate is put on the hook.
     *
     * swingPeakReached is cleared immediately on entry to prevent double-processing.
     */
    public void checkPickup()
    {
        if (swingPeakReached)
        {
            // Because the flag is cleared first, each full extension is checked exactly once, even
            // when nothing is found.
            swingPeakReached = false;   // Consume the flag before processing
            // hookY starts at the ground line. While cargo is held, paint() moves it with the
            // cable.
            hookX = prevX;
            hookY = dropLimitY;
            int col = 0;
            // Check the 3 rows nearest the helicopter
            for (int row = 0; row < 3; row++)
            {
                // Determine which of the 5 lanes the helicopter is centered above
                // heliX+44 is roughly the horizontal center of the helicopter sprite; -8 corrects for draw offset
                if (((heliX + 44) - 8) > 0) col = 0;
                if (((heliX + 44) - 8) > 35) col = 1;
                if (((heliX + 44) - 8) > 70) col = 2;
                if (((heliX + 44) - 8) > 105) col = 3;
                if (((heliX + 44) - 8) > 140) col = 4;
                // Row 0 is the bottom of the view. Rows are tested nearest first and the first
                // match returns, so a nearer tile wins.
                currentTile = tileGrid[((scrollCol + row) * 5) + col];

                // Pick up a passenger only if the helicopter is not full
                if ((!carrying) && (currentTile == RalnoNexData.survivorTile))
                {
                    tileGrid[((scrollCol + row) * 5) + col] = 0; // Remove passenger from map (replace with empty tile)
                    carriedType = RalnoNexData.carriedSurvivorSprite;                  // Load passenger onto the hook
                    return;
                }
                else if (carrying && (currentTile == RalnoNexData.survivorTile))
                {
                    // When the helicopter is full, a passenger tile is left on the map and only
                    // maximumLoad is raised.
                    maximumLoad = true;
                    RalnoNexCanvas.messageFrames = RalnoNexCanvas.messageLength;
                    returnToBase = false;
                    return;
                }
                else if (currentTile == RalnoNexData.fuelTile)
                {
                    // Pick up fuel depot: remove it from the map and load the fuel crate
                    tileGrid[((scrollCol + row) * 5) + col] = 0; // Remove fuel depot from map
                    carriedType = RalnoNexData.carriedFuelSprite;                  // Load fuel crate onto the hook
                    return;
                }
            }
        }
    }

    /**
     * While the helicopter is full, starts the descent for the drop-off when an
     * base tile lies in the helicopter's lane within the 3 nearest rows and the
     * hook does not hold a fuel crate.
     */
    public void checkBaseAhead()
    {
        int col = 0;
        if (carrying)
        {
            // Check the 3 nearest rows for a base tile in the helicopter's lane
            for (int row = 0; row < 3; row++)
            {
                if (((heliX + 44) - 8) > 0) col = 0;
                if (((heliX + 44) - 8) > 35) col = 1;
                if (((heliX + 44) - 8) > 70) col = 2;
                if (((heliX + 44) - 8) > 105) col = 3;
                if (((heliX + 44) - 8) > 140) col = 4;
                currentTile = tileGrid[((scrollCol + row) * 5) + col];
                // A fuel crate on the hook blocks the descent.
                if ((currentTile == RalnoNexData.baseTile) && (carriedType != RalnoNexData.carriedFuelSprite))
                {
                    // descending blocks flight input in paint() and starts the drop-off descent.
                    descending = true;
                    return;
                }
            }
        }
    }

    /**
     * Checks whether the helicopter has flown into an obstacle tile.
     *
     * Uses the same center-X-to-column mapping as the other checks,
     * scanning the 3 nearest rows for an obstacle tile.
     * If found, sets helicopterDown = true and RalnoNexCanvas.menuShown = true.
     */
    public void checkCrash()
    {
        int col = 0;
        for (int row = 0; row < 3; row++)
        {
            if (((heliX + 44) - 8) > 0) col = 0;
            if (((heliX + 44) - 8) > 35) col = 1;
            if (((heliX + 44) - 8) > 70) col = 2;
            if (((heliX + 44) - 8) > 105) col = 3;
            if (((heliX + 44) - 8) > 140) col = 4;
            currentTile = tileGrid[((scrollCol + row) * 5) + col];
            // Obstacles down the helicopter regardless of cargo or drop-off state.
            if (currentTile == RalnoNexData.obstacleTile)
            {
                helicopterDown = true;
                RalnoNexCanvas.messageFrames = RalnoNexCanvas.messageLength;  // Restart the banner timer for the crash
                RalnoNexCanvas.menuShown = true;
                RalnoNexCanvas.paused = false;
                return;
            }
        }
    }

    /**
     * Advances the player to the next level.
     * If the level number exceeds the last level, sets allLevelsClear.
     * Otherwise starts the new level.
     *
     * Called when passengersLeft reaches 0 after the drop-off.
     */
    public static void nextLevel()
    {
        RalnoNexCanvas.level++;
        // Going past lastLevel ends the game. The next startLevel() puts level back to defaultLevel
        // because allLevelsClear is set.
        if (RalnoNexCanvas.level > RalnoNexCanvas.lastLevel)
        {
            // All levels completed
            allLevelsClear = true;
            RalnoNexCanvas.messageFrames = RalnoNexCanvas.messageLength;
        }
        else
        {
            // Load and begin the next level
            startLevel();
            // startLevel() leaves state 0 with animStep 0, so this step shows frame 1 and sets
            // scrollPending.
            advanceRotor();
            levelLoaded = true;
            RalnoNexCanvas.messageFrames = RalnoNexCanvas.messageLength;
        }
    }
}
