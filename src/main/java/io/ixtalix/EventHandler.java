package io.ixtalix;

/**
 * Implemented by a function; called with each event and its context.
 */
public interface EventHandler {

	/**
	 * Handles an event.
	 *
	 * @param context the context
	 * @param event the event to handle
	 * @return the response to return
	 */
	Response handleEvent(Context context, Event event);

}
