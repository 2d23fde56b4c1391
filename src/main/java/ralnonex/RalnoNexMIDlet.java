/*
 * Connects the MIDlet lifecycle to AppManager and the canvas. The constructor publishes this
 * instance as AppManager.midlet, startApp starts the engine once, and launch builds the canvas on
 * first use, shows it and starts its loop; pause, destroy and quit stop that loop.
 */
package ralnonex;

import app.AppManager;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public class RalnoNexMIDlet extends MIDlet {
   private RalnoNexCanvas canvas;
   private boolean canvasCreated;

   public void createCanvas() {
      this.canvas = new RalnoNexCanvas(this);
   }

   public void launch() throws MIDletStateChangeException {
      // canvasCreated makes a second launch reuse the same canvas.
      if(!this.canvasCreated) {
         this.canvasCreated = true;
         this.createCanvas();
      }

      AppManager.showScreen(Display.getDisplay(this), this.canvas);
      this.canvas.startGame();
   }

   public void pauseApp() {
      this.canvas.stopGame();
   }

   public void destroyApp(boolean unconditional) {
      if(this.canvas != null) {
         this.canvas.stopGame();
      }

      AppManager.shutdown();
   }

   public void quit() {
      this.destroyApp(false);
      AppManager.shutdown();
   }

   public void startApp() {
      AppManager.instance.start();
   }

   public RalnoNexMIDlet() {
      AppManager.midlet = this;
   }
}
