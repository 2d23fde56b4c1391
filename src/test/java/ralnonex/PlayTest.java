/*
 * Plays the game from the title menu through levels, with one running MIDlet shared by every test.
 * Each test first returns to the title menu with toTitle, or with play, which calls it, so the
 * tests can run in any order. The tests press keys on the canvas and read or plant static game
 * state such as tile map cells, fuel and counters. They then wait for the game thread to act on
 * that state, and check screens by sampling pixel colours.
 */
package ralnonex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static ralnonex.Phone.*;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The title menu and play, in the game as MicroEmulator runs it (jobs 2 to 4 and 6 to 14).
 */
public class PlayTest {
   /**
    * Colours as 0xRRGGBB, compared with Phone.pixel to tell which screen or tick is drawn at a
    * probe point.
    */
   static final int TITLE = 0x000060, HELP = 0x004000, BACKDROP = 0x406080, RED = 0xff0000;

   /**
    * Every test here then shares this MIDlet, and leftover state is cleared by going back to the
    * title menu.
    */
   @BeforeClass
   public static void startPhone() {
      start("ralnonex.RalnoNexMIDlet");
   }

   /**
    * Tile ids are positive and all differ, so counting cells equal to an id counts that tile
    * alone.
    */
   static int count(int tile) {
      int count = 0;
      for (int cell : RalnoNexData.tileMap) {
         if (cell == tile) {
            count++;
         }
      }
      return count;
   }

   /** Lowers the cable and waits until it is back up. */
   static void haul() {
      key(SELECT);
      // Both flags must clear, so any cargo picked up has also been taken off the hook before the
      // test goes on.
      waitFor("the cable to come back up", () -> !RalnoNexMain.swingActive && RalnoNexMain.carriedType == 0);
   }

   /** Leaves one passenger on the map, in the lane, with a base behind it, and hauls it aboard. */
   static void rescueLastPassenger() {
      // Removes every other passenger so the one planted below is the last, matching
      // passengersLeft set to 1.
      for (int cell = 0; cell < RalnoNexData.tileMap.length; cell++) {
         if (RalnoNexData.tileMap[cell] == RalnoNexData.survivorTile) {
            RalnoNexData.tileMap[cell] = 0;
         }
      }
      RalnoNexMain.passengersLeft = 1;
      RalnoNexData.tileMap[laneCell(1)] = RalnoNexData.survivorTile;
      RalnoNexData.tileMap[laneCell(2)] = RalnoNexData.baseTile;
      haul();
   }

   @Test
   public void titleMenuHoldsTheHighlightWithinItsItems() {
      toTitle();
      // Five presses go past the last item, so the one UP lands on Continue, which starts play
      // (state 2); this proves the highlight stopped at Quit.
      for (int i = 0; i < 5; i++) {
         key(DOWN);
      }
      key(UP);
      key(SELECT);
      assertEquals("Continue", 2, RalnoNexCanvas.screenState);
      toTitle();
      // Five UP presses stop on Start, which opens the help screen (state 1).
      for (int i = 0; i < 5; i++) {
         key(UP);
      }
      key(SELECT);
      assertEquals("Start", 1, RalnoNexCanvas.screenState);
   }

   @Test
   public void startShowsHelpThenLevelOne() {
      toTitle();
      // A level other than 1 shows that Start resets to level 1 with its 4 passengers.
      RalnoNexCanvas.level = 5;
      choose(0);
      waitFor("the help screen", () -> pixel(88, 20) == HELP);
      key(SELECT);
      assertEquals(2, RalnoNexCanvas.screenState);
      assertEquals(1, RalnoNexCanvas.level);
      assertEquals(4, RalnoNexMain.passengersLeft);
   }

   @Test
   public void continuePlaysTheCurrentLevel() {
      // Continue keeps the level set here: level 3 has 7 passengers, both in the counter and on
      // the map.
      play(3);
      assertEquals(3, RalnoNexCanvas.level);
      assertEquals(7, RalnoNexMain.passengersLeft);
      assertEquals(7, count(RalnoNexData.survivorTile));
   }

