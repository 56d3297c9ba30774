// Stand-in for Pushwoosh's internal silent request base (com.pushwoosh.internal.b.m): requests that are not logged.
package com.pushwoosh.internal.b;

public abstract class m extends h {
}
