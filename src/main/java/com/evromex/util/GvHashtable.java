package com.evromex.util;

import java.util.Hashtable;

/**
 * The project's Hashtable, base of the initializable and property maps.
 */
public class GvHashtable<K,V> extends Hashtable<K,V>
{
}
