package ralnonex;

import app.AppManager;

import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

import org.junit.Assert;
import org.microemu.app.Headless;
import org.microemu.device.DeviceFactory;
import org.microemu.device.MutableImage;
import org.microemu.log.Logger;

/**
 * The phone for the tests: MicroEmulator's headless host running a MIDlet from the test
 * classpath, its keys, its screen and the game's way back to the title menu.
 */
public class Phone {
   /**
    * Canvas key codes for the digits 2, 8, 4, 6 and 5, which are the ASCII codes of those
    * characters.
    */
   public static final int UP = 50, DOWN = 56, LEFT = 52, RIGHT = 54, SELECT = 53;
   public static final int LEFT_SOFT = -6, RIGHT_SOFT = -7;
   /**
    * Static, so the count builds up across every start in the same JVM.
    */
   public static int notifyDestroyedCount;

   public static void start(String midletClass) {
      Logger.addAppender(event -> {
         if ("notifyDestroyed".equals(event.getMessage())) {
            notifyDestroyedCount++;
         }
      });
      // Loading through the system class loader means the tests and the game share one copy of
      // each class and its statics.
      Headless.main(new String[] {"--usesystemclassloader", midletClass});
      waitFor("the MIDlet started", () -> AppManager.started);
   }

   public static Displayable current() {
      return Display.getDisplay(AppManager.midlet).getCurrent();
   }

   /**
    * Calls keyPressed directly on the test thread, skipping the host's event queue.
    */
   public static void key(int keyCode) {
      ((RalnoNexCanvas) current()).keyPressed(keyCode);
   }

   /** The display's pixel, as 0xRRGGBB, or -1 before the host's first repaint makes its image. */
   public static int pixel(int x, int y) {
      MutableImage image = DeviceFactory.getDevice().getDeviceDisplay().getDisplayImage();
      if (image == null) {
         return -1;
      }
      int[] rgb = new int[1];
      image.getRGB(rgb, 0, 1, x, y, 1, 1);
      // Drops the alpha byte so the result compares with plain 0xRRGGBB constants.
      return rgb[0] & 0xffffff;
   }

   public static boolean gameThreadRunning() {
      for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
         for (StackTraceElement frame : stack) {
            // The game thread is found by looking for a RalnoNexCanvas.run frame on any thread's
            // stack.
            if (frame.getClassName().equals(RalnoNexCanvas.class.getName()) && frame.getMethodName().equals("run")) {
               return true;
            }
         }
      }
      return false;
   }

   public static void waitFor(String what, BooleanSupplier condition) {
      // Polls every 10 ms and fails the test after 20 seconds.
      long deadline = System.currentTimeMillis() + 20000;
      while (!condition.getAsBoolean()) {
         Assert.assertTrue("timed out waiting for " + what, System.currentTimeMillis() < deadline);
         sleep(10);
      }
   }

   public static void sleep(long millis) {
      try {
         Thread.sleep(millis);
      } catch (InterruptedException e) {
         throw new RuntimeException(e);
      }
   }

   /** Back to the title menu the way a player goes: through play and the right soft key. */
   public static void toTitle() {
      // State 1 is the help screen, and SELECT moves on from it into play.
      if (RalnoNexCanvas.screenState == 1) {
         key(SELECT);
      }
      // Keys are ignored while the level banner shows, so wait until it ends.
      waitFor("keys to be taken", () -> !RalnoNexMain.levelLoaded);
      // The first right soft key pauses and brings up the quit prompt, and the second goes to the
      // title.
      while (RalnoNexCanvas.screenState == 2) {
         key(RIGHT_SOFT);
         sleep(100);
      }
      waitFor("the title menu", () -> RalnoNexCanvas.screenState == 0 && !RalnoNexCanvas.menuShown);
   }

   /** Selects an item of the title menu: 0 Start, 1 Continue, 2 Quit. */
   public static void choose(int item) {
      // The menu has three items and the highlight stays within them, so two UPs always reach
      // Start.
      key(UP);
      key(UP);
      for (int i = 0; i < item; i++) {
         key(DOWN);
      }
      key(SELECT);
   }

   /** Continue from the title menu at the given level, and wait for its banner to end. */
   public static void play(int level) {
      toTitle();
      // Continue plays whatever level is set here.
      RalnoNexCanvas.level = level;
      choose(1);
      waitFor("the level's banner to end", () -> !RalnoNexMain.levelLoaded);
   }

   /** The map cell in the helicopter's starting lane (2), the given row from the bottom of view. */
   public static int laneCell(int row) {
      // Five lanes per row, so row 1 with scrollCol 0 is cell 7.
      return (RalnoNexMain.scrollCol + row) * 5 + 2;
   }
}
