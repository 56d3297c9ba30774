// Stand-in for Pushwoosh's internal mergeable request base (com.pushwoosh.internal.b.o): queued requests of its kind go out as one.
package com.pushwoosh.internal.b;

public abstract class o extends h {
}