   @Test
   public void levelStartsWithItsMapAndBannerWhileKeysAreIgnored() {
      toTitle();
      RalnoNexCanvas.level = 1;
      choose(1);
      // While the banner shows, keys are dropped: UP leaves no pending action and the left soft
      // key does not pause.
      assertTrue(RalnoNexMain.levelLoaded);
      key(UP);
      key(LEFT_SOFT);
      assertEquals(0, RalnoNexCanvas.pendingAction);
      assertFalse(RalnoNexCanvas.paused);
      waitFor("the backdrop", () -> pixel(88, 150) == BACKDROP);
      assertEquals(RalnoNexMain.maxFuel, RalnoNexMain.fuel);
      assertEquals(4, count(RalnoNexData.survivorTile));
      waitFor("the banner to end", () -> !RalnoNexMain.levelLoaded);
      // Because the UP above was ignored, the map has not scrolled by the time the banner ends.
      assertTrue(RalnoNexCanvas.messageFrames <= 0);
      assertEquals(0, RalnoNexMain.scrollCol);
   }

   @Test
   public void flightScrollsTurnsAndMovesSideways() {
      play(1);
      key(UP);
      // UP flies forward until five rows have scrolled; DOWN then plays the turn (animState 3) and
      // flight runs backwards with animState 1.
      waitFor("the map to scroll forward", () -> RalnoNexMain.scrollCol >= 5);
      key(DOWN);
      waitFor("the rotor turn", () -> RalnoNexMain.animState == 3);
      int turnedAt = RalnoNexMain.scrollCol;
      waitFor("the map to scroll back", () -> RalnoNexMain.scrollCol < turnedAt - 2);
      assertEquals(1, RalnoNexMain.animState);
      key(LEFT);
      // heliX is held between -24 and 112; still 112 after 300 ms shows the right limit holds
      // under a held key.
      waitFor("the left edge", () -> RalnoNexMain.heliX == -24);
      key(RIGHT);
      waitFor("the right edge", () -> RalnoNexMain.heliX == 112);
      sleep(300);
      assertEquals(112, RalnoNexMain.heliX);
      key(UP);
      waitFor("forward flight", () -> RalnoNexMain.scrollCol > 2);
      // Lowering the cable stops the scroll: the column seen at swingOffset above 0 is the same
      // once it passes 10.
      key(SELECT);
      waitFor("the cable", () -> RalnoNexMain.swingOffset > 0);
      int stoppedAt = RalnoNexMain.scrollCol;
      waitFor("the cable", () -> RalnoNexMain.swingOffset > 10);
      assertEquals(stoppedAt, RalnoNexMain.scrollCol);
   }

   @Test
   public void fuelBurnsAndRunsOut() {
      play(1);
      int full = RalnoNexMain.fuel;
      // Fuel drops one unit at a time; set to 1 it runs out and the helicopter falls to the wreck
      // at dropLimitY - 16.
      waitFor("fuel to burn", () -> RalnoNexMain.fuel == full - 1);
      RalnoNexMain.fuel = 1;
      waitFor("the wreck", () -> RalnoNexMain.heliY == RalnoNexMain.dropLimitY - 16);
      assertTrue(RalnoNexMain.outOfFuel && RalnoNexCanvas.menuShown && RalnoNexCanvas.quitPrompt);
      // The left soft key restarts the level with its banner and full fuel.
      key(LEFT_SOFT);
      assertEquals(2, RalnoNexCanvas.screenState);
      assertTrue(RalnoNexMain.levelLoaded);
      assertEquals(full, RalnoNexMain.fuel);
   }

   @Test
   public void cableTakesAPassengerAndAFuelCrate() {
      play(1);
      // Waits until four ticks are drawn, then sets two rescued so the hauled passenger is the
      // third of a trip and makes the helicopter full.
      waitFor("the fourth passenger tick", () -> pixel(14, 9) == RED);
      RalnoNexMain.rescuedCount = 2;
      RalnoNexData.tileMap[laneCell(1)] = RalnoNexData.survivorTile;
      haul();
      assertEquals(0, RalnoNexData.tileMap[laneCell(1)]);
      assertEquals(3, RalnoNexMain.passengersLeft);
      assertTrue("full on the third of a trip", RalnoNexMain.carrying);
      // The tick at x 14 clears while x 10 stays red, so three are drawn after one of four is
      // taken.
      waitFor("three ticks", () -> pixel(14, 9) == BACKDROP && pixel(10, 9) == RED);
      // A fuel crate in the lane tops fuel up from 10 to maxFuel and leaves its cell empty.
      RalnoNexMain.fuel = 10;
      RalnoNexData.tileMap[laneCell(2)] = RalnoNexData.fuelTile;
      haul();
      assertEquals(RalnoNexMain.maxFuel, RalnoNexMain.fuel);
      assertEquals(0, RalnoNexData.tileMap[laneCell(2)]);
   }

