package app;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.launcher.Launcher;

import ralnonex.Phone;

/**
 * Job 19 on a Sony Ericsson: the MIDlet exits after asking the host to open a URL.
 */
public class SonyEricssonTest {
   @Test
   public void openUrlExitsOnSonyEricsson() throws ClassNotFoundException {
      // AppManager reads the platform when it loads, before the host names its own.
      System.setProperty("microedition.platform", "SonyEricssonK750i/R1AA008");
      // Loading the class now makes it read the Sony Ericsson platform before Phone.start lets the
      // host set its own.
      Class.forName("app.AppManager");
      Phone.start("ralnonex.RalnoNexMIDlet");
      assertTrue(AppManager.openUrl("http://localhost/"));
      // The launcher being current shows that the MIDlet exited.
      assertTrue(MIDletBridge.getCurrentMIDlet() instanceof Launcher);
   }
}
