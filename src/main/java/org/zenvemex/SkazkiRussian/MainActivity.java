/*
 * Shows a full-screen splash layout and, from a background thread, opens the title screen after
 * about 1500 ms or as soon as the screen is touched. The touch handler and the thread share the
 * _active flag: clearing it ends the wait loop at its next 100 ms check, and the finally block
 * then starts the next screen without an animation.
 */
package org.zenvemex.SkazkiRussian;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.Window;
import android.view.WindowManager;

public class MainActivity extends Activity {
	/**
	 * Volatile so the splash thread sees the touch handler's write without further locking.
	 */
	protected volatile boolean _active = true;
	protected int _splashTime = 1500; 
	Thread splashTread;

    @Override
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN); 
		// Must come before setContentView, as Android requires window features to be requested
		// first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.splash);

		// the splash thread opens the title screen when the time is up or the screen is touched
        splashTread = new Thread() {
            @Override
            public void run() {
                try {
                    int waited = 0;
                    while (_active && (waited < _splashTime)) {
                        sleep(100);
                        if (_active) {
                            waited += 100;
                        }
                    }
                } catch (InterruptedException e) {
                    // do nothing
                } finally {
                	Intent intent = new Intent();
	   	        	intent.setClass(MainActivity.this, TitleActivity.class);
	   	        	intent.addFlags (Intent.FLAG_ACTIVITY_NO_ANIMATION);
	   	        	startActivity(intent);
	           }
            }
        };
        splashTread.start();

    }
    @Override
    public boolean onTouchEvent(MotionEvent evt) {
        if(evt.getAction() == MotionEvent.ACTION_DOWN) {
            _active = false;
        }
        return true;
    }
	@Override
    public void onBackPressed() {
    	moveTaskToBack(true);
    	
    }

}