   @Test
   public void passengerStaysOnTheMapWhileFull() {
      play(1);
      // With carrying set, the cable finds the passenger but leaves it on the map and shows
      // Maximum Load!, so the count stays 4.
      RalnoNexMain.carrying = true;
      RalnoNexData.tileMap[laneCell(0)] = RalnoNexData.survivorTile;
      key(SELECT);
      waitFor("Maximum Load!", () -> RalnoNexMain.maximumLoad);
      waitFor("the cable to come back up", () -> !RalnoNexMain.swingActive);
      assertEquals(RalnoNexData.survivorTile, RalnoNexData.tileMap[laneCell(0)]);
      assertEquals(4, RalnoNexMain.passengersLeft);
   }

   @Test
   public void fullHelicopterDropsOffAtBaseThenTheNextLevelStarts() {
      play(1);
      // The last passenger fills the helicopter, which descends to unload, climbs above y 30, then
      // level 2 begins with 5 passengers.
      rescueLastPassenger();
      assertTrue("full with the last passenger", RalnoNexMain.carrying);
      waitFor("the descent", () -> RalnoNexMain.descending);
      int fuel = RalnoNexMain.fuel;
      waitFor("the ground line", () -> RalnoNexMain.unloading);
      assertTrue("down at the ground line", RalnoNexMain.heliY > RalnoNexMain.dropLimitY - 8);
      waitFor("the climb", () -> RalnoNexMain.heliY < 30);
      assertEquals("fuel is spared while descending and unloading", fuel, RalnoNexMain.fuel);
      waitFor("level 2 and its banner", () -> RalnoNexCanvas.level == 2 && RalnoNexMain.levelLoaded);
      assertEquals(5, RalnoNexMain.passengersLeft);
   }

   @Test
   public void pylonDownsTheHelicopterAndContinueRestartsTheLevel() {
      play(1);
      // A pylon two rows ahead in the lane downs the helicopter; fuel must stay put for 1.5 s
      // after the wreck lands.
      RalnoNexData.tileMap[laneCell(2)] = RalnoNexData.obstacleTile;
      waitFor("the crash", () -> RalnoNexMain.helicopterDown && RalnoNexCanvas.quitPrompt);
      assertTrue(RalnoNexCanvas.menuShown);
      waitFor("the wreck", () -> RalnoNexMain.heliY == RalnoNexMain.dropLimitY - 16);
      int fuel = RalnoNexMain.fuel;
      sleep(1500);
      assertEquals("fuel is spared while down", fuel, RalnoNexMain.fuel);
      // The left soft key restarts at once, clearing the crash and the prompt, and a second crash
      // then offers the right soft key back to the title.
      key(LEFT_SOFT);
      assertFalse(RalnoNexMain.helicopterDown);
      assertFalse("a restart clears the quit prompt", RalnoNexCanvas.quitPrompt);
      assertTrue(RalnoNexMain.levelLoaded);
      waitFor("the banner to end", () -> !RalnoNexMain.levelLoaded);
      RalnoNexData.tileMap[laneCell(0)] = RalnoNexData.obstacleTile;
      waitFor("the crash", () -> RalnoNexCanvas.quitPrompt);
      key(RIGHT_SOFT);
      assertEquals(0, RalnoNexCanvas.screenState);
   }

