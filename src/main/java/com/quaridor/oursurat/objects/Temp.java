package com.quaridor.oursurat.objects;

/**
 * Empty class with no fields or methods of its own.
 */
public class Temp {
}
