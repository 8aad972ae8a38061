package unnamed;

import java.util.HashMap;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

/**
 * 进程内事件总线：按事件名通知观察者（同步，在发布者线程上）
 */
public class EventBus
{
	private static EventBus instance = null;
	
	private Map<String, EventObservable> observables = new HashMap<String, EventObservable>();
	
	public static EventBus getInstance()
	{
		if (instance == null)
		{
			instance = new EventBus();
		}
		return instance;
	}
	
	public void addObserver(String event, Observer observer)
	{
		EventObservable observable = observables.get(event);
		if (observable == null)
		{
			observable = new EventObservable();
			observables.put(event, observable);
		}
		observable.addObserver(observer);
	}
	
	public void removeObserver(String event, Observer observer)
	{
		EventObservable observable = observables.get(event);
		if (observable != null)
		{
			observable.deleteObserver(observer);
		}
	}
	
	public void post(String event, Object data)
	{
		EventObservable observable = observables.get(event);
		if (observable != null)
		{
			observable.post(data);
		}
	}
	
	static class EventObservable extends Observable
	{
		void post(Object data)
		{
			setChanged();
			notifyObservers(data);
		}
	}
}
