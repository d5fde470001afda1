package com.evromex.util;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeListenerProxy;
import java.beans.PropertyChangeSupport;
import java.util.Arrays;
import java.util.Map;

/**
 * A Map the developer can invoke with property access functions and listen to via
 * <code>PropertyChangeListenerProxy</code> objects.
 *
 */
public class GvSimplePropertiesMap extends InitializableHashtable {
	
	/**
	 * Created on first use, with this map as the event source.
	 */
	protected PropertyChangeSupport propertyChangeSupportDelegate;

	/**
	 * Default constructor, simply invoking super().
	 */
	public GvSimplePropertiesMap() {}

	/**
	 * Constructor, simply invoking super(<i>initialEntries</i>).
	 *
	 * @param initialEntries of variable length in an object array. See super() definition for format.
	 */
	public GvSimplePropertiesMap(Object[] initialEntries) {
		super(initialEntries);
	}
	
	/**
	 * Constructor, simply invoking super(<i>initialEntries</i>).
	 *
	 * @param initialEntries See super() definition for format. This constructor merely follows that format for each array passed.
	 */
	public GvSimplePropertiesMap(Object[][] initialEntries) {
		super(initialEntries);
	}

	/**
	 * Constructor, simply invoking super(<i>initialEntries</i>).
	 *
	 * @param initialEntries See super() definition for format. This constructor merely follows that format for each array passed.
	 */
	public GvSimplePropertiesMap(Object[][][] initialEntries) {
		super(initialEntries);
	}

	/**
	 * Constructor, simply invoking super(<i>initialEntries</i>).
	 *
	 * @param initialEntries initial Maps to be used to populate the Map
	 */
	public GvSimplePropertiesMap(Map[] initialEntries) {
		super(initialEntries);
	}
	
	/**
	 * Constructor, simply invoking super(<i>keyMap</i>, <i>objectMap</i>).
	 *
	 * @param keyMap Map of keys for items being added
	 *
	 * @param objectMap Map of objects for items being added
	 */
	public GvSimplePropertiesMap(Map keyMap, Map objectMap) {
		super(keyMap, objectMap);
	}

	/**
	 * Tracks a new propertyChangeListener, but first checks to
	 * ensure it is new by checking its current registered list.
	 * A proxy listener that is already registered is removed
	 * and registered again.
	 *
	 * @param listener PropertyChangeListener for listening for any
	 * property value changes
	 */
	public void addPropertyChangeListener(PropertyChangeListener listener) {
		
		PropertyChangeSupport delegate = getPropertyChangeSupportDelegate();
		// Named registrations are returned wrapped in PropertyChangeListenerProxy objects.
		PropertyChangeListener[] listeners = delegate.getPropertyChangeListeners();
		boolean bAdd = false;
		
		// contains compares with equals. A plain listener already added is skipped, since adding
		// it twice would deliver each event twice.
		if(!Arrays.asList(listeners).contains(listener)) {
			/*
			 * The new listener is not in the current list, so add it
			 */
			bAdd = true;
		}
		else if(listener instanceof PropertyChangeListenerProxy) {
			/*
			 * The new listener IS in the current list, but it is a proxy.
			 * Remove its named registration and add it again.
			 */
			bAdd = true;
			// Adding a proxy registers it under its property name, so the old named registration
			// is removed first to avoid a duplicate.
			delegate.removePropertyChangeListener(((PropertyChangeListenerProxy) listener).getPropertyName(), listener);
		}
		
		if(bAdd) {
			delegate.addPropertyChangeListener(listener);
		}
	}

	/**
	 * Registers a <i>propertyName</i>. This action generates a PropertyChangeEvent
	 * being sent if and when the value associated with that property changes,
	 * but only when the object passed is identical to that registered. To
	 * remove the registration, a subsequent call to removePropertyChangeListener(<i>propertyName</i>, <i>listener</i>)
	 * should be made.
	 *
	 * @param listener object to be registered to receive property change events
	 *
	 * @param propertyName name of the property
	 */
	public void addPropertyChangeListener(String propertyName, PropertyChangeListener listener) {
		PropertyChangeSupport delegate = getPropertyChangeSupportDelegate();
		PropertyChangeListener[] listeners = delegate.getPropertyChangeListeners();
		boolean bAdd = false;
		
		// A plain listener registered only for a name appears in the list as a proxy, so it may
		// not match here and falls through to adding.
		if(Arrays.asList(listeners).contains(listener)) {
			boolean bAlready = false;
			
			for(PropertyChangeListener item : listeners) {
				// Property names are compared with ==, so only the identical String instance
				// counts as already registered.
				if((item == listener) && (listener instanceof PropertyChangeListenerProxy) && (propertyName == ((PropertyChangeListenerProxy) listener).getPropertyName())) {
					bAlready = true;
					break;
				}
			}

			bAdd = !bAlready;
		} else {
			bAdd = true;
		}
		
		if(bAdd) {
			delegate.addPropertyChangeListener(propertyName, listener);
		}
	}

	/**
	 * Retrieves the property value for a key.
	 *
	 * @param propertyKey key to retrieve the value for
	 *
	 * @return Object value for the key
	 */
	public Object getProperty(String propertyKey) {
		Object retval = get(propertyKey);
		return(retval);
	}
	
	/**
	 * Retrieves the PropertyChangeSupport used to manage and handle
	 * all propery change events and registrations.
	 *
	 * @return java.beans.PropertyChangeSupport handling property
	 * changes in this object
	 */
	public PropertyChangeSupport getPropertyChangeSupportDelegate() {
		if(propertyChangeSupportDelegate == null) {
			propertyChangeSupportDelegate = new PropertyChangeSupport(this);
		}
		
		return(propertyChangeSupportDelegate);
	}
	
	/**
	 * Removes the indicated key and its value.
	 *
	 * @param propertyKey key for item being removed
	 *
	 * @return Object instance that was removed
	 */
	public Object removeProperty(String propertyKey) {
		return(remove(propertyKey));
	}

	/**
	 * Removes the property change listener for property changes
	 * to any property.
	 *
	 * @param listener PropertyChangeListener no longer wanted to listen for any property change
	 */
	public void removePropertyChangeListener(PropertyChangeListener listener) {
		getPropertyChangeSupportDelegate().removePropertyChangeListener(listener);
	}
	
	/**
	 * Removes any registration associated with <i>listener</i> and
	 * <i>propertyName</i>.
	 *
	 * @param listener object no longer wanted to receive property change events
	 *
	 * @param propertyName name of the property
	 */
	public void removePropertyChangeListener(String propertyName, PropertyChangeListener listener) {
		getPropertyChangeSupportDelegate().removePropertyChangeListener(propertyName, listener);
	}

	/**
	 * Sets the property value for a key. A <i>null</i> value removes the key.
	 *
	 * @param propertyKey key to set the value for
	 *
	 * @param value Object value for the key
	 *
	 * @return string form of the previous value for the key, or null if none
	 */
	public Object setProperty(String propertyKey, Object value) {
		Object old = get(propertyKey);
		
		// A null value removes the key instead of storing null.
		if(value != null) {
			put(propertyKey, value);
		} else {
			removeProperty(propertyKey);
		}
		
		// Fires after the map is updated. PropertyChangeSupport sends no event when old and new
		// are equal and non-null.
		getPropertyChangeSupportDelegate().firePropertyChange(propertyKey, old, value);
		// Returns the previous value's toString, not the previous object itself.
		return(old != null ? old.toString() : null);
	}

}
