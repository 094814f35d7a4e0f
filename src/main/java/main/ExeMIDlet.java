/*
 * Entry point that builds the game canvas on the first start, loads its text strings, starts it
 * and puts it on the display. Later resumes skip this. GetAppInfo copies descriptor properties
 * into static fields. WebRequest hands a URL to the platform and then shuts the canvas down.
 */
package main;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.GameCanvas;

public class ExeMIDlet extends MIDlet {
 
    public static GameCanvas canvas = null;
    private boolean firstRun = true;
    public static String Version = null;
    public static String GameName = null;
    public static String Url = null;
    public static final String LINK_PARAM = "URL_ECAP_GMG";
    public static boolean SUPPORT_GMG = false;
	
    public void startApp() {
        // startApp also runs again after a pause, so this flag keeps setup to one pass; it is
        // cleared even when setup throws.
        if (firstRun) {
			 
			try {
				canvas = new GameCanvas(this);	
				canvas.loadStrings("/Texts.lang");
				canvas.start();
				Display.getDisplay(this).setCurrent(canvas);
						
			} catch (Exception e) {
				e.printStackTrace();
			}
			
            firstRun = false;
        }
    }

    public void pauseApp() {
    }

    public void destroyApp(boolean unconditional) {
        notifyDestroyed();

    }
	
	public void GetAppInfo() {
        try {
			GameName = getAppProperty("MIDlet-Name");
            Version = getAppProperty("MIDlet-Version");   
            Url = getAppProperty(LINK_PARAM);
			
			// SUPPORT_GMG is true only when the URL_ECAP_GMG property is present.
			if(Url != null) 
				SUPPORT_GMG = true;
				
			else SUPPORT_GMG = false;
			
        } catch (Exception e) {
			e.printStackTrace();
		}
		return;
    }
	
	public void WebRequest (String s1) { 
		try {	
			platformRequest(s1); 
			// The canvas shuts down only if platformRequest returns without throwing.
			canvas.shutdown();
		} catch (Exception e) {	
			e.printStackTrace();
		}
		
		return; 
	}
}
