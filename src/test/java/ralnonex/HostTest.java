/*
 * Starts the game, has the host pause it and waits for the canvas's run loop to leave every thread
 * stack. Destroying it then brings back the launcher, with shutdown done and notifyDestroyed
 * logged exactly once.
 */
package ralnonex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static ralnonex.Phone.*;

import app.AppManager;

import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.launcher.Launcher;

/**
 * Job 15: the host pauses the MIDlet, then destroys it.
 */
public class HostTest {
   @Test
   public void pauseStopsTheGameThreadAndDestroyEndsTheMidlet() throws Exception {
      start("ralnonex.RalnoNexMIDlet");
      assertTrue(gameThreadRunning());
      // The MIDlet access object calls the lifecycle methods as the host would, not as the app
      // itself would.
      MIDletBridge.getMIDletAccess(AppManager.midlet).pauseApp();
      waitFor("the game thread to end", () -> !gameThreadRunning());
      MIDletBridge.getMIDletAccess(AppManager.midlet).destroyApp(true);
      assertTrue(MIDletBridge.getCurrentMIDlet() instanceof Launcher);
      assertTrue(AppManager.shutdownDone);
      assertEquals(1, notifyDestroyedCount);
   }
}
