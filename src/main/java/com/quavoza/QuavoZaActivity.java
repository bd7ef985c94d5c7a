package com.quavoza;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;

public class QuavoZaActivity extends Activity {

	private Activity me;
	private taskDoSomething task;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	setContentView(R.layout.launch);
    	me = this;
    }
	
    @Override
    public void onStart() {
        super.onStart();
        
    	try {
    		task = new taskDoSomething();
    		task.execute(new Long[] { 0L });
    	} catch (Exception ignored) {}    	
    } // end of onStart of ACTIVITY CLASS

    /**
     * Cancels the wait, so leaving the launch screen opens nothing; onStart starts it again.
     */
    @Override
    public void onStop() {
        super.onStop();
        task.cancel(true);
    }
	
    /**
     * 
     * taskDoSomething
     * 
     * {@link AsyncTask} to wait for half a second, then open main activity
     * 
     */
    private class taskDoSomething extends AsyncTask<Long, Integer, Integer> {

		@Override
		protected Integer doInBackground(Long... params) {
		

			try {
				// This keeps the launch layout on screen for about half a second. An interrupt
				// only shortens the wait.
				Thread.sleep(500);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			
			return 0;
		}
    	
		@Override
		protected void onPostExecute(Integer result) {

			Intent myIntent = new Intent(me, MainActivity.class);
		    me.startActivity(myIntent);
		    // Finishing here takes the launch screen off the back stack, so Back from MainActivity
		    // does not return to it.
		    me.finish();
		}
    }
}
