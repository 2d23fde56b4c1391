/*
 * Holds the state that the whole MIDlet shares: the MIDlet reference, set by RalnoNexMIDlet's
 * constructor, which every display call here goes through; once-only start and shutdown flags
 * around Session; and a stack of screens and alerts waiting to be shown. start initializes and
 * then starts Session, and shutdown ends it, with the flags turning repeat calls into no-ops. It
 * also holds a platform check read when the class loads, a chunked byte skipper, and Base64
 * alphabet and decode tables built in the static initializer.
 */
package app;

import ralnonex.RalnoNexMIDlet;

import java.io.ByteArrayInputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Stack;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

public class AppManager {
   public static MIDlet midlet;
   public static int buildId = 10264;
   public static GameState gameState;
   private static Stack screenStack = new Stack();
   public static AppManager instance = new AppManager();
   public static boolean started = false;
   public static boolean shutdownDone = false;
   private static Displayable currentScreen;
   private static int screenDepth;
   private static boolean screenShown;
   /**
    * Scratch space for skipBytes; its length sets the chunk size, and the bytes read into it are
    * thrown away.
    */
   private static byte[] readBuffer = new byte[32];
   private static boolean isSonyEricsson;
   public static final char[] BASE64_CHARS;
   public static final byte[] BASE64_DECODE;

   public static void initEngine() {
      Session.initialize();
   }

   public static void startEngine() {
      Session.start();
   }

   /**
    * Calls Session.shutdown at most once, and only after start has run. RalnoNexMIDlet.quit
    * reaches this twice, once through destroyApp and once directly, and shutdownDone makes the
    * second call do nothing.
    */
   public static synchronized void shutdown() {
      if(started && !shutdownDone) {
         shutdownDone = true;
         Session.shutdown();
      }
   }

   /**
    * The screen is set through Display.getDisplay(midlet), so midlet must be assigned first. While
    * screenDepth is above zero the screen is only pushed, and it waits for popScreen.
    */
   public static void showScreen(Display display, Displayable screen) {
      screenShown = true;
      if(screenDepth == 0) {
         currentScreen = screen;
         Display.getDisplay(midlet).setCurrent(screen);
      } else {
         screenStack.push(screen);
      }

   }

   public static void reset() {
      screenDepth = 0;
      currentScreen = null;
      screenStack.removeAllElements();
   }

   /**
    * An Alert on the stack must have a screen beneath it, because the second pop would throw
    * EmptyStackException on an empty stack. Depth drops by one, but not below zero, so that a pop
    * with nothing stacked leaves showScreen showing at once.
    */
   public static void popScreen() {
      Display display = Display.getDisplay(midlet);
      currentScreen = null;
      if(!screenStack.empty()) {
         currentScreen = (Displayable)screenStack.pop();
         // an alert is stacked on top of the screen it returns to
         if(currentScreen instanceof Alert) {
            Alert alert = (Alert)currentScreen;
            currentScreen = (Displayable)screenStack.pop();
            display.setCurrent(alert, currentScreen);
         } else {
            display.setCurrent(currentScreen);
         }
      }

      if(screenDepth > 0) {
         --screenDepth;
      }
   }

   /**
    * Returns whether full-screen mode was switched on. Platforms whose name contains Nokia6600 are
    * left unchanged, and any Throwable from setFullScreenMode yields false.
    */
   public static boolean enableFullScreen(Canvas canvas) {
      String platform = System.getProperty("microedition.platform");
      if(platform == null || platform.indexOf("Nokia6600") == -1) {
         try {
            canvas.setFullScreenMode(true);
            return true;
         } catch (Throwable e) {
            return false;
         }
      } else {
         return false;
      }
   }

   /**
    * platformRequest returns true when the MIDlet must exit before the request can be served, so
    * the MIDlet is destroyed in that case; on Sony Ericsson it is destroyed after every request.
    * Returns false only if the request throws.
    */
   public static boolean openUrl(String url) {
      try {
         if(midlet.platformRequest(url) || isSonyEricsson) {
            midlet.notifyDestroyed();
         }

         return true;
      } catch (Exception e) {
         return false;
      }
   }

   public static void showError(String message, Throwable error) {
      Alert alert = new Alert("error", message, null, AlertType.ERROR);
      alert.setTimeout(Alert.FOREVER);
      Display.getDisplay(midlet).setCurrent(alert);
   }

   public static DataInputStream createInputStream(byte[] data, int offset, int length) {
      return new DataInputStream(new ByteArrayInputStream(data, offset, length));
   }

   public void start() {
      if(!started) {
         started = true;
         initEngine();
         startEngine();
      }

   }

   public void launchGame() {
      RalnoNexMIDlet heliMidlet = (RalnoNexMIDlet)midlet;

      try {
         heliMidlet.launch();
      } catch (Throwable e) {
         showError(e.getMessage(), e);
      }

   }

   /**
    * Reads at most 32 bytes at a time, so a count of 70 reads 32, 32 and then 6. A count of zero
    * or less reads nothing, and readFully throws EOFException if the input ends first.
    */
   public static final void skipBytes(DataInput input, int count) throws IOException {
      while(count > 0) {
         int chunk = Math.min(count, readBuffer.length);
         input.readFully(readBuffer, 0, chunk);
         count -= chunk;
      }

   }

   static {
      String platform = System.getProperty("microedition.platform");
      if(platform != null && platform.startsWith("SonyEricsson")) {
         isSonyEricsson = true;
      }

      // Standard Base64 order: A to Z take 0 to 25, a to z take 26 to 51, the digits take 52 to
      // 61, '+' takes 62 and '/' takes 63.
      BASE64_CHARS = new char[64];
      int index = 0;

      char ch;
      for(ch = 65; ch <= 90; ++ch) {
         BASE64_CHARS[index++] = ch;
      }

      for(ch = 97; ch <= 122; ++ch) {
         BASE64_CHARS[index++] = ch;
      }

      for(ch = 48; ch <= 57; ++ch) {
         BASE64_CHARS[index++] = ch;
      }

      BASE64_CHARS[index++] = 43;
      BASE64_CHARS[index++] = 47;
      // Indexed by ASCII code. Every code outside the alphabet keeps -1, so 'a' (97) decodes to 26
      // and '=' (61) decodes to -1.
      BASE64_DECODE = new byte[128];

      for(index = 0; index < BASE64_DECODE.length; ++index) {
         BASE64_DECODE[index] = -1;
      }

      for(index = 0; index < 64; ++index) {
         BASE64_DECODE[BASE64_CHARS[index]] = (byte)index;
      }

   }
}
