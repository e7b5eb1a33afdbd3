/*
 * Event-listener interface with a single no-argument refresh callback.
 */
import java.util.EventListener;

public interface RefreshListener extends EventListener 
{
  void onRefresh();
}
