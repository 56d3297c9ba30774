// Stand-in for Fyber's internal main-thread task (com.fyber.utils.d), run by Fyber.a.
package com.fyber.utils;

public abstract class d {

    public abstract void a();
}
