package ralnonex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static ralnonex.Phone.*;

import java.lang.reflect.Field;

import org.junit.Test;
import org.microemu.device.DeviceFactory;

/**
 * Job 1: the host starts the MIDlet, the game comes up full screen on the publisher logo, then
 * the title menu.
 */
public class LaunchTest {
   @Test
   public void startShowsThePublisherLogoThenTheTitleMenu() {
      start("ralnonex.RalnoNexMIDlet");
      assertTrue(current() instanceof RalnoNexCanvas);
      assertTrue(DeviceFactory.getDevice().getDeviceDisplay().isFullScreenMode());
      // Pixel (88, 20) tells the screens apart, and 0x303030 is the logo's.
      waitFor("the publisher logo", () -> pixel(88, 20) == 0x303030);
      // screenState is -1 while the logo shows.
      assertTrue(RalnoNexCanvas.screenState == -1 && gameThreadRunning());
      waitFor("the title screen", () -> pixel(88, 20) == PlayTest.TITLE);
      // The logo stays up for 35 frames before the title menu.
      assertEquals("the logo's frames", 35, titleTimer());
      assertSame(RalnoNexCanvas.class, current().getClass());
   }

   /** The canvas's own count of the frames shown on the logo. */
   private static int titleTimer() {
      try {
         // titleTimer is private, so it is read through reflection.
         Field field = RalnoNexCanvas.class.getDeclaredField("titleTimer");
         field.setAccessible(true);
         return field.getInt(current());
      } catch (ReflectiveOperationException e) {
         throw new AssertionError(e);
      }
   }
}
