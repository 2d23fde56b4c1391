package ralnonex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static ralnonex.Phone.*;

import app.AppManager;

import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.launcher.Launcher;

/**
 * Job 5: Quit in the title menu ends the MIDlet, and the host's launcher comes back.
 */
public class QuitTest {
   @Test
   public void quitEndsTheMidletOnce() {
      start("ralnonex.RalnoNexMIDlet");
      toTitle();
      // Item 2 is Quit.
      choose(2);
      waitFor("the launcher", () -> MIDletBridge.getCurrentMIDlet() instanceof Launcher);
      assertTrue(AppManager.shutdownDone);
      // Quit runs shutdown twice, but notifyDestroyed must happen only once.
      assertEquals("quit's second shutdown is a no-op", 1, notifyDestroyedCount);
   }
}
