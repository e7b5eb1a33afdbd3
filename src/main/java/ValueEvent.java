/*
 * Carries one double value together with the object that raised the event.
 */
import java.util.EventObject;

public final class ValueEvent extends EventObject {

	protected double value;

	public ValueEvent(Object source, double newValue) {
		super(source);
		this.value = newValue;
	}
}