   @Test
   public void softKeysPauseResumeAndPromptToQuit() {
      play(1);
      key(UP);
      // Pausing mid-flight: the column read after 100 ms must be unchanged 400 ms later, and
      // flight moves on after the left soft key resumes.
      key(LEFT_SOFT);
      assertTrue(RalnoNexCanvas.paused);
      sleep(100);
      int pausedAt = RalnoNexMain.scrollCol;
      sleep(400);
      assertEquals(pausedAt, RalnoNexMain.scrollCol);
      key(LEFT_SOFT);
      assertFalse(RalnoNexCanvas.paused);
      waitFor("flight to go on", () -> RalnoNexMain.scrollCol > pausedAt);
      // The right soft key pauses with a quit prompt; the left one cancels both, and two right
      // presses reach the title menu.
      key(RIGHT_SOFT);
      assertTrue(RalnoNexCanvas.paused && RalnoNexCanvas.quitPrompt);
      key(LEFT_SOFT);
      assertFalse(RalnoNexCanvas.paused || RalnoNexCanvas.quitPrompt);
      key(RIGHT_SOFT);
      key(RIGHT_SOFT);
      assertEquals(0, RalnoNexCanvas.screenState);
   }

   @Test
   public void gameCompletedAfterLevelTenThenANewGameAtLevelOne() {
      // Rescuing the last passenger of level 10 shows Game Completed!; the next Continue then
      // starts at level 1 with 4 passengers.
      play(10);
      rescueLastPassenger();
      waitFor("Game Completed!", () -> RalnoNexMain.allLevelsClear && RalnoNexCanvas.quitPrompt);
      key(RIGHT_SOFT);
      waitFor("the title menu", () -> RalnoNexCanvas.screenState == 0 && !RalnoNexCanvas.menuShown);
      choose(1);
      assertEquals(1, RalnoNexCanvas.level);
      assertEquals(4, RalnoNexMain.passengersLeft);
   }

   @Test
   public void noSpriteSheetShowsARedScreenAndMenuBack() {
      toTitle();
      Image sprites = RalnoNexMain.spriteSheet;
      // With no sprite sheet the level shows a red screen with Not Supported; the finally restores
      // the sheet for the later tests.
      RalnoNexMain.spriteSheet = null;
      try {
         choose(1);
         waitFor("the red screen", () -> pixel(20, 150) == RED && RalnoNexMain.unsupported);
         waitFor("Not Supported and Menu", () -> RalnoNexCanvas.quitPrompt);
         key(RIGHT_SOFT);
         assertEquals(0, RalnoNexCanvas.screenState);
      } finally {
         RalnoNexMain.spriteSheet = sprites;
      }
   }

   @Test
   public void levelsPlaceTheirCountsOutsideTheExclusionZones() {
      toTitle();
      // Expected counts per level, indexed by level - 1.
      int[] obstacles = {5, 7, 9, 10, 11, 12, 13, 14, 15, 15};
      int[] passengers = {4, 5, 7, 8, 9, 10, 12, 13, 14, 15};
      int[] fuel = {1, 2, 3, 3, 3, 4, 4, 4, 5, 5};
      for (int level = 1; level <= 10; level++) {
         RalnoNexCanvas.level = level;
         // Called directly at the title menu, it builds the map for RalnoNexCanvas.level.
         RalnoNexMain.generateLevel();
         assertEquals(obstacles[level - 1], count(RalnoNexData.obstacleTile));
         assertEquals(1, count(RalnoNexData.baseTile));
         assertEquals(passengers[level - 1], count(RalnoNexData.survivorTile));
         assertEquals(fuel[level - 1], count(RalnoNexData.fuelTile));
         assertEquals(passengers[level - 1], RalnoNexMain.passengersLeft);
         for (int cell = 0; cell < RalnoNexData.tileMap.length; cell++) {
            int tile = RalnoNexData.tileMap[cell];
            // Cell is row * 5 + lane, so 75 cells are 15 rows: level 1 obstacles start at cell
            // 751, level 10 at cell 76. Base starts at 76, passengers and fuel at 151, all below
            // 1050; other tiles and empty cells may lie anywhere.
            int firstCell = tile == RalnoNexData.obstacleTile ? 75 * (11 - level) + 1
                  : tile == RalnoNexData.baseTile ? 76
                  : tile == RalnoNexData.survivorTile || tile == RalnoNexData.fuelTile ? 151 : 0;
            assertTrue("level " + level + " cell " + cell, cell >= firstCell && (firstCell == 0 || cell < 1050));
         }
      }
   }
}
