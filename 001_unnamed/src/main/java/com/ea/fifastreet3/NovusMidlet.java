/*
 * Runs the MIDlet lifecycle. The first start reads the version and cheats properties from the
 * application descriptor, builds the one game canvas and publishes it and the display through
 * static fields. Pausing only flags the screen as hidden, and destroying drops the static
 * references before signalling the platform.
 */
package com.ea.fifastreet3;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.GameScreen;

public class NovusMidlet extends MIDlet {

	public static NovusMidlet instance;
	public static Display      display;
	public static GameScreen   canvas;
	public static String       version;
	
	public final void startApp() {
		// The guard means the extra startApp calls that follow each resume from pause skip setup,
		// so the canvas and its thread are built only once.
		if (instance == null) {
			String temp;
			if ((temp=getAppProperty("MIDlet-Version"))==null) version = "?.??";
			else                                               version = temp;
			instance = this;
			canvas   = new GameScreen();
			 display = Display.getDisplay(this);
			 display.setCurrent(canvas);
			 canvas.setFullScreenMode(true);
			 canvas.start();
			 // Cheats turn on only when the property is exactly the string true; any other value
			 // or a missing property turns them off.
			 if ((temp=getAppProperty("cheats"))!=null && temp.equals("true")) GameScreen.cheatsOn=true;
			 else                                                              GameScreen.cheatsOn=false;
		}
	}

	public final void pauseApp() {
		GameScreen.hidden = true;
	}

	public final void destroyApp(boolean unconditional) {
		try {
			display            = null;
			GameScreen.gameThread = null;
			canvas             = null;
			instance           = null;
			System.gc();
		} catch (Exception e) {}
		notifyDestroyed();
	}

	public final void quit() {
		destroyApp(true);
	}

}
