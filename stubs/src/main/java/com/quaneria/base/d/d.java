/* Stand-in for the client's import console: the sink of an import's info, warning and error lines. */
package com.quaneria.base.d;

public interface d {
    /** An info line. */
    void a(String info);

    /** A warning line. */
    void b(String warning);

    /** An error line. */
    void c(String error);

    /** The number of errors so far. */
    int a();
}
