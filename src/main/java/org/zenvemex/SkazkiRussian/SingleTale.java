/*
 * Shows one tale: its HTML text, read from a raw resource, in a WebView, and an audio track from a
 * raw resource named after the same key plus "m". The screen has play/pause, stop, a seek bar, a
 * day/night toggle and pinch-to-zoom font size. The tale key comes in the "name" extra and also
 * picks the header title from the string arrays. The flags OriginPlayed and OriginPlaying are read
 * by every button handler, the completion listener and the lifecycle methods to choose icons and
 * player calls. MusicPlay rebuilds the MediaPlayer and a CountDownTimer that moves the seek bar.
 */
package org.zenvemex.SkazkiRussian;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnErrorListener;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

@SuppressLint("SetJavaScriptEnabled")
public class SingleTale extends Activity {
	/**
	 * Fed every touch by dispatchTouchEvent.
	 */
	private ScaleGestureDetector mScaleDetector;
	/**
	 * Created by MusicPlay; cancelled on completion and in onPause, restarted by onResume and by
	 * its own onFinish.
	 */
	private CountDownTimer cd;
	WebView webtxt;
	/**
	 * Last whole font size sent to the page, so onScale injects JavaScript only when the size
	 * actually changes.
	 */
	int scalechange;
	ImageButton PlayPauseButton;
	ImageButton StopButton, DayNight;
	TextView UpperText;
	/**
	 * Replaced by MusicPlay on each call, which releases the instance held before.
	 */
	MediaPlayer player= new MediaPlayer();
	SeekBar seekBar;
	/**
	 * True means night colors: black page, white text and dark icon variants.
	 */
	Boolean DayNightBool = false;
	RelativeLayout RelLayout;
	/**
	 * Fractional font size built up during a pinch; onPageFinished resets it to the screen-size
	 * default.
	 */
	float scalerat = 20;
	/**
	 * OriginPlayed is true from the first Play until Stop or completion; OriginPlaying is true
	 * while audio runs and false once paused, so the pause icon shows while it is true.
	 */
	boolean OriginPlayed = false, OriginPlaying = false;
	/**
	 * Tale key kept unchanged for the audio name, even when the text resource name is remapped
	 * below.
	 */
	String OriginalMusic;


	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Keeps the screen awake while the tale is read or heard.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// Volume keys then adjust the music stream rather than the ringer.
		this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
		setContentView(R.layout.singletale);
		     String name = getIntent().getStringExtra("name");
		     OriginalMusic = name;
		webtxt = (WebView) findViewById(R.id.textView1);
		seekBar = (SeekBar)findViewById(R.id.seekBar);
		
		DayNight = (ImageButton) findViewById(R.id.button1);
		PlayPauseButton = (ImageButton) findViewById(R.id.button4);
        StopButton = (ImageButton) findViewById(R.id.button5);
        UpperText = (TextView) findViewById(R.id.textView4);
        // Scans columns 0 to 10 of the file-key array; on a match the title at the same index goes
        // to the header, e.g. a key found at index 2 shows title 2. getTaleEntry returns "" for an
        // index past the array end, so shorter arrays don't throw.
        for (int i = 0; i <= 10; i++ ){
				if (SingleTale.this.getTaleEntry(0, i).equals(OriginalMusic)){
					UpperText.setText(SingleTale.this.getTaleEntry(1, i));
				} 				
		}
        RelLayout = (RelativeLayout)findViewById(R.id.RelLayout);

        
        webtxt.setBackgroundColor(Color.WHITE);
        webtxt.setVerticalScrollBarEnabled(false);
        WebSettings settings = webtxt.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setBuiltInZoomControls(false);
        settings.setSupportZoom(false);

        webtxt.bringToFront();
        webtxt.reload();
        // Used for reading the text resource and for building the scale detector.
        final Context appcontext = getBaseContext(); 
        
        
        // These two tales take their text from a resource with "t" appended; audio still uses
        // OriginalMusic.
        if (name.equals("skazka11")) name = "skazka11t";
        if (name.equals("skazka12")) name = "skazka12t";
        
        final String content = readRawTextFile(appcontext, getResources().getIdentifier(name, "raw",  getPackageName()));
            Log.w("ffff", content);

        // A null base URL loads the string directly as an HTML page in UTF-8.
        webtxt.loadDataWithBaseURL(null, content, "text/html", "UTF-8", null); 
       
