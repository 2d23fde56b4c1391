/*
 * Starts a MIDlet whose canvas creation throws, and expects the launch to show the exception's
 * message in an error Alert that stays until dismissed.
 */
package ralnonex;

import static org.junit.Assert.assertEquals;
import static ralnonex.Phone.*;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;

import org.junit.Test;

/**
 * Job 16: an exception from launch becomes an error Alert.
 */
public class LaunchFailureTest {
   /**
    * Overrides only createCanvas, so everything else in the launch runs as in the real game.
    */
   public static class CanvaslessMIDlet extends RalnoNexMIDlet {
      public void createCanvas() {
         throw new IllegalStateException("no canvas");
      }
   }

   @Test
   public void launchFailureShowsAnErrorAlert() {
      start(CanvaslessMIDlet.class.getName());
      waitFor("the error alert", () -> current() instanceof Alert);
      Alert alert = (Alert) current();
      assertEquals(AlertType.ERROR, alert.getType());
      assertEquals("no canvas", alert.getString());
      assertEquals(Alert.FOREVER, alert.getTimeout());
   }
}
