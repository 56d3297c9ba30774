// Stand-in for Pushwoosh's internal request listener (com.pushwoosh.internal.b.i).
package com.pushwoosh.internal.b;

public interface i {

    void a(Exception exception);

    void a(h request);
}
