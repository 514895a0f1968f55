/*
 * Runs a background loop that calls next() on a Nextable and then sleeps for the current delay.
 * The volatile fields let the UI thread pause, resume, retarget or re-time the loop while it runs.
 */
package evverex.tracecourbe;

public class Animateur extends Thread {
	
	private volatile boolean pause = false;
	private volatile Nextable panneau;
	private volatile int delay;
		
	public Animateur(Nextable p, int delay) {
		this.panneau = p;
		this.delay = delay;
		pause = false;
	}
	
	public void setDelay(int delay){
		
		this.delay = delay;
	}
	
	public void setPanneau(Nextable p) {
		this.panneau = p;
	}
	
	/**
	 * Loops until interrupted, calling next() every delay ms unless paused.
	 */
	public void run() {
		while (true) {
			if (!this.pause){
				// panneau is read again on every pass, so a setPanneau call takes effect at the
				// next tick.
				panneau.next();
			}
			try {
				sleep(this.delay);
			} catch (InterruptedException e) {
				return;
			}
		}
	}
	
	public void pause() {
		this.pause = true;
	}
	
	public void restart() {
		this.pause = false;
	}
}
