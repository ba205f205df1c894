/*
 * Declares an empty public class with no fields or methods.
 */
package com.quaridor.oursurat.adapters;

public class AreaListAdapter  {
}
