/*
 * Callback interface that receives a ValueEvent when a watched value changes.
 */
import java.util.EventListener;

public interface ValueListener extends EventListener {
	void onValueChanged(ValueEvent event);
}
