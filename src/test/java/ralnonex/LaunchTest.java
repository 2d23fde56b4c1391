package ralnonex;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static ralnonex.Phone.*;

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
      waitFor("the publisher logo", () -> pixel(88, 20) == 0x303030);
      long shown = System.currentTimeMillis();
      assertTrue(RalnoNexCanvas.screenState == -1 && gameThreadRunning());
      waitFor("the title screen", () -> pixel(88, 20) == PlayTest.TITLE);
      long frames = (System.currentTimeMillis() - shown) / 80;
      assertTrue("35 frames at about 80 ms: " + frames, frames >= 30 && frames <= 70);
      assertSame(RalnoNexCanvas.class, current().getClass());
   }
}
