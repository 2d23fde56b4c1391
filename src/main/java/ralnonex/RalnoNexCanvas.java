/*
 * Runs the game screen and its frame loop on a 176 by 220 canvas. A thread started by startGame
 * calls updateScreen and then repaints about every 80 ms until stopGame clears gameThread.
 * updateScreen loads backdrops and times the logo; renderScreen draws the title menu or, in play,
 * the game's paint followed by fuel bookkeeping, banners and soft-key labels. keyPressed changes
 * screenState (-1 logo, 0 title menu, 1 help, 2 play) and leaves movement requests in static
 * fields. Most state is static and is shared by these paths; updateScreen and renderScreen lock
 * the canvas, while keyPressed does not.
 */
package ralnonex;

import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class RalnoNexCanvas extends Canvas implements Runnable {
   private final RalnoNexMIDlet midlet;
   /**
    * volatile so that the loop thread sees the null written by stopGame and leaves run after its
    * current frame.
    */
   private volatile Thread gameThread = null;
   private static boolean initialized = false;
   public static boolean hold = true;
   private int menuIndex = 0;
   private int menuCount = 3;
   private int titleTimer = 0;
   private static int menuX;
   private static int menuY;
   public static int screenState = -1;
   public static int lastLevel = 10;
   public static int defaultLevel = 1;
   /**
    * Start on the menu resets this to defaultLevel, while Continue keeps whatever value it already
    * holds.
    */
   public static int level;
   /**
    * Frames per unit of fuel; 15 frames at 80 ms each comes to about 1.2 seconds.
    */
   private static int tickLimit;
   public static int frameTick;
   public static int messageLength;
   /**
    * Counts down by one on each drawBanner call, and is refilled from messageLength (35) when a
    * level starts or when fuel runs out.
    */
   public static int messageFrames;
   public static boolean paused;
   /**
    * Outside play, true means the backdrop for the current screenState still has to be loaded. In
    * play, it means an end or quit overlay is up, which blocks movement keys and shows the
    * soft-key labels.
    */
   public static boolean menuShown;
   public static boolean quitPrompt;
   public RalnoNexMain game;
   public static long spareTimeA;
   public static long spareTimeB;
   public static long spareTimeC;
   /**
    * Set by keyPressed: 1 for key 2 or -1, 2 for key 8 or -2, 5 for fire, and 0 when cleared.
    * savedAction keeps the value while play is stopped, and pendingSide is 1 for key 4 or -3, 2
    * for key 6 or -4, and 0 after fire.
    */
   public static int pendingAction;
   public static int savedAction;
   public static int pendingSide;
   public static Font currentFont;

   public RalnoNexCanvas(RalnoNexMIDlet midlet) {
      this.game = null;
      this.midlet = midlet;
      // keyPressed ignores keys until this is set; it is static, so once any canvas has been
      // built, keys are handled.
      initialized = true;
   }

   public synchronized void startGame() {
      this.setFullScreenMode(true);
      // The thread starts before game is assigned, so its first frames can run with game null;
      // renderScreen checks for that.
      this.gameThread = new Thread(this);
      this.gameThread.start();
      this.game = new RalnoNexMain();
   }

   public synchronized void stopGame() {
      // With gameThread cleared, the test in run's loop fails after the current frame. The static
      // images and the font are dropped so that their memory can be reclaimed.
      this.game = null;
      this.gameThread = null;
      RalnoNexMain.backdropImage = null;
      RalnoNexMain.spriteSheet = null;
      currentFont = null;
   }

   public void run() {
      Thread thread = Thread.currentThread();

      try {
         // Loops only while this thread is still the current gameThread, so stopGame or a later
         // startGame retires it.
         while(thread == this.gameThread) {
            long frameStart = System.currentTimeMillis();
            if(!paused) {
               this.updateScreen();
            }

            if(this.isShown()) {
               // serviceRepaints blocks until paint has run, so painting counts toward the frame
               // time measured below.
               this.repaint(0, 0, 176, 220);
               this.serviceRepaints();
            }

            // aim for one frame every 80 ms
            long elapsed = System.currentTimeMillis() - frameStart;
            // For example, a frame that took 30 ms waits 50 ms, while one that took 80 ms or more
            // only yields.
            if(elapsed < 80L) {
               synchronized(this) {
                  this.wait(80L - elapsed);
               }
            } else {
               Thread.yield();
            }
         }
      } catch (InterruptedException e) {
         // An interrupt ends the loop and with it the thread.
         ;
      }

   }

   private synchronized void updateScreen() {
      // Each backdrop branch nulls the old image before decoding the next one. A failed load
      // leaves the backdrop null, which renderScreen then skips. menuShown is cleared either way,
      // so each load is tried once each time a state is entered.
      if(screenState == -1 && menuShown) {
         RalnoNexMain.backdropImage = null;

         try {
            RalnoNexMain.backdropImage = Image.createImage("/PublisherLogo.png");
         } catch (IOException e) {
            System.out.println("Load Error 0");
         }

         menuShown = false;
      } else if(screenState == -1 && !menuShown) {
         // The logo stays for 35 frames, at least 2.8 s at 80 ms each. The title state is then
         // entered with menuShown set, so its image loads on the next frame.
         ++this.titleTimer;
         if(this.titleTimer >= 35) {
            menuShown = true;
            screenState = 0;
         }
      } else if(screenState == 0 && menuShown) {
         RalnoNexMain.backdropImage = null;

         try {
            RalnoNexMain.backdropImage = Image.createImage("/TitleScreen.png");
         } catch (IOException e) {
            System.out.println("Load Error 1");
         }

         menuShown = false;
      } else if(screenState == 1 && menuShown) {
         RalnoNexMain.backdropImage = null;

         try {
            RalnoNexMain.backdropImage = Image.createImage("/HelpScreen.png");
         } catch (IOException e) {
            System.out.println("Load Error 2");
         }

         menuShown = false;
      }

      // advanceRotor runs on each play frame unless an overlay is up or fuel is out.
      if(screenState == 2 && !menuShown && !RalnoNexMain.outOfFuel) {
         RalnoNexMain.advanceRotor();
      }

      if(screenState == 2 && !paused && !RalnoNexMain.levelLoaded && !menuShown && !RalnoNexMain.outOfFuel && !hold) {
         hold = false;
      }

   }

   public void paint(Graphics graphics) {
      this.renderScreen(graphics);
   }

   private synchronized void renderScreen(Graphics graphics) {
      graphics.setClip(0, 0, 176, 220);
      if(RalnoNexMain.backdropImage != null) {
         graphics.drawImage(RalnoNexMain.backdropImage, 0, 0, Graphics.TOP | Graphics.LEFT);
      }

      // The menu appears only after updateScreen has loaded the title image and cleared menuShown.
      // The highlight box top is at 159 + 14 * menuIndex, one 14-pixel row per item, so index 2
      // puts it at 187. Each label is drawn first in black, one pixel left and one down, then in
      // white, to give a shadow.
      if(screenState == 0 && !menuShown) {
         currentFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
         graphics.setFont(currentFont);
         menuX = 1;
         menuY = 158;
         drawBox(graphics, menuX - 1, menuY - 1 + this.menuIndex * 14 + 2, 65, 14);
         graphics.setColor(0);
         graphics.drawString("Start", menuX + 9, menuY + 1, 0);
         graphics.drawString("Continue", menuX + 9, menuY + 15, 0);
         graphics.drawString("Quit", menuX + 9, menuY + 29, 0);
         graphics.setColor(16777215);
         graphics.drawString("Start", menuX + 10, menuY + 0, 0);
         graphics.drawString("Continue", menuX + 10, menuY + 14, 0);
         graphics.drawString("Quit", menuX + 10, menuY + 28, 0);
      } else if(screenState == 2 && this.game != null) {
         currentFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
         graphics.setFont(currentFont);
         this.game.paint(graphics);
         if(!paused && !RalnoNexMain.levelLoaded) {
            // frameTick advances inside paint, so fuel drains only while the canvas is shown and
            // repainted, play is not paused, and no level-start banner is up.
            ++frameTick;
            if(RalnoNexMain.fuel > RalnoNexMain.maxFuel) {
               RalnoNexMain.fuel = RalnoNexMain.maxFuel;
            }

            // fuel drops by one every tickLimit frames
            if(frameTick == tickLimit) {
               frameTick = 0;
               // The counter still resets while descending, unloading or downed; only the fuel is
               // spared.
               if(!RalnoNexMain.descending && !RalnoNexMain.unloading && !RalnoNexMain.helicopterDown) {
                  --RalnoNexMain.fuel;
               }

               if(RalnoNexMain.fuel <= 0) {
                  RalnoNexMain.fuel = 0;
                  // outOfFuel together with menuShown is the state that the banner and the soft
                  // keys below check.
                  RalnoNexMain.outOfFuel = true;
                  messageFrames = messageLength;
                  menuShown = true;
                  paused = false;
               }
            }
         }

         // allLevelsClear overrides outOfFuel here, so the completion banner below takes
         // precedence over the fuel banner.
         if(RalnoNexMain.allLevelsClear) {
            RalnoNexMain.outOfFuel = false;
            menuShown = true;
            paused = false;
         }

         // levelLoaded marks the level-start banner, which shows for messageFrames paints. The
         // first paint with messageFrames at 0, or with unsupported set, clears levelLoaded, and
         // that lets fuel, movement and soft keys run. Levels outside 1 to 10 draw no banner.
         if(RalnoNexMain.levelLoaded && messageFrames > 0 && !RalnoNexMain.unsupported) {
            switch(level) {
            case 1:
               drawBanner(graphics, "Rescue 4 Humans");
               break;
            case 2:
               drawBanner(graphics, "Rescue 5 Humans");
               break;
            case 3:
               drawBanner(graphics, "Rescue 7 Humans");
               break;
            case 4:
               drawBanner(graphics, "Rescue 8 Humans");
               break;
            case 5:
               drawBanner(graphics, "Rescue 9 Humans");
               break;
            case 6:
               drawBanner(graphics, "Rescue 10 Humans");
               break;
            case 7:
               drawBanner(graphics, "Rescue 12 Humans");
               break;
            case 8:
               drawBanner(graphics, "Rescue 13 Humans");
               break;
            case 9:
               drawBanner(graphics, "Rescue 14 Humans");
               break;
            case 10:
               drawBanner(graphics, "Final 15 Humans!");
            }
         } else {
            RalnoNexMain.levelLoaded = false;
         }

         if(RalnoNexMain.unsupported) {
            drawBanner(graphics, "Not Supported");
            menuShown = true;
            quitPrompt = true;
         }

         // Extra Fuel! shows only while messageFrames lasts; the first paint that fails this test
         // clears cargoDelivered.
         if(RalnoNexMain.cargoDelivered && !RalnoNexMain.outOfFuel && !RalnoNexMain.allLevelsClear && !menuShown && messageFrames > 0) {
            drawBanner(graphics, "Extra Fuel!");
         } else {
            RalnoNexMain.cargoDelivered = false;
         }

         // These end-state banners redraw on every paint while their flags hold, and they cancel
         // the Return To Base and Maximum Load messages.
         if(RalnoNexMain.outOfFuel && !RalnoNexMain.allLevelsClear && menuShown) {
            drawBanner(graphics, "Out Of Fuel!");
            quitPrompt = true;
            RalnoNexMain.returnToBase = false;
            RalnoNexMain.maximumLoad = false;
         }

         if(RalnoNexMain.helicopterDown && !RalnoNexMain.allLevelsClear && menuShown) {
            drawBanner(graphics, "Avoid Pylons!");
            quitPrompt = true;
            RalnoNexMain.returnToBase = false;
            RalnoNexMain.maximumLoad = false;
         }

         // When both flags are set, Return To Base and Maximum Load are drawn in the same frame
         // and use up two message frames. Maximum Load then clears returnToBase, so from the next
         // frame only Maximum Load shows.
         if(RalnoNexMain.returnToBase && messageFrames > 0 && !RalnoNexMain.outOfFuel && !RalnoNexMain.allLevelsClear && !menuShown) {
            drawBanner(graphics, "Return To Base!");
         } else {
            RalnoNexMain.returnToBase = false;
         }

         if(RalnoNexMain.maximumLoad && messageFrames > 0 && !RalnoNexMain.outOfFuel && !RalnoNexMain.allLevelsClear && !menuShown) {
            drawBanner(graphics, "Maximum Load!");
            RalnoNexMain.returnToBase = false;
         } else {
            RalnoNexMain.maximumLoad = false;
         }

         if(RalnoNexMain.allLevelsClear && !RalnoNexMain.outOfFuel) {
            drawBanner(graphics, "Game Completed!");
            quitPrompt = true;
            RalnoNexMain.returnToBase = false;
            RalnoNexMain.maximumLoad = false;
         }

         // The labels at x 8 and x 127 sit over the left (-6) and right (-7) soft keys.
         currentFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_LARGE);
         graphics.setFont(currentFont);
         if(!menuShown && !RalnoNexMain.outOfFuel && !RalnoNexMain.helicopterDown && paused) {
            drawText(graphics, "Pause", 8, 189);
         }

         if(menuShown) {
            if(!RalnoNexMain.unsupported && !RalnoNexMain.allLevelsClear) {
               drawText(graphics, "Continue", 8, 189);
            }

            drawText(graphics, "Menu", 127, 189);
         }

         currentFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
         graphics.setFont(currentFont);
         // Quit Level? appears only for a quit prompt raised during normal play, never over the
         // end-of-level messages.
         if(!RalnoNexMain.unsupported && !RalnoNexMain.cargoDelivered && !RalnoNexMain.allLevelsClear && !RalnoNexMain.outOfFuel && !RalnoNexMain.helicopterDown && quitPrompt) {
            drawBanner(graphics, "Quit Level?");
         }
      }

   }

   /**
    * Draws a 1-pixel border in 0x444444 with a black fill inside it.
    */
   private static void drawBox(Graphics graphics, int x, int y, int width, int height) {
      graphics.setColor(4473924);
      graphics.fillRect(x, y, width, height);
      graphics.setColor(0);
      graphics.fillRect(x + 1, y + 1, width - 2, height - 2);
   }

   // centered outlined message; each call uses up one frame of messageFrames
   public static void drawBanner(Graphics graphics, String text) {
      // Eight black copies around (88, 84) form a 1-pixel outline for the white copy. With
      // HCENTER, the text is centred on x 88, the middle of the 176-pixel width. Two banners in
      // one paint use up two frames.
      drawTextColor(graphics, text, 87, 83, 0);
      drawTextColor(graphics, text, 88, 83, 0);
      drawTextColor(graphics, text, 89, 83, 0);
      drawTextColor(graphics, text, 87, 84, 0);
      drawTextColor(graphics, text, 89, 84, 0);
      drawTextColor(graphics, text, 87, 85, 0);
      drawTextColor(graphics, text, 88, 85, 0);
      drawTextColor(graphics, text, 89, 85, 0);
      drawTextColor(graphics, text, 88, 84, 16777215);
      --messageFrames;
   }

   /**
    * Uses the same outline as drawBanner but with anchor 0, which MIDP treats as TOP | LEFT, so
    * (x, y) is the top-left of the white text. messageFrames is not changed.
    */
   public static void drawText(Graphics graphics, String text, int x, int y) {
      graphics.setClip(0, 0, 176, 220);
      graphics.setColor(0);
      graphics.drawString(text, x - 1, y - 1, 0);
      graphics.drawString(text, x, y - 1, 0);
      graphics.drawString(text, x + 1, y - 1, 0);
      graphics.drawString(text, x - 1, y, 0);
      graphics.drawString(text, x + 1, y, 0);
      graphics.drawString(text, x - 1, y + 1, 0);
      graphics.drawString(text, x, y + 1, 0);
      graphics.drawString(text, x + 1, y + 1, 0);
      graphics.setColor(16777215);
      graphics.drawString(text, x, y, 0);
   }

   public static void drawTextColor(Graphics graphics, String text, int x, int y, int color) {
      graphics.setClip(0, 0, 176, 220);
      graphics.setColor(color);
      graphics.drawString(text, x, y, Graphics.HCENTER | Graphics.TOP);
   }

   // keys: 2/8/4/6 or the arrow keys move, 5 or fire selects, -6/-7 are the soft keys
   public void keyPressed(int keyCode) {
      if(initialized) {
         switch(screenState) {
         case 0:
            switch(keyCode) {
            // menuIndex is clamped to 0..menuCount-1, so with 3 items, pressing down while on Quit
            // stays at 2.
            case KEY_NUM2:
            case -1:
               --this.menuIndex;
               if(this.menuIndex <= 0) {
                  this.menuIndex = 0;
               }
               break;
            case KEY_NUM8:
            case -2:
               ++this.menuIndex;
               if(this.menuIndex >= this.menuCount - 1) {
                  this.menuIndex = this.menuCount - 1;
               }
            }

            // A second switch tests the same key for selection; movement keys reach its default
            // and return.
            switch(keyCode) {
            case KEY_NUM5:
            case -5:
               switch(this.menuIndex) {
               // Start goes to the help screen with level reset to defaultLevel, and selecting
               // there begins play. Continue enters play at the current level, and Quit calls the
               // MIDlet's quit.
               case 0:
                  screenState = 1;
                  level = defaultLevel;
                  menuShown = true;
                  return;
               case 1:
                  screenState = 2;
                  RalnoNexMain.startLevel();
                  RalnoNexMain.advanceRotor();
                  RalnoNexMain.levelLoaded = true;
                  RalnoNexMain.allLevelsClear = false;
                  paused = false;
                  menuShown = false;
                  messageFrames = messageLength;
                  RalnoNexMain.outOfFuel = false;
                  return;
               case 2:
                  this.midlet.quit();
                  return;
               default:
                  return;
               }
            default:
               return;
            }
         case 1:
            switch(keyCode) {
            case KEY_NUM5:
            case -5:
               screenState = 2;
               RalnoNexMain.startLevel();
               RalnoNexMain.advanceRotor();
               RalnoNexMain.levelLoaded = true;
               RalnoNexMain.allLevelsClear = false;
               paused = false;
               menuShown = false;
               messageFrames = messageLength;
               RalnoNexMain.outOfFuel = false;
               return;
            default:
               return;
            }
         case 2:
            // Soft keys are ignored while the level-start banner is up.
            if(!RalnoNexMain.levelLoaded) {
               // In normal play, the left soft key toggles pause. Resuming also closes the quit
               // prompt and restores the action that was saved when play stopped.
               if(keyCode == -6 && !RalnoNexMain.levelLoaded && !RalnoNexMain.outOfFuel && !RalnoNexMain.helicopterDown && !RalnoNexMain.allLevelsClear) {
                  if(paused) {
                     paused = false;
                     menuShown = false;
                     quitPrompt = false;
                     pendingAction = savedAction;
                  } else {
                     paused = true;
                  }
               }

               // When fuel has run out or helicopterDown is set, the left soft key, labelled
               // Continue, restarts the level.
               if(keyCode == -6 && !RalnoNexMain.levelLoaded && (RalnoNexMain.outOfFuel || RalnoNexMain.helicopterDown) && !RalnoNexMain.allLevelsClear) {
                  screenState = 2;
                  RalnoNexMain.startLevel();
                  RalnoNexMain.advanceRotor();
                  RalnoNexMain.levelLoaded = true;
                  RalnoNexMain.allLevelsClear = false;
                  paused = false;
                  menuShown = false;
                  messageFrames = messageLength;
                  RalnoNexMain.outOfFuel = false;
                  RalnoNexMain.helicopterDown = false;
               }

               // With a quit prompt up, the right soft key returns to the title menu, whose image
               // updateScreen reloads because menuShown is set. Otherwise the key raises the
               // prompt and pauses play.
               if(keyCode == -7 && !RalnoNexMain.levelLoaded && quitPrompt) {
                  menuShown = true;
                  quitPrompt = false;
                  paused = false;
                  screenState = 0;
               } else if(screenState == 2 && keyCode == -7 && !RalnoNexMain.levelLoaded) {
                  menuShown = true;
                  quitPrompt = true;
                  paused = true;
                  if(savedAction > 0) {
                     pendingAction = savedAction;
                  }
               }
            }

            // Movement keys count only in active play. Any other key press, including the soft
            // keys above, moves pendingAction into savedAction and clears it. For example, while
            // flying with pendingAction 1, the right soft key pauses and this branch saves 1 and
            // clears it; the left soft key later restores 1.
            if(!paused && !menuShown && !RalnoNexMain.allLevelsClear && !RalnoNexMain.outOfFuel && !RalnoNexMain.helicopterDown && !RalnoNexMain.levelLoaded) {
               switch(keyCode) {
               case KEY_NUM2:
               case -1:
                  pendingAction = 1;
                  break;
               case KEY_NUM8:
               case -2:
                  pendingAction = 2;
               }

               switch(keyCode) {
               case KEY_NUM4:
               case -3:
                  pendingSide = 1;
                  break;
               case KEY_NUM6:
               case -4:
                  pendingSide = 2;
               }

               // Fire also clears pendingSide and sets swingActive; every path through this switch
               // returns.
               switch(keyCode) {
               case KEY_NUM5:
               case -5:
                  pendingAction = 5;
                  pendingSide = 0;
                  RalnoNexMain.swingActive = true;
               default:
                  return;
               }
            } else {
               savedAction = pendingAction;
               pendingAction = 0;
            }

            return;
         default:
            return;
         }
      }
   }

   static {
      // menuShown starts true so that the first updateScreen loads the publisher logo.
      level = defaultLevel;
      tickLimit = 15;
      frameTick = 0;
      messageLength = 35;
      messageFrames = messageLength;
      paused = false;
      menuShown = true;
      quitPrompt = false;
      spareTimeA = 0L;
      spareTimeB = 0L;
      spareTimeC = 0L;
      pendingAction = 0;
      savedAction = 0;
   }
}