        // font size depends on the screen size
        webtxt.setWebViewClient(new WebViewClient()
        				{
        				     // Picks the starting font from the screen-size bucket: large 30,
        				     // normal 20, small 15, anything else 30. scalerat and scalechange get
        				     // the same value so a later pinch starts from the size actually
        				     // shown.
        				     public void onPageFinished(WebView view, String url) {
        				    	if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE )
        				    	{ Log.w("ffff", "large");
        				    	scalerat = 30;
        				    	scalechange = 30;
        				    		webtxt.loadUrl("javascript:(function() { document.getElementsByTagName('body')[0].style.fontSize = 30; })()");
        				    	}
        				    	else if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_NORMAL )
        				        {	scalerat = 20;
        				        Log.w("ffff", "normal");
        				        scalechange = 20;
        				        	webtxt.loadUrl("javascript:(function() { document.getElementsByTagName('body')[0].style.fontSize = 20; })()");
        				        }
        				    	else if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_SMALL )
  				        		{
        				    	Log.w("ffff", "small");
        				    	scalerat = 15;
        				    	scalechange = 15;
  				        			webtxt.loadUrl("javascript:(function() { document.getElementsByTagName('body')[0].style.fontSize = 15; })()");
  				        		}
  				        		else
   				        		{
   				        			Log.w("ffff", "xlarge");
   				        			scalechange = 30;
   				        			scalerat = 30;
				        				webtxt.loadUrl("javascript:(function() { document.getElementsByTagName('body')[0].style.fontSize = 30; })()");
				        		}
   				        // Text color is set after the size for every screen bucket.
   				        webtxt.loadUrl("javascript:(function() { document.getElementsByTagName('body')[0].style.color = '#333333'; })()");
   				        }       				
        				});
       
        
        
        // Returning false leaves the long press unconsumed, so default handling continues.
        webtxt.setOnLongClickListener(new View.OnLongClickListener() {
        	  public boolean onLongClick(View view) {
        	    return false;
        	  }
        	});
      

        DayNight.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				
				
				// To night: black page, white text, dark icons. The play button shows the pause
				// icon only when OriginPlayed and OriginPlaying are both true, matching the state
				// the play handler tracks.
				if (DayNightBool == false){
					DayNightBool = true;
							webtxt.loadUrl("javascript:(function() { document.getElementsByTagName('body')[0].style.background = 'black'; })()");
	        				 webtxt.loadUrl("javascript:(function() { document.getElementsByTagName('body')[0].style.color = 'white'; })()");
	        				 UpperText.setBackgroundColor(Color.BLACK);
	        				 StopButton.setBackgroundResource(R.drawable.stopmainni);
	        				
	        				 
	        				if (OriginPlayed == true){
	        			        	if (OriginPlaying == true){
	        			        		PlayPauseButton.setBackgroundResource(R.drawable.pausemainn);
	        			        	}
	        			        	else{
	        			        		PlayPauseButton.setBackgroundResource(R.drawable.playmainni);
	        			        	}
	        			        }
	        			        else{
	        			        	PlayPauseButton.setBackgroundResource(R.drawable.playmainni);
	        			        }
	        				  
	        				 DayNight.setBackgroundResource(R.drawable.today);
	        				 RelLayout.setBackgroundColor(Color.BLACK);	    
				}
				else{
					// Back to day: white page, black text, light icons and an olive header.
					DayNightBool = false;
					webtxt.loadUrl("javascript:(function() { document.getElementsByTagName('body')[0].style.background = 'white'; })()");
						webtxt.loadUrl("javascript:(function() { document.getElementsByTagName('body')[0].style.color = 'black'; })()");
	       				 StopButton.setBackgroundResource(R.drawable.stopmainda);
	       				if (OriginPlayed == true){
	        			        	if (OriginPlaying == true){
	        			        		PlayPauseButton.setBackgroundResource(R.drawable.pausemaind);
	        			        	}
	        			        	else{
	        			        		PlayPauseButton.setBackgroundResource(R.drawable.playmainda);
	        			        	}
	        			        }
	        			        else{
	        			        	PlayPauseButton.setBackgroundResource(R.drawable.playmainda);
	        			        }
	       				 UpperText.setBackgroundColor(Color.rgb(61,71,21));
	       				DayNight.setBackgroundResource(R.drawable.tonight);
	       				RelLayout.setBackgroundColor(Color.WHITE);
					}
			}
		});

        
        // Darkens the button with a grey filter while pressed and clears it on release; returning
        // false lets the click listener still run.
        DayNight.setOnTouchListener(new OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent e) {
			switch (e.getAction())
	        {
	            case MotionEvent.ACTION_DOWN:
	                v.getBackground().setColorFilter(Color.argb(200, 80, 80, 80), PorterDuff.Mode.SRC_ATOP);
	                v.invalidate();
	                break;
	            case MotionEvent.ACTION_UP:
	            	v.getBackground().clearColorFilter();
	            	v.invalidate();
	            	
	                break;
	        }       
	        return false;
		}
	});
        
       PlayPauseButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				
				// Three states: not started (both flags false) builds and starts a new player;
				// paused (played but not playing) resumes; playing pauses.
				if (OriginPlayed == false & OriginPlaying == false){
					if (DayNightBool == false)
					 PlayPauseButton.setBackgroundResource(R.drawable.pausemaind);
					 else PlayPauseButton.setBackgroundResource(R.drawable.pausemainn);
				 OriginPlayed = true;
				 OriginPlaying =true;
				 // The audio key is the tale key plus "m", e.g. "skazka3" becomes "skazka3m".
				 MusicPlay(OriginalMusic  + "m");

				 // Set after MusicPlay because MusicPlay replaces player; a listener set earlier
				 // would sit on the released instance.
				 player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					    // Returns everything to the not-started state: timer cancelled, bar
					    // rewound, Stop disabled, play icons for the current theme.
					    public void onCompletion(MediaPlayer mp) {
							Log.i("ddddd", "finish");
							StopButton.setEnabled(false);
							OriginPlaying =false;

							OriginPlayed = false;
						     if (cd != null) 
						    	cd.cancel();
							seekBar.setProgress(0);
						     if (DayNightBool == false){
						    	 StopButton.setBackgroundResource(R.drawable.stopmainda);
						    	 PlayPauseButton.setBackgroundResource(R.drawable.playmainda);
							    	}
						     else{
						    	 StopButton.setBackgroundResource(R.drawable.stopmainni);
						    	 PlayPauseButton.setBackgroundResource(R.drawable.playmainni);
							    	}
					    }
					});
				 
				 // Stop stays usable only while a playback run exists; Stop itself and completion
				 // disable it again.
				 StopButton.setEnabled(true);
				}
				 else if (OriginPlayed == true & OriginPlaying ==false){
					 if (DayNightBool == false)
					 PlayPauseButton.setBackgroundResource(R.drawable.pausemaind);
					 else PlayPauseButton.setBackgroundResource(R.drawable.pausemainn);
					 // Resumes from the position kept by pause.
					 player.start();
					 OriginPlaying = true;

				 }
				 else{
					 if (DayNightBool == false)
						 PlayPauseButton.setBackgroundResource(R.drawable.playmainda);
						 else PlayPauseButton.setBackgroundResource(R.drawable.playmainni);		
					 OriginPlaying = false;
					 player.pause();
				 }
			}
		});

       PlayPauseButton.setOnTouchListener(new OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent e) {
			switch (e.getAction())
	        {
	            case MotionEvent.ACTION_DOWN:
	                v.getBackground().setColorFilter(Color.argb(200, 80, 80, 80), PorterDuff.Mode.SRC_ATOP);
	                v.invalidate();
	                break;
	            case MotionEvent.ACTION_UP:
	            	v.getBackground().clearColorFilter();
	            	v.invalidate();
	            	
	                break;
	        }       
	        return false;
		}
	});
        
       // Disabled until the first Play.
       StopButton.setEnabled(false);
       StopButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				if (DayNightBool == false){
					 StopButton.setBackgroundResource(R.drawable.stopmainda);
					 PlayPauseButton.setBackgroundResource(R.drawable.playmainda);
					 }
					 else{
						 StopButton.setBackgroundResource(R.drawable.stopmainni);
						 PlayPauseButton.setBackgroundResource(R.drawable.playmainni);
					 	}
				// After stop the player can't simply restart; clearing both flags makes the next
				// Play tap take the first branch, which builds a fresh player via MusicPlay.
				player.stop();
				StopButton.setEnabled(false);
				OriginPlaying = false;

				OriginPlayed = false;
				// The timer keeps running, but its onTick only writes while playing, so the bar
				// stays at 0.
				seekBar.setProgress(0);
			}
		});

       StopButton.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent e) {
				switch (e.getAction())
		        {
		            case MotionEvent.ACTION_DOWN:
		                v.getBackground().setColorFilter(Color.argb(200, 80, 80, 80), PorterDuff.Mode.SRC_ATOP);
		                v.invalidate();
		                break;
		            case MotionEvent.ACTION_UP:
		            	v.getBackground().clearColorFilter();
		            	v.invalidate();
		            	
		                break;
		        }       
		        return false;
			}
		});
       
       // for zoom 
        // Obtain object modifying gestures
        mScaleDetector = new ScaleGestureDetector(appcontext, new ScaleGestureDetector.OnScaleGestureListener() {
        	 
            @Override
            public boolean onScaleBegin(ScaleGestureDetector scaleGestureDetector) {
                // Returning true lets the detector go on to deliver onScale events.
                return true;
            }
    
            @Override
            public void onScaleEnd(ScaleGestureDetector detector) {
            	
            }

			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				Log.d("LOG_KEY", "zoom ongoing, scale: " + detector.getScaleFactor());
				// font size follows the pinch, kept between 10 and 50
				scalerat = (detector.getScaleFactor() - 1) / 2 + scalerat;
				if (scalerat < 10) scalerat = 10;
				if (scalerat > 50) scalerat = 50;
				
				int scale = (int) scalerat; 
				 
				 Log.i("scale", Integer.toString(scale));
				 if (scale != scalechange){
					 Log.i("change","change");
				 scalechange = scale;
				  webtxt.loadUrl("javascript:(function() { document.getElementsByTagName('body')[0].style.fontSize = " + Integer.toString(scale) + "; })()"); 
				 }	
				// Returning false tells the detector the event wasn't handled, so it keeps
				// accumulating and each factor is measured from the pinch start rather than the
				// previous event.
				return false;
			}
        });
         // Builds the player once so the seek bar max and timer exist, then stops it so the tale
         // opens silent; the first Play rebuilds it.
         MusicPlay(OriginalMusic +  "m");
         player.stop();
        	seekBar.setProgress(0);
        	seekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
				
				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {
					
				}
				
				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {
					
				}
				
				@Override
				public void onProgressChanged(SeekBar seekBar, int progress,
						boolean fromUser) {
					// Seeks only on user drags and only once playback has begun; progress is in
					// milliseconds since the bar max is the duration.
					if (fromUser){
						if (OriginPlayed == true | OriginPlaying == true)
						player.seekTo(progress);
					}
				}
			});
       }

    /**
     * Views get the event through super first; the return value is the detector's result, not
     * super's.
     */
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Let the ScaleGestureDetector inspect all events.
        super.dispatchTouchEvent(ev);
        return mScaleDetector.onTouchEvent(ev);
    }

	/**
	 * Rejoins the resource's lines with '\n'; returns null if a read fails, and closing the reader
	 * in finally closes the stream too.
	 */
	public static String readRawTextFile(Context ctx, int resId)
    {
         InputStream inputStream = ctx.getResources().openRawResource(resId);

         InputStreamReader inputreader = new InputStreamReader(inputStream);
         BufferedReader buffreader = new BufferedReader(inputreader);
         String line;
         StringBuilder text = new StringBuilder();

         try {
                  while (( line = buffreader.readLine()) != null) {
                      text.append(line);
                      text.append('\n');
                  }
         } catch (IOException e) {
              return null;
         } finally {
              try { buffreader.close(); } catch (IOException e) { }
         }
         return text.toString();
    }
      /**
       * Row 0 holds file keys, row 1 titles, row 2 photos, reread on each call; any exception,
       * such as an index past the end, yields "".
       */
      private String getTaleEntry(int row, int col) {
        try {
            String[][] itemsarray = new String[][] {
                      getResources().getStringArray(R.array.SkazkaFile), 
                      getResources().getStringArray(R.array.SkazkaTitle), 
                      getResources().getStringArray(R.array.SkazkaFoto)};

            return itemsarray[row][col];
        }
        catch(Exception e) {
            return "";
        }
    }
      
      @SuppressLint("DefaultLocale")
	private void MusicPlay(String name){
  		Log.i("dddd", "dddd");
  		player.reset();
  		try {
  			player.prepare();
  		} catch (IllegalStateException e) {
  			e.printStackTrace();
  		} catch (IOException e) {
  			e.printStackTrace();
  		}
		try {
			player.release();
			player = MediaPlayer.create(SingleTale.this, getResources().getIdentifier(name, "raw",  getPackageName()));
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
  		 player.setLooping(false);
  		 player.setVolume(1, 1);
  		 player.start();
		player.setOnErrorListener(new OnErrorListener() {

			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				return false;
			}


		});

		// The max equals the duration in milliseconds, so bar progress maps directly to playback
		// position.
		seekBar.setMax(player.getDuration());
		// At a fresh start progress is 0, so playback begins at the top.
		player.seekTo(seekBar.getProgress());
		// moves the seek bar along with playback
		if (cd != null) cd.cancel();
		 // Runs for the duration plus 1500 ms, ticking each second and copying the position to the
		 // bar while playing. onFinish restarts it while OriginPlayed is still true, e.g. when
		 // pauses stretched playback past the timer's span.
		 cd = new CountDownTimer(player.getDuration() + 1500, 1000) 
			{
				   

			        public void onTick(long millisUntilFinished) {
			        	
			        	int timer = player.getCurrentPosition();
			        	if (player.isPlaying()){
			        
			        	seekBar.setProgress(timer);}}
			        
			        public void onFinish() {
			        	
			        	if (OriginPlayed == true){
			        	cd.start();}
			        	else cd.cancel();
			        	
			        }
			     }.start();		
  	}

	@Override
    public void onBackPressed() {
	  	    // Closes this screen and opens the tale list with a zoom transition.
	  	    finish();
			Intent intent = new Intent();
        	intent.setClass(SingleTale.this, Tales.class);
        	startActivity(intent);
        	this.overridePendingTransition(R.anim.zoom_in, R.anim.zoom_out);
    }
	    
	    @Override
	    public void onPause() {
	    	super.onPause();
	    	Log.i("Exit", "pause");
		    // Cancels the timer. If audio is playing after a Play tap, it pauses and the icon
		    // becomes play; otherwise a playing player is stopped.
		    if (cd != null) 
		    cd.cancel();
	      
			   	  if (player.isPlaying()){
			   	   if (OriginPlayed ==true) {
			    	 if (DayNightBool == false)
					 PlayPauseButton.setBackgroundResource(R.drawable.playmainda);
					 else PlayPauseButton.setBackgroundResource(R.drawable.playmainni);							   
				   	 OriginPlaying = false;
				   	 player.pause();
			   	 }
				 else{
					  player.stop();
				}
				 }
	    }
	    
	    @Override
	    public void onResume() {
	    	super.onResume();
	    	
			// Always returns to day colors and play icons, whatever theme was active; the timer
			// restarts only if a playback run exists.
			RelLayout.setBackgroundColor(Color.WHITE);
		
			DayNightBool = false;
							webtxt.loadUrl("javascript:(function() { document.getElementsByTagName('body')[0].style.background = 'white'; })()");
						webtxt.loadUrl("javascript:(function() { document.getElementsByTagName('body')[0].style.color = 'black'; })()");
	       				 UpperText.setBackgroundColor(Color.rgb(61,71,21));
	       				DayNight.setBackgroundResource(R.drawable.tonight);
	       				RelLayout.setBackgroundColor(Color.WHITE);
	       				StopButton.setBackgroundResource(R.drawable.stopmainda);
		        		 PlayPauseButton.setBackgroundResource(R.drawable.playmainda);
		        	
		        			if (OriginPlayed ==true){
		    	        	if  (cd != null) {
		    	        	
		    	        		cd.start();
		    	        	}
		    	        	}
		        		
	    	}

	    @Override
	    public void onDestroy() {
	    	super.onDestroy();
	    	// Frees the current player's native resources when the screen is destroyed.
	    	player.release();
	    }

	    @Override
	    public void onConfigurationChanged(Configuration newConfig) {
	        super.onConfigurationChanged(newConfig);
	    }
	    @Override
	    public void onSaveInstanceState(Bundle savedInstanceState) {
	        super.onSaveInstanceState(savedInstanceState);
	    }
	    @Override
	    public void onRestoreInstanceState(Bundle savedInstanceState) {
	        super.onRestoreInstanceState(savedInstanceState);
	    }

}
