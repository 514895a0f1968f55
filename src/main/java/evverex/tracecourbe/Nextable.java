/*
 * A single-step action that Animateur calls on each tick and buttons call directly.
 */
package evverex.tracecourbe;

public interface Nextable {

	void next();

}
