/**
 * Single callback through which panels hand user actions, as EventsEnum values, to their owner.
 */
public interface EventsInterface {
	void executeEvent(EventsEnum evnt);
}
