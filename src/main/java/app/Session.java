package app;

/**
 * The engine's session: prepares the screen stack, launches the game and ends the MIDlet.
 */
public class Session {
   /**
    * Depth zero, so that showScreen shows the canvas at once.
    */
   public static void initialize() {
      // Depth zero makes showScreen show the canvas at once instead of stacking it.
      AppManager.reset();
   }

   public static void start() {
      // AppManager.instance has to be set before start runs, or this call throws.
      AppManager.instance.launchGame();
   }

   /**
    * AppManager.shutdown runs this once, and the host's launcher comes back.
    */
   public static void shutdown() {
      AppManager.midlet.notifyDestroyed();
   }
}
