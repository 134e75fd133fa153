/*
 * An empty final class with no fields, methods or behaviour.
 */
package com.seldedex.search.core;

public final class EmptyHolder {}
