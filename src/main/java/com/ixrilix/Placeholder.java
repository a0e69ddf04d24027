package com.ixrilix;

/**
 * Empty final class with no members or behaviour.
 */
public final class Placeholder {

}
