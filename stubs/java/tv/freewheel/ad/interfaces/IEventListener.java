/*
 * Stand-in for the FreeWheel ad SDK's IEventListener: called with each event of the type it listens for.
 */
package tv.freewheel.ad.interfaces;

public interface IEventListener {

    void run(IEvent event);
}
