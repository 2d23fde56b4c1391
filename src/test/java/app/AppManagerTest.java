/*
 * These tests call AppManager's static calls against the game running in MicroEmulator's headless
 * host, which Phone.start brings up once for the class. The tests share the one MIDlet, its
 * Display and AppManager's static screen stack and depth. The screen test drives that stack
 * through reset, showScreen and popScreen, and sets the depth by reflection. Tests that change
 * shared state (the platform property, AppManager.midlet, the current screen) restore it, so later
 * tests still find the game's canvas current at depth zero.
 */
package app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.lang.reflect.Field;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;

import ralnonex.Phone;

/**
 * AppManager's calls for the app's code (jobs 17 to 21), with the game running in the host.
 */
public class AppManagerTest {
   /**
    * Runs once before any test here, so every test works on the same running MIDlet rather than
    * starting a host each time.
    */
   @BeforeClass
   public static void startPhone() {
      Phone.start("ralnonex.RalnoNexMIDlet");
   }

   /** Nothing in the game raises the depth, so the test sets it as a caller above depth zero would. */
   static void setScreenDepth(int depth) throws ReflectiveOperationException {
      // getDeclaredField with setAccessible lets the write reach the field whatever its access,
      // and the null target works because the field is static.
      Field field = AppManager.class.getDeclaredField("screenDepth");
      field.setAccessible(true);
      field.setInt(null, depth);
   }

   @Test
   public void screenStackShowsAtDepthZeroStacksOtherwiseAndPopsAlertsOverTheirScreen() throws Exception {
      Display display = Display.getDisplay(AppManager.midlet);
      // Whatever the game shows when the test begins is kept as the canvas, and the test ends with
      // it current again.
      Displayable canvas = display.getCurrent();
      Form form = new Form("form");
      Alert alert = new Alert("alert");
      // A 10 ms timeout makes the alert give way almost at once, so the later wait can see the
      // form that lies beneath it.
      alert.setTimeout(10);
      AppManager.reset();
      AppManager.showScreen(display, form);
      Phone.waitFor("the form at depth zero", () -> display.getCurrent() == form);
      // Popping with nothing stacked must leave the depth at zero, not below it, or the next
      // showScreen would not display the canvas at once.
      AppManager.popScreen();
      AppManager.showScreen(display, canvas);
      Phone.waitFor("a pop with nothing stacked to leave the depth at zero", () -> display.getCurrent() == canvas);
      // Above depth zero showScreen only stacks, so the form and then the alert are pushed while
      // the display keeps the canvas for the 200 ms checked below.
      setScreenDepth(1);
      AppManager.showScreen(display, form);
      AppManager.showScreen(display, alert);
      Phone.sleep(200);
      assertSame("stacked, not shown", canvas, display.getCurrent());
      // One pop brings up the top entry, the alert, and when its timeout ends the host falls back
      // to the form pushed beneath it.
      AppManager.popScreen();
      Phone.waitFor("the alert", () -> display.getCurrent() == alert);
      Phone.waitFor("the screen beneath the alert", () -> display.getCurrent() == form);
      setScreenDepth(1);
      AppManager.showScreen(display, canvas);
      // The canvas is stacked at depth one, then reset runs before the pop, so the form staying
      // current shows the stacked canvas was discarded.
      AppManager.reset();
      AppManager.popScreen();
      Phone.sleep(200);
      assertSame("reset emptied the stack", form, display.getCurrent());
      AppManager.showScreen(display, canvas);
      Phone.waitFor("the canvas at depth zero", () -> display.getCurrent() == canvas);
   }

   @Test
   public void fullScreenIsSkippedOnNokia6600() {
      // An empty paint is enough, as only the full-screen call is tested.
      Canvas canvas = new Canvas() {
         protected void paint(Graphics graphics) {
         }
      };
      // The property is saved and put back in the finally, since other code in this run reads the
      // platform.
      String platform = System.getProperty("microedition.platform");
      System.setProperty("microedition.platform", "Nokia6600/4.09.1");
      try {
         // With the platform set to that handset's string the call returns false, and with the
         // host's own platform it returns true.
         assertFalse(AppManager.enableFullScreen(canvas));
      } finally {
         System.setProperty("microedition.platform", platform);
      }
      assertTrue(AppManager.enableFullScreen(canvas));
   }

   @Test
   public void openUrlAsksTheHostAndIsFalseOnlyWhenTheRequestThrows() {
      MIDlet midlet = AppManager.midlet;
      // On the host's own platform the request succeeds and the same MIDlet stays current, so the
      // game keeps running.
      assertTrue(AppManager.openUrl("http://localhost/"));
      assertSame("the host did not ask the MIDlet to exit", midlet, MIDletBridge.getCurrentMIDlet());
      // With no MIDlet to ask, the request throws inside openUrl, which reports false; the finally
      // puts the MIDlet back for later tests.
      AppManager.midlet = null;
      try {
         assertFalse(AppManager.openUrl("http://localhost/"));
      } finally {
         AppManager.midlet = midlet;
      }
   }

   @Test
   public void skipBytesReadsInChunksAndFailsOnShortInput() throws IOException {
      // Each byte holds its own index, so any value read tells where the stream stands.
      byte[] data = new byte[100];
      for (int i = 0; i < data.length; i++) {
         data[i] = (byte) i;
      }
      // The stream covers bytes 10 to 89, so skipping 70 lands on the byte holding 80.
      DataInputStream input = AppManager.createInputStream(data, 10, 80);
      AppManager.skipBytes(input, 70);
      assertEquals(80, input.readByte());
      // A negative count skips nothing, and the next read gives 81.
      AppManager.skipBytes(input, -1);
      assertEquals(81, input.readByte());
      try {
         // Only 20 bytes are there, so asking to skip 21 must end in EOFException rather than
         // stopping short.
         AppManager.skipBytes(AppManager.createInputStream(data, 0, 20), 21);
         fail("EOFException expected");
      } catch (EOFException expected) {
      }
   }

   @Test
   public void base64TablesAreInverse() {
      assertArrayEquals("ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/".toCharArray(), AppManager.BASE64_CHARS);
      // For each 7-bit code the decode table must hold that character's index in the alphabet, or
      // -1, which indexOf gives, for any character outside it.
      for (int code = 0; code < 128; code++) {
         int index = new String(AppManager.BASE64_CHARS).indexOf(code);
         assertEquals(index, AppManager.BASE64_DECODE[code]);
      }
   }
}
