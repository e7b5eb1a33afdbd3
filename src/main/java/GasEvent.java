/*
 * Plain event object that carries only its source and no other data.
 */
import java.util.EventObject;

public final class GasEvent extends EventObject {
	public GasEvent(Object source) {
		super(source);
	}
}
